/*
 * Base list of app records from the apk provider. It builds a sort order and selection from
 * preferences and the subclass's exclusion flag, loads them with loader id 0 through
 * FirstLaunchCursorLoader, and feeds the cursor into an AppListAdapter. Rows open
 * DetailTabActivity, and a context menu offers uninstall, launch, store page, system app details
 * and exclude or include. After a pause, onResume restarts the loader only when the sort order or
 * pre-install preference differs from the snapshot taken in onSaveInstanceState.
 */
package jp.co.alneto.android.spychecker.base;

import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import jp.co.alneto.android.spychecker.R;
import jp.co.alneto.android.spychecker.activity.AppListAdapter;
import jp.co.alneto.android.spychecker.activity.DetailTabActivity;
import jp.co.alneto.android.spychecker.preferences.PreferenceHelper;
import jp.co.alneto.android.spychecker.provider.ApkInfosContract;
import jp.co.alneto.android.spychecker.provider.AppRiskReport;
import jp.co.alneto.android.spychecker.provider.ProviderDao;
import jp.co.alneto.android.spychecker.util.LaunchIntentHelper;

public abstract class ListFragmentBase extends ListFragment implements LoaderCallbacks {
	/**
	 * Snapshot of the pre-install preference as 0 or 1, compared in onResume; it stays 0 until
	 * saveSettingSnapshot first runs.
	 */
	private int preInstallFlag;
	/**
	 * Snapshot of getSortOrder, compared in onResume the same way; it also stays 0 until the first
	 * snapshot.
	 */
	private int sortOrder;
	protected CursorAdapter adapter;
	/**
	 * Set in onPause and cleared in onResume, so the settings check runs once per return to the
	 * screen.
	 */
	public boolean needsReload = false;

	private Uri uriForId(long id) {
		return ContentUris.withAppendedId(ApkInfosContract.CONTENT_URI, id);
	}

	private void saveSettingSnapshot() {
		// ソート順の設定を取得
		this.sortOrder = getSortOrder(getActivity());
		// プリインストールアプリを出力するかの設定を取得
		this.preInstallFlag = getPreInstallFlag();
	}

	private int getPreInstallFlag() {
		return PreferenceHelper.getPreInstall(getActivity()) ? 1 : 0;
	}

	protected abstract int getExclusionFlag();

	protected abstract int getSortOrder(Context context);

	/**
	 * 読み込んだカーソルをリストに表示する.
	 */
	public void showCursor(final Loader loader, final Cursor cursor) {
		// アダプタに取得したカーソルを設定
		this.adapter.swapCursor(cursor);
		if (this.isResumed()) {
			// ローディング進捗を非表示に
			this.setListShown(true);
		} else {
			this.setListShownNoAnimation(true);
		}
	}

	/**
	 * Returns the ORDER BY and WHERE text under the two loader_args keys that onCreateLoader
	 * reads. Sort codes 0 to 5 each pick an order; any other code leaves order null. For example,
	 * exclusion flag 0 with pre-install on and sort code 4 gives "apk_exclusion_flag=0 and
	 * apk_pre_install=1" ordered by apk_name COLLATE NOCASE asc.
	 */
	protected Bundle buildLoaderArgs() {
		Bundle loaderArgs = new Bundle();
		// ソート順決定
		String order = null;
		switch (this.getSortOrder(getActivity())) {
			case 2:
				order = "apk_status desc, apk_name COLLATE NOCASE asc";
				break;
			case 3:
				order = "apk_status asc, apk_name COLLATE NOCASE asc";
				break;
			case 0:
				order = "apk_lastModified desc";
				break;
			case 1:
				order = "apk_lastModified asc";
				break;
			case 4:
				order = "apk_name COLLATE NOCASE asc";
				break;
			case 5:
				order = "apk_name COLLATE NOCASE desc";
				break;
			default:
				break;
		}

		// The exclusion flag comes from the subclass, so each subclass lists records with one flag
		// value. getPreInstallFlag returns only 0 or 1, so one of the two pre-install clauses is
		// always appended.
		String selection = "apk_exclusion_flag=" + this.getExclusionFlag();
		// プリインストールアプリの扱いを決定
		switch (getPreInstallFlag()) {
			case 0:
				selection += " and apk_pre_install=0";
				break;
			case 1:
				selection += " and apk_pre_install=1";
				break;
			default:
				break;
		}

		loaderArgs.putString("loader_args_key_string_order", order);
		loaderArgs.putString("loader_args_key_string_selection", selection);
		return loaderArgs;
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		this.setEmptyText("No data");
		this.getListView().setSelector(R.drawable.list_selector);
		this.getListView().setScrollingCacheEnabled(false);
		this.getListView().setDivider(this.getResources().getDrawable(R.drawable.divider_list));

		this.adapter = new AppListAdapter(this.getActivity());
		setListAdapter(this.adapter);
		this.registerForContextMenu(this.getListView());

		// ローディング進捗を表示
		this.setListShown(false);
		// ローダー(バックグランドでデータをロードするクラス)の設定
		Bundle args = this.buildLoaderArgs();
		// ローダー(バックグランドでデータをロードするクラス)の初期化.
		this.getLoaderManager().initLoader(0, args, this);
	}

