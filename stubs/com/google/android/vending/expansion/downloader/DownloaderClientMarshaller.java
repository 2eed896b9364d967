/*
 * Stand-in for the expansion-file downloader library's alarm entry (stubs/: no registry serves
 * that library). Starts the download service while this version's main expansion file is missing.
 */
package com.google.android.vending.expansion.downloader;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;

public final class DownloaderClientMarshaller {
    public static void startDownloadServiceIfRequired(Context context, Intent intent,
            Class<? extends Service> serviceClass) throws PackageManager.NameNotFoundException {
        String packageName = context.getPackageName();
        PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
        File mainFile = new File(context.getObbDir(), "main." + info.versionCode + "." + packageName + ".obb");
        // Checks only that the main file exists and returns nothing, where the library returns a
        // status code.
        if (!mainFile.exists()) {
            context.startService(new Intent(intent).setClass(context, serviceClass));
        }
    }
}
