/*
 * Creates the Play Core app update manager for a context and requests the app update info at
 * construction, keeping the pending task in appUpdateInfoTask for callers to listen to. The static
 * instance and updateType are not set here.
 */
package com.belnono.tunnel.util;

import android.content.Context;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.gms.tasks.Task;

public class UpdateManager {
    public static UpdateManager instance;
    public final Context context;
    public AppUpdateManager appUpdateManager;
    public final Task<AppUpdateInfo> appUpdateInfoTask;
    public int updateType;

    public UpdateManager(Context context) {
        this.context = context;
        appUpdateManager = AppUpdateManagerFactory.create(context);
        appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
    }
}
