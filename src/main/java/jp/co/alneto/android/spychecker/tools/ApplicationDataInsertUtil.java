/*
 * Builds database rows for every installed application and stores them through ProviderDao in
 * bulk. dbInsert creates a fixed thread pool with one thread per installed package.
 * insertSpyCheckerAllData submits one task per package; each task builds an app-risk row, an
 * optional hot-app row and a list of granted-permission rows, and appends them to three shared
 * lists under this object's lock. Once every Future has been waited on, dbInsert turns the lists
 * into arrays and inserts them. dbDelete saves the excluded package names into preferences before
 * it clears the three tables.
 */
package jp.co.alneto.android.spychecker.tools;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import jp.co.alneto.android.spychecker.util.ExcludeListChecker;
import jp.co.alneto.android.spychecker.preferences.PreferenceHelper;
import jp.co.alneto.android.spychecker.provider.AppRiskReport;
import jp.co.alneto.android.spychecker.provider.GrantedPermission;
import jp.co.alneto.android.spychecker.provider.HotAppInfo;
import jp.co.alneto.android.spychecker.provider.ProviderDao;

/**
 * Check to the application.
 */
public class ApplicationDataInsertUtil {
	/** SpyCheckerデータ*/
	private List spyList = new ArrayList();
	/** Hotアプリデータ */
	private List hotList = new ArrayList();
	/** 許可データ */
	private List granList = new ArrayList();
    /**
     * Null until dbInsert creates it, and insertSpyCheckerAllData shuts it down after submitting
     * every task, so isShutdown and getExecuteFuture depend on dbInsert having run.
     */
    private ExecutorService mExecutors;

    /** InputMethod Package List */
    private List mImeList = null;
    /** VPN Software Package List */
    private List mVpnList = null;

	/**
	 * Both package lists are read once here; getGrantedPermissionData checks each package against
	 * them to add BIND_INPUT_METHOD and BIND_VPN_SERVICE entries.
	 */
	public ApplicationDataInsertUtil(Context context) {
		mImeList = AppRiskReport.getInputMethodPackages(context);
		mVpnList = AppRiskReport.getVpnPackages(context);
	}


