/*
 * Keeps a TCP session open to the camera and relays what it sends as broadcasts under SOCKER_RCV.
 * onCreate starts two threads that share the static flags. The receive thread connects to port
 * 3333 on the host named by the "trendvision.camera" system property, broadcasts each chunk of
 * received text with action "RcvStr", and reconnects after the session ends. The heartbeat thread
 * polls HttpUtils.HeartStack once a second while connected and not hidden. After 24 failed
 * heartbeats in a row, it clears isConnected and broadcasts "HeartBeat"/"disconnect", which also
 * ends the receive loop.
 */
package com.solbetro.roprocam.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.solbetro.roprocam.util.HttpUtils;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.UnknownHostException;

import x1.Studio.Xml.ParseXml;

public class SocketService extends Service {
    private Socket clientSocket = null;// 创建一个Socket对象
    private SocketReceiveThread socketReceiveThread = null;// SocketRcv接收线程
    /**
     * Static flags shared by both threads: stop ends their loops, isHidden pauses the heartbeat,
     * and isConnected is set by the receive thread and cleared by either thread.
     */
    public static boolean stop = false, isHidden = false, isConnected = false;
    public static final String SOCKER_ACTION = "com.jia.Socket.Control";
    public static final String SOCKER_RCV = "com.jia.Socket.ReceiveStr";

    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("SocketService", "socket service created");
        // Each runnable is wrapped in a new Thread, so its run method executes on that thread.
        new Thread(new SocketReceiveThread()).start();
        new Thread(new HeartStackThread()).start();
    }

    // 心跳线程
    private class HeartStackThread extends Thread {
        // 心跳包失败次数
        int times = 0;

        @Override
        public void run() {
            while (true && !SocketService.stop) {
                if (!isHidden && isConnected) {// 前台运行且已连接
                    String result = HttpUtils.submitGetDataTimeOut(HttpUtils.HeartStack);
                    // An empty result counts as a failed heartbeat, and any non-empty reply resets
                    // the count to zero.
                    if ("".equals(result)) {
                        Log.i("SocketService", "----------Not Connect--------------");
                        times++;
                    } else {
                        Log.i("SocketService", "Heartbeat result value");
                        times = 0;// 规避无心跳瞬间
                    }
                    // With the 1 s sleep, 24 consecutive failures take at least 24 s. Clearing
                    // isConnected then stops polling until the receive thread reconnects.
                    if (times == 24) {
                        isConnected = false;
                        Intent intent = new Intent(SOCKER_RCV);
                        intent.putExtra("action", "HeartBeat");
                        intent.putExtra("content", "disconnect");
                        SocketService.this.sendBroadcast(intent);
                    }
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // 接收服务器返回字符串
    private class SocketReceiveThread extends Thread {
        private InputStream mInputStream = null;// Socket输入流对像
        private String str = null;

        @Override
        public void run() {
            Log.i("SocketService", "socket service - SocketReceiveThread::runing");
            Socket socket = null;
            while (true && !stop) {
                try {
                    // Only the part before any ':' in the property is used as the host, and the
                    // port is always 3333; for example "cam:8080" gives host "cam".
                    socket = new Socket(System.getProperty("trendvision.camera", "192.168.1.254").split(":")[0], 3333);
                    Log.i("SocketService", "socket service - SocketReceiveThread::Connect Success!");
                    isConnected = true;
                } catch (UnknownHostException e) {
                    Log.i("SocketService", "socket service - SocketReceiveThread::UnknownHostException!");
                    e.printStackTrace();
                    isConnected = false;
                } catch (IOException e) {
                    isConnected = false;
                }
                // A failed connect skips reading, and the attempt is retried after the 500 ms
                // pause below.
                if (isConnected) {
                    try {
                        while (true) {// 本Socket未成功读(到文件尾等)，就不会再读第二次
                            DataInputStream input = new DataInputStream(socket.getInputStream());
                            // available returns the number of bytes readable without blocking.
                            // When it is zero, the loop only rechecks isConnected.
                            byte[] buffer = new byte[input.available()];
                            if (buffer.length != 0) {
                                input.read(buffer);
                                str = new String(buffer);
                                Log.i("SocketService", "socket service - receive:" + str);
                                Intent intent = new Intent(SOCKER_RCV);
                                intent.putExtra("action", "RcvStr");
                                intent.putExtra("content", str);
                                SocketService.this.sendBroadcast(intent);
                                // A ParseXml status of 3 or 6 makes this side close the session;
                                // any other value keeps reading.
                                int sta = new ParseXml().readStringXmlOut(str);
                                if (sta != 3 && sta != 6) {
                                    continue;
                                }
                                // 主动断开
                                input.close();
                                socket.close();
                                isConnected = false;
                                try {
                                    // This 2 s pause, plus the 500 ms pause below, delays the
                                    // reconnect after a deliberate close.
                                    Thread.sleep(2000);// 断开后,延时2秒
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                break;
                            }
                            // When no data arrives, this check is the only exit, so the heartbeat
                            // thread clearing isConnected is what ends a silent session.
                            if (!isConnected) {
                                Log.i("SocketService", "bbbbbbreak");
                                break; // 连接已断开，不再循环读取
                            }
                        }
                    } catch (Exception ex) {
                        // Any read or parse error ends the session, and the outer loop then
                        // reconnects.
                        Log.i("SocketService", "socket service - \ufffd\u037b\ufffd\ufffd\ufffd\ufffd\ucce3:" + ex.getMessage());
                    }
                }
                try {
                    // Pauses between connection attempts, including after a session ends.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            Log.i("SocketService", "socket service - \ufffd\u02f3\ufffd");
        }
    }

    public void onStart(Intent intent, int startId) {
        Log.i("SocketService", "socket service start");
        super.onStart(intent, startId);
    }

    @Override
    public void onDestroy() {
        Log.i("SocketService", "socket service destroy!");
        super.onDestroy();
    }
}
