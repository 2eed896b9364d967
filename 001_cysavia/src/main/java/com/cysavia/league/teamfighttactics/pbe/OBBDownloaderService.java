/*
 * Service that the expansion-file alarm starts; onBind returns null, so it can only be started,
 * never bound.
 */
package com.cysavia.league.teamfighttactics.pbe;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service that the expansion-file alarm starts while this version's main expansion file is
 * missing. The download itself is the store's licensed download, which is not part of this app.
 */
public class OBBDownloaderService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
