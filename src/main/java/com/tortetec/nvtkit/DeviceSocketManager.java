package com.tortetec.nvtkit;

import android.os.Handler;

import com.tortetec.util.ParseResult;

import java.net.Socket;

/**
 * The kit's sockets to the camera: the notify socket that NotifySocketTask reads, and the loop
 * that restarts the live stream while it is meant to be reconnecting.
 */
final class DeviceSocketManager {
	static Socket notifySocket;
	static Handler notifyHandler;
	/**
	 * volatile because the notify task's thread clears it while other threads read it.
	 */
	static volatile boolean notifySocketRunning;
	private static Thread reconnectThread;

	private DeviceSocketManager() {
	}

	/** The notify task has ended: the heartbeat can be started again. */
	static void onNotifySocketStopped() {
		notifySocketRunning = false;
		NvtKitCommands.heartbeatStarted = false;
	}

	static ParseResult parseNotify(String message) {
		return NvtKitCommands.parseResponse(message);
	}

	/** The camera's auto-test message, from its "AutoTest" word on. */
	static String parseAutoTest(String message) {
		// message must contain "AutoTest"; without it indexOf gives -1 and substring throws.
		return message.substring(message.indexOf("AutoTest")).trim();
	}

	/** Replays the stream every two seconds while VideoEngine is reconnecting and not playing. */
	static synchronized void startReconnect() {
		// Checked under the class lock, so at most one reconnect thread runs at a time.
		if (reconnectThread != null && reconnectThread.isAlive()) {
			return;
		}
		reconnectThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// The first check comes two seconds after the start; the loop ends once
				// VideoEngine stops reconnecting, and an interrupt ends it at once.
				do {
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						return;
					}
					if (VideoEngine.isReconnecting() && VideoEngine.getMediaPlayer() != null
							&& !VideoEngine.getMediaPlayer().isPlaying()) {
						VideoEngine.replay();
					}
				} while (VideoEngine.isReconnecting());
			}
		}, "stream-reconnect");
		// Daemon, so this loop never keeps the process alive.
		reconnectThread.setDaemon(true);
		reconnectThread.start();
	}
}