	/**
	 * Item ids 6 to 10 match the entries added in onCreateContextMenu. The record is looked up
	 * again by row id; if it is gone the method returns false, otherwise true, even for ids it
	 * does not handle.
	 */
	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		long selectedId = menuInfo.id;
		String title = (String) item.getTitle();
		// アプリ情報を取得
		AppRiskReport selectedAppInfo = ProviderDao.getAppInfoById(this.getActivity(),
				selectedId);

		if (selectedAppInfo != null) {
			switch (item.getItemId()) {
			// アプリアンインストール
				case 7: {
					// The package: URI names the target app for the system uninstall screen; if no
					// activity handles ACTION_DELETE a toast is shown instead.
					Uri packageUri = Uri.parse("package:" + selectedAppInfo.packageName);
					Intent deleteIntent = new Intent(Intent.ACTION_DELETE, packageUri);
					try {
						// Intentを発行
						startActivity(deleteIntent);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(
								this.getActivity(),
								this.getString(R.string.context_menu_error_uninstall),
								Toast.LENGTH_SHORT).show();
					}
					break;
				}

				// アプリ起動
				case 8: {
					// アプリ起動用Intentを作成
					Intent launchIntent = LaunchIntentHelper.getLaunchIntent(
							selectedAppInfo.packageName, this.getActivity());
					// Nothing is launched when the package has no launcher activity;
					// onCreateContextMenu adds this entry only when one exists.
					if (launchIntent != null) {
						try {
							// Intentを発行
							startActivity(launchIntent);
						} catch (ActivityNotFoundException e) {
							Toast.makeText(
									this.getActivity(),
									this.getString(R.string.context_menu_error_launch_apps),
									Toast.LENGTH_SHORT).show();
						}
					}
					break;
				}

				// GooglePlay
				case 9: {
					Uri marketUri = Uri.parse("https://market.android.com/details?id="
							+ selectedAppInfo.packageName);
					Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
					try {
						startActivity(marketIntent);
					} catch (ActivityNotFoundException exp) {
						// If the market is missing, show the error message.
						Toast.makeText(this.getActivity(),
								this.getString(R.string.context_menu_error_market),
								Toast.LENGTH_SHORT).show();
					}
					break;
				}

				case 10: {

					// The details screen is reached three ways by API level. Above FROYO it uses
					// the APPLICATION_DETAILS_SETTINGS action with a package: URI. On FROYO
					// exactly it uses an explicit InstalledAppDetails intent with the extra "pkg",
					// and below FROYO the same intent with the extra
					// com.android.settings.ApplicationPkgName.
					Intent intent = new Intent();
					String pkg = "com.android.settings";
					String cls = "com.android.settings.InstalledAppDetails";
					String pkgName = "pkg";

					// インテントにパッケージ名などを設定
					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
						intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");

						intent.setData(Uri.fromParts("package", selectedAppInfo.packageName, null));
					} else {
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
							pkgName = "com.android.settings.ApplicationPkgName";
						}
						intent.setAction("android.intent.action.VIEW");
						intent.setClassName(pkg, cls);
						intent.putExtra(pkgName, selectedAppInfo.packageName);
					}
					try {
						// Intentを発行
						this.startActivity(intent);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(getActivity(),
								this.getString(R.string.context_menu_error_application_manager),
								Toast.LENGTH_SHORT).show();
					}
					break;
				}

