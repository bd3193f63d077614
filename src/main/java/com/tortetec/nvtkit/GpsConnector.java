package com.tortetec.nvtkit;

import android.os.Handler;

import java.net.DatagramSocket;

/**
 * Holds the state of one background UDP thread that delivers GPS text to a Handler.
 */
public final class GpsConnector {

	static String logTag = "GpsSocket";
	static DatagramSocket socket = null;
	static boolean running = false;
	static Handler handler;

	protected static void stop() {
		running = false;
	}

	/**
	 * Each call replaces the handler, but the running flag keeps a second receiver thread from
	 * starting.
	 */
	protected static void start2(Handler h) {
		handler = h;
		if (!running) {
			running = true;
			new Thread(new GpsReceiver()).start();
		}
	}

}
