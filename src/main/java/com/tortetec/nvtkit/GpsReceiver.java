/*
 * Runs on its own thread and feeds GPS datagrams to the Handler from GpsConnector. It binds local
 * UDP port 2222 and sends a greeting to the device on port 2222. It then posts each received
 * datagram to the handler until running is cleared or a receive fails.
 */
package com.tortetec.nvtkit;

import android.os.Message;
import android.util.Log;

import com.tortetec.util.Util;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

final class GpsReceiver implements Runnable {

	@Override
	public final void run() {
		InetAddress serverAddr = null;

		try {
			serverAddr = InetAddress.getByName(Util.device_ip);

			Log.e(GpsConnector.logTag, "Client: Start connecting\n");
			GpsConnector.socket = new DatagramSocket(2222);

			String msg = "Hello, World!";
			byte[] b = msg.getBytes();
			DatagramPacket dgram = new DatagramPacket(b, b.length,serverAddr, 2222);
			GpsConnector.socket.send(dgram);

		} catch (UnknownHostException e) {
			e.printStackTrace();
			// Clearing the flag skips the receive loop, and the socket is closed below if it was
			// created.
			GpsConnector.running = false;
		} catch (SocketException e) {
			e.printStackTrace();
			GpsConnector.running = false;
		} catch (IOException e) {
			e.printStackTrace();
			GpsConnector.running = false;
		}

		// receive blocks with no timeout, so stop() takes effect only after the next datagram
		// arrives.
		while (GpsConnector.running) {
			String message = null;
			// Datagrams longer than 255 bytes are cut off at this buffer size.
			byte[] message2 = new byte[255];

			DatagramPacket p = new DatagramPacket(message2, message2.length);
			try {
				GpsConnector.socket.receive(p);
			} catch (IOException e) {
				e.printStackTrace();
				break;
			}

			message = new String(p.getData(), p.getOffset(), p.getLength());

			// what 0: invalid position, what 1: position available
			Message out = Util.isContainExactWord(message, "invalid")
					? GpsConnector.handler.obtainMessage(0, "")
					: GpsConnector.handler.obtainMessage(1, message);
			GpsConnector.handler.sendMessage(out);

		}

		GpsConnector.running = false;
		if (GpsConnector.socket != null) {
			GpsConnector.socket.close();
		}

	}

}