				// 除外処理設定
				case 6: {
					// 除外解除じゃない場合は1をセット(除外)
					int excludeFlag = 1;
					String nonExcludeText = this.getString(R.string.non_exclude_button);
					// Only a menu title equal to R.string.non_exclude_button sets the flag to 0;
					// any other title sets 1.
					if (nonExcludeText != null && nonExcludeText.equals(title)) {
						excludeFlag = 0;
					}
					Uri apkRecordUri = this.uriForId(selectedId);
					ProviderDao.updateExclusionFlag(apkRecordUri, getActivity(), excludeFlag);
				}
				default:

			}
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps the snapshot fields and needsReload across configuration
		// changes, while onDestroyView still tears down the loader and onActivityCreated rebuilds
		// the list and loader.
		this.setRetainInstance(true);
	}

	/**
	 * リストのコンテキストメニューを初期化する.
	 * 
	 * @param menu
	 *            :表示するコンテキストメニュー
	 * @param v
	 *            :表示するViewオブジェクト
	 * @param menuInfo
	 *            :コンテキストメニューの追加情報
	 */
	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View v,
			final ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo listMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// 選択されたDBレコードIDを取得
		long apkRecordId = listMenuInfo.id;
		// DBからアプリ情報を取得
		AppRiskReport selectedAppInfo = ProviderDao.getAppInfoById(getActivity(),
				apkRecordId);
		// コンテキストメニュー無し判定の設定
		if (selectedAppInfo != null) {
			// メニューのタイトルをアプリ名に設定
			menu.setHeaderTitle(selectedAppInfo.label);

			// リストのヘッダーからの呼び出し判定
			if (listMenuInfo.id >= 0) {
				// Header rows report a negative id and get no entries. Uninstall and the Google
				// Play entry are added only for TYPE_USER records.
				if (selectedAppInfo.category == AppRiskReport.TYPE_USER) {
					// Googlplayから表示
					menu.add(0, 9, 2,
							R.string.menu_google_play);
					// アンインストール
					menu.add(0, 7, 0,
							R.string.menu_uninstall_app).setIcon(
							android.R.drawable.ic_menu_delete);
				}

				// アプリマネージャーから表示
				menu.add(0, 10, 1,
						R.string.menu_app_manager);

				// 除外フラグによるメニュー名の変更
				String excludeText;
				// A screen listing records with flag 0 offers exclude; any other flag offers the
				// include text.
				if (this.getExclusionFlag() == 0) {
					// 除外ボタンを押して下さい
					excludeText = this.getString(R.string.menu_exclude_app);
				} else {
					// 除外解除ボタンを押して下さい
					excludeText = this.getString(R.string.menu_not_exclude_app);
				}

				// The third argument to menu.add is display order: uninstall 0, app manager 1,
				// store 2, exclude 3, launch 4.
				menu.add(0, 6,
						3, excludeText).setIcon(android.R.drawable.ic_menu_info_details);
				// アプリ起動ボタン
				if (LaunchIntentHelper.getLaunchIntent(
						selectedAppInfo.packageName, getActivity()) != null
						&& !getActivity().getPackageName()
								.equals(selectedAppInfo.packageName)) {
					menu.add(0, 8,
							4, R.string.menu_launch_app);
				}
			}
		}
	}

	/**
	 * DBアクセス用のローダーを生成する.
	 */
	@Override
	public Loader onCreateLoader(final int id, final Bundle bundle) {
		// Selection and order come from buildLoaderArgs. The projection and selection arguments
		// are null, so all columns are returned and the selection text is used exactly as built.
		CursorLoader loader = new FirstLaunchCursorLoader(this, this.getActivity(),
				ApkInfosContract.CONTENT_URI, null,
				bundle.getString("loader_args_key_string_selection"), null,
				bundle.getString("loader_args_key_string_order"));
		return loader;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Destroying loader 0 here means the initLoader call in onActivityCreated creates a fresh
		// loader when the view is rebuilt.
		getLoaderManager().destroyLoader(0);
	}

	@Override
	public void onListItemClick(final ListView listView, final View view, final int position,
			final long id) {
		super.onListItemClick(listView, view, position, id);
		Intent intent = new Intent(this.getActivity(), DetailTabActivity.class);
		// The row id is the record id; DetailFragmentBase.DetailFragment reads it back under
		// APK_INFO_ID.
		intent.putExtra("APK_INFO_ID", id);
		intent.putExtra("APK_EXCLUDE_FLAG", this.getExclusionFlag());
		this.startActivity(intent);
	}

	@Override
	public void onLoadFinished(final Loader loader, final Object data) {
		showCursor(loader, (Cursor) data);
	}

	/**
	 * Dropping the cursor from the adapter before the loader releases it keeps the list from
	 * reading a closed cursor.
	 */
	@Override
	public void onLoaderReset(final Loader loader) {
		// アダプター初期化
		this.adapter.swapCursor(null);
	}

	@Override
	public void onPause() {
		super.onPause();
		this.needsReload = true;
	}

	@Override
	public void onPrepareOptionsMenu(final Menu menu) {
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Example: the snapshot holds sort 4 and pre-install 0, and the preference is then changed
		// to sort 5. The first comparison differs, so loader 0 restarts with new arguments; with
		// nothing changed, the existing cursor is kept.
		if (this.needsReload) {
			// 表示の更新
			if (getSortOrder(getActivity()) != this.sortOrder
					|| getPreInstallFlag() != this.preInstallFlag) {
				this.getLoaderManager().restartLoader(0, this.buildLoaderArgs(),
						this);
			}
			needsReload = false;
		}
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		// Each save refreshes the snapshot that onResume compares against.
		this.saveSettingSnapshot();
	}
}
