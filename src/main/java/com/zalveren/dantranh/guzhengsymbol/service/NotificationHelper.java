/*
 * Shows one notification with a title and text picked at random from six fixed pairs, and opens
 * ChooseSongGameActivity when tapped. On Android O and later it first registers a high-importance
 * channel with lights and vibration, then tags the notification with that channel. The
 * package-private constructor and method are reached through NotificationReceiver. Each call
 * reuses notification id 0, so a new notification replaces the one showing.
 */
package com.zalveren.dantranh.guzhengsymbol.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;

import com.zalveren.dantranh.guzhengsymbol.ChooseSongGameActivity;
import com.zalveren.dantranh.guzhengsymbol.R;
import com.zalveren.dantranh.guzhengsymbol.utils.Utils;

import java.util.ArrayList;

public class NotificationHelper {
    /**
     * Android O and later send any notification built with this id through the channel registered
     * under the same id.
     */
    private static final String NOTIFICATION_CHANNEL_ID = "10001";
    private Context mContext;

    NotificationHelper(Context context) {
        mContext = context;
    }

    void createNotification() {
        // The two lists run in parallel: the title and content at the same index go together. Both
        // must keep the same length, or get(random) could fail on the shorter list.
        ArrayList<String> arrTitle = new ArrayList<>();
        ArrayList<String> arrContent = new ArrayList<>();
        arrTitle.add("Guzheng Symbol");
        arrTitle.add("Guzheng Symbol");
        arrTitle.add("Guzheng Symbol");
        arrTitle.add("Guzheng Symbol");
        arrTitle.add("Đàn Tranh Ảo");
        arrTitle.add("Đàn Tranh Ảo");
        arrContent.add("Chơi đàn tranh nhạc Việt");
        arrContent.add("Top Ca Sĩ hôm nay: Jack x KICM, Hari, Đức Phúc, Minh Vương, Nguyễn Trần Trung Quân...");
        arrContent.add("Nhạc Hot hôm nay: Em Ơi Lên Phố, Bước Qua Đời Nhau, Anh Hiểu Không...");
        arrContent.add("Sóng Gió, Hồng Nhan, Em Gì Ơi, Tự Tâm... đã có mặt trên Guzheng Symbol!");
        arrContent.add("Chơi và vượt qua những hot nhất bằng Đàn Tranh");
        arrContent.add("Đầy đủ các thể loại nhạc(Âu Mỹ, Anime, Việt Nam, Game…) chơi trên Đàn Tranh");

        Intent notificationIntent = new Intent(mContext, ChooseSongGameActivity.class);
        // This flag is needed because the activity is started from a context that may not be an
        // activity, such as a broadcast receiver.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // With request code 0 and FLAG_UPDATE_CURRENT, an existing matching PendingIntent is
        // reused and its extras are replaced, not duplicated.
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // One index serves both lists. For example, a result of 4 gives the title "Đàn Tranh Ảo"
        // with the fifth content line.
        int random = Utils.randomInt(0, arrTitle.size() - 1);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext);
        mBuilder.setSmallIcon(R.drawable.ic_icon);
        // With autoCancel false, tapping the notification opens the activity but leaves the
        // notification in the shade.
        mBuilder.setContentTitle(arrTitle.get(random))
                .setContentText(arrContent.get(random))
                .setAutoCancel(false)
                .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                .setContentIntent(pendingIntent);
        NotificationManager mNotificationManager =
                (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // If a channel with this id already exists, Android leaves the user's settings for it
            // in place. Changing importance or vibration here does not affect installs that
            // already have the channel.
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "NOTIFICATION_CHANNEL_NAME", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            mBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
            mNotificationManager.createNotificationChannel(notificationChannel);
        }
        // Id 0 is fixed, so each call replaces the notification this method posted before instead
        // of adding another.
        mNotificationManager.notify(0, mBuilder.build());
    }
}
