/*
 * Receives Firebase Cloud Messaging data messages and turns a non-empty "message" value into a
 * system notification and, optionally, a dialog screen. The "pushType" key chooses where tapping
 * the notification leads and whether the received-notification flag in AppPrefs is set. The
 * "alertMode" preference decides whether DialogActivity opens at once. Token refreshes go to
 * sendTokenToServer, which registers the new token with the stored user id.
 */
package com.cytavo.bellalert;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import app.premium.DeviceTokenRegistrar;
import app.ui.AppPrefs;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from FCM.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("dbg", "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d("dbg", "Message data payload: " + remoteMessage.getData());
            Map<String,String> data = remoteMessage.getData();
            // Both values default to empty, so a missing key behaves like an empty value; with no
            // message, no notification is built.
            String contents = "";
            String pushType = "";

            if (data.containsKey("message")) {
                contents = data.get("message");
            }
            if (data.containsKey("pushType")) {
                pushType = data.get("pushType");
            }

        	// 本文メッセージがプッシュ通知に設定されている場合
            if (!contents.equals("")) {
            	// 通知マネージャを取得
            	NotificationManager notificationManager =(NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);

                Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                // 通知のチャンネルを設定
                NotificationChannel mChannel = new NotificationChannel("my_channel_id_01", "通知", NotificationManager.IMPORTANCE_HIGH);
                mChannel.enableLights(true);
                mChannel.setLightColor(Color.GREEN);
                mChannel.enableVibration(true);
                mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                notificationManager.createNotificationChannel(mChannel);

                // 通知の設定
            	NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder( this, "my_channel_id_01" )
            	    .setSmallIcon( R.drawable.ic_launcher_gle_small )
            	    .setContentTitle( "ベルアラート" )
            	    .setWhen( System.currentTimeMillis() )
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(contents))
            	    .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
            	    .setAutoCancel(true)
            	    .setContentText( contents );

        	    // プッシュ通知タップ時の戻り先設定
            	if(pushType.equals("MonthlyReport")){
                    // Monthly reports open AlertCalendar and every other type opens
                    // AlertNotification. Both intents use request code 0 but stay distinct because
                    // their target classes differ, and FLAG_IMMUTABLE is required on newer
                    // platform versions. Both branches post under notification id 1, so a new
                    // message replaces the one still shown.
                    notificationBuilder.setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, AlertCalendar.class),PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                    notificationManager.notify(1, notificationBuilder.build());
                } else {
                    notificationBuilder.setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, AlertNotification.class),PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                    notificationManager.notify(1, notificationBuilder.build());

	        	    // 通知受信のステータスを更新
                    AppPrefs.setNotificationStatus(MyFirebaseMessagingService.this, true);
	        	}

        	    // 画面を自動で起動する場合
            	SharedPreferences sharedPreferences = getSharedPreferences("conf", Context.MODE_PRIVATE);
            	// alertMode defaults to "0" when unset, so a fresh install opens the dialog screen
            	// automatically.
            	if (sharedPreferences.getString("alertMode", "0").equals("0")) {
                    Intent intent = new Intent(MyFirebaseMessagingService.this, DialogActivity.class);
                    // NEW_TASK is required to start an activity from a service. CLEAR_TOP reuses
                    // an existing DialogActivity in the task and closes anything above it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("pushMessage", contents);
                    intent.putExtra("pushType", pushType);
                    startActivity(intent);
            	}
        	}
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
        	 // Notification payloads are only logged here and are not displayed by this method.
        	 Log.d("dbg", "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    /**
     * Called when the token is refreshed.
     */
    @Override
    public void onNewToken(String token) {
        Log.d("GetToken", "Refreshed token");

        sendTokenToServer(token);
    }

    /**
     * Send token to server.
     *
     * @param token The new token.
     */
    private void sendTokenToServer(String token) {
        // An unset user id becomes an empty string, and the token is still registered with it.
        String userId = getSharedPreferences("userID", Context.MODE_PRIVATE).getString("userID", "");

        // Looper.prepare would throw on a thread that already has one.
        if(Looper.myLooper() == null){
            Looper.prepare();
        }
        new DeviceTokenRegistrar(MyFirebaseMessagingService.this).registerDevice(userId, token, "");
    }
}
