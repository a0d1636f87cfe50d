/*
 * Each broadcast received builds a new NotificationHelper from the given context and posts one
 * random notification with it.
 */
package com.zalveren.dantranh.guzhengsymbol.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        new NotificationHelper(context).createNotification();
    }
}
