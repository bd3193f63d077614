/*
 * Runs as its own task that holds the notification connection to the device on port 3333 and turns
 * what it reads into what-1 messages for DeviceSocketManager.notifyHandler. It shares static state
 * with DeviceSocketManager: it stores the socket in notifySocket, keeps reading while
 * notifySocketRunning is true, and calls onNotifySocketStopped when it ends. Text that contains
 * the word AutoTest goes through parseAutoTest. Any other text goes through parseNotify, and its
 * status is sent on; status 9 or 10 also sets NVTKitModel.isRecAble. When the loop ends, the
 * socket is shut down and closed.
 */
package com.tortetec.nvtkit;

import android.os.Message;
import android.util.Log;

import com.tortetec.util.ParseResult;
import com.tortetec.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;

final class NotifySocketTask implements Runnable {
    @Override
    public final void run() {
        byte[] getBuf;
        getBuf = new byte[1024];
        try {
            DeviceSocketManager.notifySocket = new Socket("" + Util.getDeciceIP(), 3333);
        } catch (IOException e) {
            // When the connection cannot be made, the handler, if there is one, gets a failure
            // text, and the task returns before the read loop or the close block.
            if (DeviceSocketManager.notifyHandler != null) {
                Message msg = DeviceSocketManager.notifyHandler.obtainMessage(1, "qwer HB init fail");
                DeviceSocketManager.notifyHandler.sendMessage(msg);
            }
            e.printStackTrace();
            DeviceSocketManager.onNotifySocketStopped();
            return;
        }

        try {
            DeviceSocketManager.notifySocket.setSendBufferSize(20);
        } catch (SocketException e) {
            e.printStackTrace();
            // A failure here reports the stop but does not return, so the read loop still runs.
            DeviceSocketManager.onNotifySocketStopped();
        }
        try {
            InputStream in = DeviceSocketManager.notifySocket.getInputStream();
            do {
                if (!DeviceSocketManager.notifySocketRunning) {
                    break;
                }

                // available() does not block, so notifySocketRunning is checked again between
                // reads, and with no bytes waiting the loop goes straight round.
                int len = in.available();
                if (len > 0) {
                    len = in.read(getBuf);
                    // Only the len bytes actually read are decoded, and each read is handled as
                    // one whole notification.
                    final String receivedMessage = new String(getBuf, 0, len);

                    // Without a handler, the bytes are read and dropped unparsed.
                    if (DeviceSocketManager.notifyHandler != null) {
                        if (Util.isContainExactWord(receivedMessage, "AutoTest")) {
                            String auto_test = DeviceSocketManager.parseAutoTest(receivedMessage);
                            Message msg = DeviceSocketManager.notifyHandler.obtainMessage(1, auto_test);
                            DeviceSocketManager.notifyHandler.sendMessage(msg);
                        } else {
                            ParseResult pRes = DeviceSocketManager.parseNotify(receivedMessage);
                            // an unparsable notification ends the read loop
                            if (pRes == null || pRes.getStatus() == null) {
                                break;
                            }
                            Message msg = DeviceSocketManager.notifyHandler.obtainMessage(1, pRes.getStatus());
                            DeviceSocketManager.notifyHandler.sendMessage(msg);

                            // check Rec status
                            if (pRes.getStatus().equals(String.valueOf(9))) { // rec
                                // Status text 9 raises the flag and 10 clears it; any other status
                                // leaves it as it was.
                                NVTKitModel.isRecAble = true;
                            } else if (pRes.getStatus().equals(String.valueOf(10))) { // stop
                                NVTKitModel.isRecAble = false;
                            }
                        }
                    }
                }
            } while (true);
        } catch (IOException e) {
            // A read error reports the stop and then still falls through to the close block below.
            e.printStackTrace();
            DeviceSocketManager.onNotifySocketStopped();
        }

        try {
            // the streams are taken before the shutdowns, after which the socket no longer hands
            // them out
            InputStream in = DeviceSocketManager.notifySocket.getInputStream();
            OutputStream out = DeviceSocketManager.notifySocket.getOutputStream();
            DeviceSocketManager.notifySocket.shutdownInput();
            DeviceSocketManager.notifySocket.shutdownOutput();
            in.close();
            out.close();
            DeviceSocketManager.notifySocket.close();
        } catch (IOException e) {
            e.printStackTrace();
            DeviceSocketManager.onNotifySocketStopped();
        }
        Log.e("NotifySocket", " NotifySocket closed: " + DeviceSocketManager.notifySocket.isClosed());
        // This call runs on every path that reaches the end, so on an error path
        // onNotifySocketStopped can run twice.
        DeviceSocketManager.onNotifySocketStopped();
    }
}
