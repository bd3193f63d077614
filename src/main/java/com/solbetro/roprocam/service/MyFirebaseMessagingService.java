/*
 * Receives Firebase Cloud Messaging messages and logs their sender and data. For a message that
 * carries a notification part, it posts a local notification showing the body. Tapping that
 * notification opens MainMenuActivity. On Android 8 and later, the "push" channel is created
 * before posting.
 */
package com.solbetro.roprocam.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.garretro.trendvision.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.solbetro.roprocam.activity.MainMenuActivity;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("Service", "消息服务已启动");
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {

        super.onMessageReceived(message);
        Log.i("Service", "===============通知来啦=================");
        Log.i("Service", "onMessageReceived: " + message.getFrom());
        // A data-only message is only logged; no notification is shown for it.
        if (message.getData().size() > 0) {
            Log.i("Service", "" + message.getData());
        }
        if (message.getNotification() != null) {
            Log.i("Service", "" + message.getNotification().getBody());
            sendNotification(message.getNotification().getBody());
        }

    }

    @Override
    public void onMessageSent(String s) {
        super.onMessageSent(s);
        Log.i("Service", "onMessageSent" + s);
    }

    private void sendNotification(String messageBody) {
        Intent intent = new Intent(this, MainMenuActivity.class);
        // With CLEAR_TOP, an existing MainMenuActivity in the task is brought forward and the
        // activities above it are removed.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.mipmap.icon);
        // FLAG_ONE_SHOT lets the pending intent fire only once, and a mutability flag such as
        // FLAG_IMMUTABLE is required when targeting Android 12 and later.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The channel id "push" must match the channel created below for the notification to
        // appear on Android 8 and later.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "push")
                .setSmallIcon(R.mipmap.icon)//设置状态栏中的小图片，尺寸一般建议在24×24，这个图片同样也是在下拉状态栏中所显示。
                .setLargeIcon(bm)//是在通知栏显示的图标
                .setContentTitle(getResources().getString(R.string.app_name) + " Message")//设置通知的标题
                .setContentText(messageBody)//消息的内容
                .setAutoCancel(true)//用户触摸时，自动关闭
                .setSound(defaultSoundUri)//设置声音
                .setContentIntent(pendingIntent);//设置点击跳转

        NotificationManager nm = (NotificationManager) this.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // from Android 8 on a notification shows only on a channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not add a second one, so doing it
            // for every message is harmless.
            nm.createNotificationChannel(new NotificationChannel("push", getResources().getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // With a fixed id of 0, each new message replaces the previous notification instead of
        // stacking.
        nm.notify(0 /* ID of notification */, notificationBuilder.build());

    }

}
