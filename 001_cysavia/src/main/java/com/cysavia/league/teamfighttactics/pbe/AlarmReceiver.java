package com.cysavia.league.teamfighttactics.pbe;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import f1.ObbDownloaderHelper;

/**
 * Passes each alarm broadcast to the OBB download helper with this app's download service. A
 * NameNotFoundException is only printed.
 */
public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            ObbDownloaderHelper.onAlarm(context, intent, OBBDownloaderService.class);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
