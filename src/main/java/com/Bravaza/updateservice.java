/*
 * Runs as a foreground service that shows a status notification for a train. The details come from
 * the start intent's extras: "trno", "stn", "txt" and "tname". Tapping the notification opens
 * oldoptscroll with the train number. The train number also serves as the request code and the
 * notification id, so it must parse as an int. Each start updates the notification. The last
 * intent is kept so onDestroy can log which train the service was showing.
 */
package com.Bravaza;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.alvetix.train.R;
import com.alvetix.train.oldoptscroll;

import java.text.SimpleDateFormat;
import java.util.Date;

public class updateservice extends Service {
    /**
     * Holds the most recent start intent, which may be null. Only onDestroy reads it.
     */
    public Intent lastIntent;
    /**
     * Formats times such as 3:05 PM for log lines.
     */
    public  SimpleDateFormat timeFormat=new SimpleDateFormat("h:mm a");


    @Override
    public IBinder onBind(Intent intent) {
        // The service cannot be bound and only works through startService-style calls. Binding
        // throws.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId){
        lastIntent=intent;
        // Because the service returns START_STICKY, Android may restart it with a null intent
        // after killing it. In that case the service only logs the time.
        if (intent == null) {
            System.out.println("received null intent at : " + timeFormat.format(new Date()));
        } else {
            Bundle extras = intent.getExtras();
            // getExtras() is used without a null check, so a non-null intent must carry these
            // extras.
            String trainnumber = extras.getString("trno");
            String stationcode = extras.getString("stn");
            String notif_message = extras.getString("txt");
            String notiftitle = trainnumber + "  " + extras.getString("tname");

            Intent notificationIntent = new Intent(this, oldoptscroll.class);
            notificationIntent.putExtra("trno", trainnumber);
            // REORDER_TO_FRONT brings an existing oldoptscroll instance forward instead of
            // stacking a new one.
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            // The train number is the request code, so each train's notification keeps its own
            // PendingIntent and FLAG_UPDATE_CURRENT only refreshes that train's extras.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, Integer.parseInt(trainnumber), notificationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            RemoteViews notifview = new RemoteViews(getPackageName(), R.layout.notify);
            notifview.setTextViewText(R.id.notifmsg, notif_message);
            notifview.setTextViewText(R.id.notifttitle, notiftitle);
            // The same channel id is used for every train, so all updates share one channel.
            String CHANNEL_ID = "10001";
            Notification notification = null;
            NotificationCompat.Builder builder = new NotificationCompat.Builder(updateservice.this);
            builder.setSmallIcon(R.mipmap.icontransp);
            builder.setContent(notifview);
            // The notification stays after it is tapped.
            builder.setAutoCancel(false);
            builder.setColor(getResources().getColor(R.color.oblue));
            builder.setColorized(true);
            builder.setContentTitle(notiftitle);
            // Later updates to the same notification id change its content without sounding or
            // vibrating again.
            builder.setOnlyAlertOnce(true);
            builder.setContentIntent(pendingIntent);

            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Notification channels exist only from Android O. Older versions skip this block and
            // use the builder alone.
            if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.O) {
                // Create the NotificationChannel
                NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID
                        , "Train Status Update", NotificationManager.IMPORTANCE_LOW);
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.BLUE);
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                // After the pattern, which turns vibration on again.
                notificationChannel.enableVibration(false);

                builder.setChannelId(CHANNEL_ID);

                // Register notificationChannel in NotificationManager
                manager.createNotificationChannel(notificationChannel);
            }
            notification=builder.build();
            System.out.println("created notificaton: "+notif_message);

            // the train number doubles as the notification id
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                // From Android Q, the foreground service type is given as location, which has to
                // match the type declared for this service.
                startForeground(Integer.parseInt(trainnumber), notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
            } else {
                startForeground(Integer.parseInt(trainnumber), notification);
            }
        }
        // Asks Android to recreate the service if it is killed, which leads to the null-intent
        // case above.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (lastIntent != null) {
            // When the service was last started with a null intent, lastIntent is null and nothing
            // is logged.
            System.out.println("destroyed service for " + lastIntent.getExtras().getString("trno"));
        }
        super.onDestroy();
    }

}
