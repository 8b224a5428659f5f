package jp.co.alneto.android.spychecker.tools;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.util.Log;

import java.util.List;

import jp.co.alneto.android.spychecker.provider.ApkInfosContract;
import jp.co.alneto.android.spychecker.provider.AppRiskReport;
import jp.co.alneto.android.spychecker.provider.GrantedPermissionContract;
import jp.co.alneto.android.spychecker.provider.HotAppInfo;
import jp.co.alneto.android.spychecker.provider.ProviderDao;

/**
 * Keeps the app info, granted permission and hot app tables in step with package broadcasts.
 * Nothing is written until the app info table already holds at least one row.
 */
public class ApkUpdateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The remove and add broadcasts sent during an update carry EXTRA_REPLACING. They are
        // skipped so the single ACTION_PACKAGE_REPLACED does all the work.
        if (!action.equals(Intent.ACTION_PACKAGE_REPLACED) && intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
            // App is being replaced.
            // Do nothing, it is handled on ACTION_PACKAGE_REPLACED.
        } else if (action.equals(Intent.ACTION_PACKAGE_REPLACED)) {
            // App is replaced
            final boolean exist = isExistRecords(context);
            if (exist) {
                // Remove the replaced package data from the Database,
                // and insert the new package data to the Database
                updateApkInfosAndHotAppInfos(context, intent);
            }
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
            // App is removed
            boolean exist = isExistRecords(context);
            if (exist) {
                // Remove from the Database, because the application is deleted
                removedApkInfos(context, intent);
                // Remove from the Database, because the application is deleted
                removedGrantedPerm(context, intent);
                // Update the remove app as uninstalled on the hot DB
                updateUninstalledHotInfos(context, intent);
            }
        } else if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            // App is installed
            boolean exist = isExistRecords(context);
            if (exist) {
                addedEvent(context, intent, 0);
            }
        }
    }

    private void addedEvent(Context context, Intent intent, int exclusionFlag) {
        addedEvent(context, intent, exclusionFlag, false, null);
    }

    /**
     * If the package can no longer be resolved, nothing is inserted, not even permissions or hot
     * info.
     */
    private void addedEvent(Context context, Intent intent, int exclusionFlag, boolean packageReplaced, HotAppInfo hotAppInfo) {
        ContentValues[] cv = new ContentValues[1];
        PackageManager pm = context.getPackageManager();
        ApplicationInfo appInfo = getAppInfo(intent, pm);
        if (appInfo != null) {
            AppRiskReport data = new AppRiskReport();
            data.load(context, appInfo);
            // Set the exclusion flag
            data.exclusionFlag = exclusionFlag;
            cv[0] = ProviderDao.appInfoToValues(data);
            // Insert the new application information into the database.
            ProviderDao.insertAppInfos(context, cv);
            // Extract the permissions of the application.
            ApplicationDataInsertUtil util = new ApplicationDataInsertUtil(context);
            List<ContentValues> gp = util.getGrantedPermissionData(context, appInfo.packageName);
            // A null or empty permission list inserts nothing.
            if (gp != null && gp.size() > 0) {
                ProviderDao.insertGrantedPermissions(context, gp.toArray(new ContentValues[0]));
            }
            //Update and Insert the hot DB
            if (!packageReplaced || hotAppInfo == null) {
                detectHotApp(context, pm, appInfo);
            } else {
                PackageInfo pkg = util.getPackageInfoList(context, appInfo.packageName, 0);
                resetHotApp(context, hotAppInfo, pkg);
            }
        }
    }

    private void detectHotApp(Context context, PackageManager pm, ApplicationInfo info) {
        ApplicationDataInsertUtil util = new ApplicationDataInsertUtil(context);
        ContentValues value = util.getHotAppData(context, info);
        if (value != null) {
            ProviderDao.insertHotAppInfos(context, new ContentValues[]{value});
        }
    }

    private ApplicationInfo getAppInfo(Intent intent, PackageManager packageManager) {
        String name = intent.getDataString();
        // Strips the scheme, so "package:com.example" becomes "com.example".
        name = name.substring("package:".length(), name.length());
        ApplicationInfo applicationInfo = null;
        try {
            // getApplicationInfo
            applicationInfo = packageManager.getApplicationInfo(name, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        // This is null when the package is not found.
        return applicationInfo;
    }

    private HotAppInfo getRemoveHotInfos(Context context, Intent intent) {
        // The uid defaults to 0 when the extra is absent.
        int uid = intent.getIntExtra(Intent.EXTRA_UID, 0);
        String selection = "apk_uid=?";
        String[] params = {String.valueOf(uid)};
        // The hot info is read before the app info rows for the uid are deleted.
        HotAppInfo oldInfos = ProviderDao.getHotAppInfoByUid(context, uid);
        context.getContentResolver().delete(ApkInfosContract.CONTENT_URI, selection, params);
        return oldInfos;
    }

    /**
     * Returns false on a null cursor, an empty table or any exception, so the receiver then
     * ignores the broadcast.
     */
    private boolean isExistRecords(Context context) {
        boolean exist = false;
        int count = 0;
        Cursor cursor = null;
        try {
            // Check if apk info records exist in the DB.
            cursor = ProviderDao.queryAllAppInfos(context);
            if (cursor != null && cursor.getCount() > 0) {
                count = cursor.getCount();
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (count > 0) {
            exist = true;
        }

        return exist;
    }

    private void removedApkInfos(Context context, Intent intent) {
        int uid = intent.getIntExtra(Intent.EXTRA_UID, 0);
        String selection = "apk_uid=?";
        String[] params = {String.valueOf(uid)};
        context.getContentResolver().delete(ApkInfosContract.CONTENT_URI, selection, params);
    }

    private void removedGrantedPerm(Context context, Intent intent) {
        String packageName = intent.getDataString();
        packageName = packageName.substring("package:".length(), packageName.length());
        String selection = "package_name=?";
        String[] params = {packageName};
        context.getContentResolver().delete(GrantedPermissionContract.CONTENT_URI, selection, params);
    }

    private void resetHotApp(Context context, HotAppInfo oldHot, PackageInfo pkg) {
        oldHot.versionCode = pkg.versionCode;
        oldHot.versionName = pkg.versionName;
        // This writes 2, unlike the 1 written by updateUninstalledHotInfos.
        oldHot.uninstalled = 2;
        ContentValues value = ProviderDao.hotAppInfoToValues(oldHot);
        if (value != null) {
            ProviderDao.insertHotAppInfos(context, new ContentValues[]{value});
        }
    }

    private void showLog(String message) {
        Log.v(ApkUpdateReceiver.class.getSimpleName(), message);
    }

    /**
     * The old exclusion flag must be read before removedApkInfos deletes the record that holds it.
     */
    private void updateApkInfosAndHotAppInfos(Context context, Intent intent) {
        int exclusionFlag = 0;
        // Check the exclusion flag of the apk before this apk replaced.
        AppRiskReport oldApkInfo = null;
        int uid = intent.getIntExtra(Intent.EXTRA_UID, 0);
        oldApkInfo = ProviderDao.getAppInfoByUid(context, uid);
        if (oldApkInfo != null) {
            exclusionFlag = oldApkInfo.exclusionFlag;
        }
        // Remove the replaced package data from the Database
        removedApkInfos(context, intent);
        // Remove the granted permissions of the replaced package
        removedGrantedPerm(context, intent);
        // Update the remove app as uninstalled on the hot DB
        updateUninstalledHotInfos(context, intent);
        // Insert new package data, inserted a condition of hot app
        addedEvent(context, intent, exclusionFlag, true, getRemoveHotInfos(context, intent));
    }

    private void updateUninstalledHotInfos(Context context, Intent intent) {
        int uid = intent.getIntExtra(Intent.EXTRA_UID, 0);
        String selection = "apk_uid=?";
        String[] params = {String.valueOf(uid)};
        HotAppInfo uninstalled = new HotAppInfo();
        uninstalled.uninstalled = 1;
        ProviderDao.updateHotAppInfo(context, uninstalled, selection, params);
    }
}
