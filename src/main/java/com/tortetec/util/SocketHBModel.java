package com.tortetec.util;

import android.os.Handler;

/**
 * The socket heartbeat: once a second it sends a heartbeat over the kit's notify socket, until a
 * send fails (onHBReturn), which it reports to the handler as a lost connection.
 */
public class SocketHBModel {
	/**
	 * Static, so the handler of the latest constructed model gets every report.
	 */
	private static Handler handler;
	private static SocketHBModel current;
	private static volatile boolean running;

	public SocketHBModel(Handler eventHandler) {
		handler = eventHandler;
		current = this;
	}

	public static void startSocketHB() {
		// Returns while a loop is on; only onHBReturn clears running.
		if (running) {
			return;
		}
		running = true;
		com.tortetec.nvtkit.NVTKitModel.setHBCallback(current);
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (running) {
					com.tortetec.nvtkit.NVTKitModel.sendSockectHB();
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		}).start();
	}

	/** A heartbeat could not be sent: stops the heartbeat and reports the lost connection. */
	public void onHBReturn() {
		running = false;
		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(1, "3"));
		}
	}
}
