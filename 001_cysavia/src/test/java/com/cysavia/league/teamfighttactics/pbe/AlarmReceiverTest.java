/*
 * Checks that AlarmReceiver starts OBBDownloaderService while this version's main expansion file
 * is missing, and starts nothing once the file exists.
 */
package com.cysavia.league.teamfighttactics.pbe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.cysavia.leagueoflegends.BuildConfig;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {
    @Test
    public void alarmStartsTheDownloadOnlyWhileTheExpansionFileIsMissing() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Gives the app external storage, so getObbDir returns a directory the test can create
        // files in.
        ShadowEnvironment.addExternalDir("storage");

        // First pass, with no expansion file yet, so a service start is expected.
        new AlarmReceiver().onReceive(app, new Intent("alarm"));
        assertEquals(OBBDownloaderService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        File obbDir = app.getObbDir();
        obbDir.mkdirs();
        // The name is main.<VERSION_CODE>.<APPLICATION_ID>.obb inside getObbDir(); createNewFile
        // returns false if it already exists.
        assertTrue(new File(obbDir, "main." + BuildConfig.VERSION_CODE + "." + BuildConfig.APPLICATION_ID + ".obb")
                .createNewFile());
        new AlarmReceiver().onReceive(app, new Intent("alarm"));
        // null means no new service start was queued after the file appeared.
        assertNull(shadowOf(app).getNextStartedService());
    }
}