	/**
	 * スレッド処理を実行する
	 * @param context
	 */
	private synchronized Future getExecuteFuture(final Context context, final ApplicationInfo applicationInfo) {

        // Runs on a pool thread at the same time as the other packages' tasks, which is why
        // results go through the synchronized add methods; row order in each list follows
        // completion order, not package order.
        Callable<Boolean> call = new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // SpyChecker登録処理を実行する
                ContentValues spyValues = getSpyCheckerData(context, applicationInfo);
                addSpyList(spyValues);
                // Hotアプリの登録処理を実行する
                ContentValues hotValues = getHotAppData(context, applicationInfo);
                // Null unless the package name starts with an Air Push or The Movie prefix.
                if(hotValues != null) {
                    addHotList(hotValues);
                }
                // 許可権限の登録処理を実行する
                List gList = getGrantedPermissionData(context, applicationInfo.packageName);
                if(gList != null && gList.size() > 0) {
                    addAllGranList(gList);
                }
                // The value is not read; insertSpyCheckerAllData calls get only to wait for the
                // task and to catch its exceptions.
                return true;
            }
        };

        // Every submit happens before insertSpyCheckerAllData calls shutdown; a submit after
        // shutdown would be rejected by the executor.
        return mExecutors.submit(call);
	}

	/**
	 * GrantedPermissionのDBに登録用のデータを取得する
	 * @param context
	 * @param packageName
	 * @param permissionList
	 * @return
	 */
	private List getGrantedContentValues(final Context context, final String packageName, final List permissionList) {
		 List contentValueList = new ArrayList();
		 // There is no de-duplication, so a permission added from the IME or VPN list that also
		 // appears in requestedPermissions produces two rows.
		 for(Object p : permissionList) {
			 GrantedPermission perm = GrantedPermission.create(context, packageName, (String) p);
			 ContentValues contentValue = ProviderDao.grantedPermissionToValues(perm);
			 contentValueList.add(contentValue);
		 }
		 return contentValueList;
	}

	/**
	 * 許可権限リストを取得する
	 * @return
	 */
	private List getGrantedPermList() {
		// Returns the live shared list; dbInsert reads it only after every future has completed.
		return granList;
	}

	/**
	 * Hotアプリリストを取得する
	 * @return
	 */
	private List getHotList() {
		return hotList;
	}

	/**
	 * SpyCheckerデータを取得する
	 * @param context
	 * @param applicationInfo
	 * @return
	 */
	final ContentValues getSpyCheckerData(Context context, ApplicationInfo applicationInfo) {
		AppRiskReport report = new AppRiskReport();
		report.load(context, applicationInfo);
		//Exclude List check
		if (ExcludeListChecker.isExcluded(context, applicationInfo.packageName)){
			// Excluded packages are stored with exclusionFlag 1 instead of the 0 set by load.
			report.exclusionFlag = 1;
		}
		return ProviderDao.appInfoToValues(report);
	}

	/**
	 * SpyCheckerリストを取得する
	 * @return
	 */
	private List getSpyList() {
		return spyList;
	}

	/**
	 * Only the submission order depends on isPreInstall; every package is submitted either way.
	 * For [A system, B user, C system] with isPreInstall true, A and C are submitted first and B
	 * is deferred; with false, B is submitted first and then A and C. Because the pool has one
	 * thread per package, the tasks still run concurrently.
	 */
	private boolean insertSpyCheckerAllData(Context context, List packageList, boolean isPreInstall) {

		ArrayList<Future> futures = new ArrayList<Future>();
		List<ApplicationInfo> installApps = new ArrayList<ApplicationInfo>();

		for (int i = 0; i < packageList.size(); i++) {
			ApplicationInfo info = (ApplicationInfo)packageList.get(i);
			if (isPreInstall) {
				if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
					installApps.add(info);
					continue;
				}
			} else {
				if ((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
					installApps.add(info);
					continue;
				}
			}

			Future future = getExecuteFuture(context, info);
			futures.add(future);
		}

		if (installApps.size() > 0) {
			for (int i = 0; i < installApps.size(); i++) {
				Future future = getExecuteFuture(context, installApps.get(i));
				futures.add(future);
			}
		}

        // After shutdown the pool accepts no new tasks but finishes the submitted ones; the get
        // loop below blocks until each task is done.
        mExecutors.shutdown();

		// A failed or interrupted task is only printed and the loop moves on, so that package may
		// have added some of its rows and not others.
		for(Future future : futures){
			try {
				future.get();
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (ExecutionException e) {
				e.printStackTrace();
			}
		}

		// Always true, even when tasks failed.
		return true;
	}
	/**
	 * 許可権限リストを追加する
	 * @param perm
	 */
	public synchronized void addAllGranList(List perm) {
		// Synchronized on this, like the other add methods, so concurrent tasks cannot corrupt the
		// shared ArrayList.
		granList.addAll(perm);
	}

	/**
	 * Hotアプリリストに追加する
	 * @param values
	 */
	public synchronized void addHotList(ContentValues values) {
		hotList.add(values);
	}

	/**
	 * SpyCheckerリストに追加する
	 * @param values
	 */
	public synchronized void addSpyList(ContentValues values) {
		spyList.add(values);
	}

	/**
	 * データベースから情報を全て削除する
	 * @param context
	 */
	public void dbDelete(Context context) {
		// getExcludeList reads rows with exclusion flag 1 from the app-info table, so it must run
		// before deleteAppInfos clears that table; the preference copy keeps the exclusions for
		// the next scan. The same null selection and null args go to all three deletes.
		String selection = null;
		String[] selectionArgs = null;

		/*
		 * AppInfoTableのexclusionフラグが立っているものだけ保持する
		 */
		// PreferenceHelperのExcludePackageListに退避
		PreferenceHelper.setExcludePackageList(context, getExcludeList(context));

		// 関連テーブルの情報を全て削除する
		ProviderDao.deleteAppInfos(context, selection, selectionArgs);
		ProviderDao.deleteGrantedPermissions(context, selection, selectionArgs);
		ProviderDao.deleteHotAppInfos(context, selection, selectionArgs);
	}

	/**
	 * データベースに情報を登録する
	 *
	 * @param context
	 */
	public void dbInsert(Context context) {

		PackageManager pm = context.getPackageManager();

		// リソース(端末に保存されている全パッケージ情報)を取得する
		List packageList = pm.getInstalledApplications(0);

        // One thread per installed package; with zero packages, newFixedThreadPool throws
        // IllegalArgumentException.
        mExecutors = Executors.newFixedThreadPool(packageList.size());

		boolean ret = true;
		// Both branches do the same work and differ only in which group, system or non-system, is
		// submitted first.
		if (PreferenceHelper.getPreInstall(context)) {
			ret = insertSpyCheckerAllData(context, packageList, true);
		} else {
			ret = insertSpyCheckerAllData(context, packageList, false);
		}

		// DB登録処理を実行する
		List sList = getSpyList();
		List hList = getHotList();
		List gList = getGrantedPermList();

		// ret is always true here, because insertSpyCheckerAllData never returns false.
		if (ret) {
			// App-info rows are inserted even when the array is empty, while the other two inserts
			// are skipped when their list is empty.
			ProviderDao.insertAppInfos(context,
								(ContentValues[])sList.toArray(new ContentValues[0]));

			if(hList != null && hList.size() > 0) {
				ProviderDao.insertHotAppInfos(context,
								(ContentValues[])hList.toArray(new ContentValues[0]));
			}

			if(gList != null && gList.size() > 0) {
				ProviderDao.insertGrantedPermissions(context,
								(ContentValues[])gList.toArray(new ContentValues[0]));
			}
		}
	}

	/**
	 * 許可権限のデータを取得する
	 * @param packageName
	 * @return
	 */
	public List getGrantedPermissionData(final Context context, final String packageName) {
		// The IME and VPN entries come first and the package's own requested permissions follow.
		List permList = new ArrayList();

		//Get package to BIND_INPUT_METHOD permission from InputMethod list
		if (mImeList.contains(packageName))
			permList.add("android.permission.BIND_INPUT_METHOD");

		//Get package to BIND_VPN_SERVICE permission from VPN Software List
		if (null != mVpnList && mVpnList.contains(packageName))
			permList.add("android.permission.BIND_VPN_SERVICE");

		// pi is null when the lookup fails, and requestedPermissions is null when the app requests
		// none; both cases leave only the IME and VPN entries.
		PackageInfo pi = getPackageInfoList(context, packageName, PackageManager.GET_PERMISSIONS);
		String[] permsArray = (pi != null) ? pi.requestedPermissions : null;
		if(permsArray != null) {
			permList.addAll(Arrays.asList(permsArray));
		}

		return getGrantedContentValues(context, packageName, permList);
	}

	/**
	 * Hotアプリデータを取得する
	 * @param context
	 * @param info
	 * @return
	 */
	public ContentValues getHotAppData(final Context context, final ApplicationInfo info) {
		// packageNameを取得する
		String packageName = info.packageName;

		// 登録データ
		HotAppInfo hotAppInfo = null;
		// Stays null when neither prefix list matches. Air Push is checked first, so a name that
		// matches both lists is recorded as category 4 only.
		ContentValues values = null;

		// ユーティリティ(Hot apps検出)
		HotAppDetectUtil util = new HotAppDetectUtil();

		// 実体存在チェック
		//   パッケージ名の先頭がAir Push / The Movieのプレフィックスに該当する場合、Hotアプリと判定する
		if(util.isInstalledAirPush(context, packageName)) {
			// Category 4 is the value HotAppDetectTask.isInstalled(4) queries for Air Push, and 5
			// is the value it queries for The Movie.
			hotAppInfo = util.createHotAppInfoData(context, info, 4);
			values = ProviderDao.hotAppInfoToValues(hotAppInfo);
		} else if(util.isInstalledTheMovie(context, packageName)) {
			hotAppInfo = util.createHotAppInfoData(context, info, 5);
			values = ProviderDao.hotAppInfoToValues(hotAppInfo);
		}
		return values;
	}

	/**
	 * Returns null on NameNotFoundException and on any RuntimeException from the package manager,
	 * so callers must handle null.
	 */
	public PackageInfo getPackageInfoList(Context context, String packageName, int flag){
		PackageInfo pi = null;
		PackageManager pm = null;

		pm = context.getPackageManager();

		try {
			pi =  pm.getPackageInfo(packageName, flag);
		} catch(PackageManager.NameNotFoundException nnf) {
			// 取得できない場合はnullを返す
		} catch(RuntimeException ue) {
			// 取得できない場合はnullを返す
		}
		return pi;
	}


    /**
     * Throws NullPointerException before dbInsert has created the pool, and returns true once
     * insertSpyCheckerAllData has shut it down.
     */
    public boolean isShutdown(){
       return mExecutors.isShutdown();
    }

    private ArrayList getExcludeList(Context con) {
		Cursor c = null;
		ArrayList exPackageList = new ArrayList();
		try {
			c = ProviderDao.queryAppInfosByExclusionFlag(con, 1);

			if (c != null) {
				// An empty cursor gives a count of 0, so the loop never reads from the
				// unpositioned cursor.
				c.moveToFirst();

				/* Get exclusion package */
				int count = c.getCount();
				for (int i = 0; i < count; i++) {
					// Reads the apk_package_name column of each flagged row in cursor order.
					exPackageList.add(c.getString(c.getColumnIndex("apk_package_name")));
					c.moveToNext();
				}
			}
		} finally {
			if (c != null)
				c.close();
		}
		return exPackageList;
	}

}
