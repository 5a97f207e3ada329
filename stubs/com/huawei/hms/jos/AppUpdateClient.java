// Stand-in for the app store's update client: the store's newest version of this app is the installed one
// until publish names another; it is kept in the app's SharedPreferences.
package com.huawei.hms.jos;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;

public class AppUpdateClient {
    public static final int STATUS_UP_TO_DATE = 0;
    public static final int STATUS_NEW_VERSION = 1;
    public static final int STORE_ERROR = 2;

    private static SharedPreferences store(Context context) {
        return context.getSharedPreferences("app_store", Context.MODE_PRIVATE);
    }

    /** Makes versionCode the store's newest version of this app. */
    public static void publish(Context context, int versionCode) {
        store(context).edit().putInt("versionCode", versionCode).apply();
    }

    /**
     * The newest version is read from local preferences, and the callback runs before this method
     * returns; the real client asks the store.
     */
    public void checkAppUpdate(Context context, CheckUpdateCallBack callback) {
        int installed;
        try {
            installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            callback.onUpdateStoreError(STORE_ERROR);
            return;
        }
        int newest = store(context).getInt("versionCode", installed);
        Intent intent = new Intent().putExtra("status", newest > installed ? STATUS_NEW_VERSION : STATUS_UP_TO_DATE);
        if (newest > installed) {
            intent.putExtra("updatesdk_update_info", new ApkUpgradeInfo(newest));
        }
        callback.onUpdateInfo(intent);
    }

    /**
     * The forceUpdate flag is ignored, and both buttons only close the dialog; the real client
     * shows the store's own update dialog, which can start the update.
     */
    public void showUpdateDialog(Context context, ApkUpgradeInfo info, boolean forceUpdate) {
        new AlertDialog.Builder(context).setTitle("Update")
                .setMessage("Version " + info.getVersionCode() + " is available.")
                .setPositiveButton("Update", null).setNegativeButton("Later", null).show();
    }
}
