/*
 * Runs a TCP listener on port 9002 and turns each incoming connection into one in-app broadcast.
 * onStartCommand clears the static stop flag and starts the server thread. That thread accepts
 * connections and hands each one to its own RecvThread, which reads one message of at most 512
 * bytes, broadcasts it under MESSAGE_ACTION with the text in the "data" extra, and closes the
 * connection. onDestroy sets the stop flag before it closes the listener, so the blocked accept
 * fails and the server thread exits instead of rebinding. Bound clients get the service instance
 * through SocketBinder.
 */
package com.solbetro.roprocam.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Timer;
import java.util.TimerTask;

public class LuHisiMessageService extends Service {
    private static final String TAG = "LuHisiMessageService";
    /**
     * Shared between the main thread and the server thread, so it is volatile. It starts true, is
     * cleared only by onStartCommand, and is set again by onDestroy.
     */
    public static volatile boolean bStopService = true;

    private TimerTask task;
    private Timer timer = new Timer();
    private ServerSocket mServerSocket = null;
    /**
     * Holds the most recently accepted connection. Each accept overwrites it, and the RecvThread
     * that owns the connection closes it.
     */
    private Socket socket;
    private OutputStream outputStream;

    /**
     * The outer loop rebuilds the listener after a failure while the service runs, and the inner
     * loop accepts until the stop flag is set.
     */
    private final Thread mServerThread = new Thread("messageServerThread") {
        public void run() {
            while (true) {
                try {
                    // A listener left open by a failed earlier pass would still hold the port, so
                    // it is closed before binding again.
                    if (mServerSocket != null && !mServerSocket.isClosed()) {
                        mServerSocket.close();
                    }
                    mServerSocket = new ServerSocket(SERVER_PORT_DRIVING_RECORD);
                    mServerSocket.setReuseAddress(true);

                    while (!bStopService) {
                        Log.d(TAG, "Server begin accept");
                        // Blocks until a client connects. When onDestroy closes mServerSocket,
                        // this call throws, and the catch below handles it.
                        Socket sock = mServerSocket.accept();
                        socket = sock;
                        // The 3000 ms limit bounds every read in RecvThread, so a peer that sends
                        // a message and then stays silent still gets it delivered after 3 s.
                        sock.setSoTimeout(3000);
                        new RecvThread(LuHisiMessageService.this, sock).start();
                    }
                    // Reached only when the stop flag is seen after an accept returns; the thread
                    // then ends.
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, e.getClass().getSimpleName());
                    // While stopping, the exception comes from the closed listener, so the thread
                    // exits. Otherwise the outer loop closes and reopens the listener.
                    if (bStopService) {
                        break;
                    }
                }
            }
        }
    };
    public static final String MESSAGE_ACTION = "com.hisilicon.CAMERA_DEVICE.MESSAGE_ACTION";

    /**
     * One thread per accepted connection: it reads a single message, broadcasts it, and closes the
     * socket in finally on every path.
     */
    private static class RecvThread extends Thread {
        private static final int BUFFER_LENGTH = 512;
        private Context mContext;
        private Socket mSocket;

        public RecvThread(Context context, Socket socket) {
            mContext = context;
            mSocket = socket;
        }

        public void run() {
            byte buffer[] = new byte[BUFFER_LENGTH];
            try {
                InputStream inputStream = mSocket.getInputStream();
                int total = 0;
                int len;
                // read until the peer closes the stream, the buffer is full or the peer is
                // silent for the read timeout; what has arrived then is the message
                try {
                    while (total < BUFFER_LENGTH
                            && (len = inputStream.read(buffer, total, BUFFER_LENGTH - total)) >= 0) {
                        total += len;
                    }
                } catch (SocketTimeoutException e) {
                    Log.d(TAG, "read timeout, " + total + " bytes");
                }
                // A peer that connects and closes without sending gives a total of 0, so nothing
                // is broadcast. Example: 20 bytes followed by 3 s of silence gives a total of 20
                // and one broadcast of those bytes. Bytes past 512 are never read before the
                // socket closes.
                if (total > 0) {
                    // Decoded with the platform default charset.
                    String data = new String(buffer, 0, total);
                    Log.d(TAG, "Receive = " + data);
                    Intent intent = new Intent(MESSAGE_ACTION);
                    // Restricting the intent to this package keeps the broadcast to receivers
                    // inside the app.
                    intent.setPackage(mContext.getPackageName());
                    intent.putExtra("data", data);
                    mContext.sendBroadcast(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, e.getClass().getSimpleName());
            } finally {
                try {
                    mSocket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private SocketBinder sockerBinder = new SocketBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return sockerBinder;
    }

    public class SocketBinder extends Binder {
        public LuHisiMessageService getService() {
            return LuHisiMessageService.this;
        }
    }

    @Override
    public void onCreate() {
        Log.d(TAG, TAG + " start");
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand");
        bStopService = false;
        // onStartCommand runs for each startService call, so the thread is started only if it is
        // not already running.
        if (!mServerThread.isAlive()) {
            mServerThread.start();
        }
        // START_STICKY has the system recreate the service after it is killed, which calls
        // onStartCommand again.
        return Service.START_STICKY;
    }

    private void sendBeatData() {
        if (timer == null) {
            timer = new Timer();
        }
        if (task == null) {
            task = new TimerTask() {

                @Override
                public void run() {

                    try {
                        outputStream = socket.getOutputStream();
                        String request = "apk_client";

                        outputStream.write(request.getBytes("utf-8"));
                        outputStream.flush();
                    } catch (Exception e) {
                        Log.d(TAG, "连接断开");
                        e.printStackTrace();
                    }
                }
            };
        }
        timer.schedule(task, 0L, 2000L);
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        // The flag must be set before the listener is closed, so that the server thread's catch
        // sees it and breaks instead of rebinding.
        bStopService = true;
        try {
            if (task != null) {
                task.cancel();
                task = null;
            }
            if (timer != null) {
                timer.purge();
                timer.cancel();
                timer = null;
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                outputStream = null;
            }
            // Closing the listener is what unblocks the pending accept in the server thread.
            if (mServerSocket != null && !mServerSocket.isClosed()) {
                mServerSocket.close();
            }
            if (mServerThread.isAlive()) {
                mServerThread.interrupt();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    private static final int SERVER_PORT_DRIVING_RECORD = 9002;
    private static final int SERVER_PORT_SPORT_CAMERA = 9000;

}
