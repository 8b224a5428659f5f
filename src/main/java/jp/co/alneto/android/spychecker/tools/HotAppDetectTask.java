/*
 * AsyncTask that reports which of three hot-app kinds are present. It takes a map from each kind's
 * display string resource to whether that kind should be checked. onPreExecute calls onStart.
 * doInBackground then checks each enabled kind: Carrier IQ by the existence of known files, and
 * Air Push and The Movie by whether the hot-app table holds rows of category 4 or 5.
 * ApplicationDataInsertUtil writes those rows, so its dbInsert must run first. onPostExecute
 * passes the detected names to onFinish. The callback must be set before execute for onStart to
 * fire.
 */
package jp.co.alneto.android.spychecker.tools;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.co.alneto.android.spychecker.R;
import jp.co.alneto.android.spychecker.provider.ProviderDao;

/**
 * Hotアプリの検出を行うAsyncTaskクラス
 *
 */
public class HotAppDetectTask extends AsyncTask<Map<String, Boolean>, Void, List> {

	/** コンテキスト */
	private Context mContext;

	/** コールバック */
	private CallBack mCallback;

	/** Hotアプリデータ */
	private List hotList = new ArrayList();


	/**
	 * コンストラクタ
	 * @param context
	 */
	public HotAppDetectTask(Context context)
	{
		this.mContext = context;
	}


	/**
	 * Hotアプリが登録されているか
	 * @param type
	 * @return
	 */
	private boolean isInstalled(int type) {

		// True when the query returns at least one row of the given category; a null cursor counts
		// as none.
		boolean ret = false;

		Cursor c = null;

		try {
			// データベースを検索する
			c = ProviderDao.queryHotAppInfosByType(this.mContext, type);

			if (c != null) {
				int count = c.getCount();
				if(count != 0) {
					ret = true;
				}
			}
		}
		finally {
			if (c != null)
				c.close();
		}

		return ret;
	}

	/**
	 * Hotアプリリストに追加する
	 * @param values
	 */
	public void addHotList(ContentValues values) {
		hotList.add(values);
	}


	@Override
	protected List doInBackground(Map<String, Boolean>... params) {
		List<String> detectedList = new ArrayList<String>();

		// Only the first map is used, so execute must be given at least one argument.
		Map<String, Boolean> targets = params[0];

		// コンテキストを取得する
		final Context context = this.mContext;

		// ユーティリティ(Hot apps検出)
		HotAppDetectUtil util = new HotAppDetectUtil();

		// Carrier Iq
		String key = context.getString(R.string.hot_app_carrier_iq);
		// A kind is checked only if its key is present and mapped to true; missing keys are
		// skipped.
		if (targets.containsKey(key) && targets.get(key)) {
			if(util.isInstalledCarrierIq(this.mContext)) {
				detectedList.add(key);
			}
		}

		// Air Push
		key = context.getResources().getString(R.string.hot_app_air_push);
		if (targets.containsKey(key) && targets.get(key)) {
			if(isInstalled(4)) {
				detectedList.add(key);
			}
		}

		// The Movie
		key = context.getResources().getString(R.string.hot_app_the_movie);
		if(targets.containsKey(key) && targets.get(key)) {
			if(isInstalled(5)) {
				detectedList.add(key);
			}
		}

		// Names are added in a fixed order (Carrier IQ, Air Push, The Movie), and the list is
		// empty when nothing is found.
		return detectedList;
	}


	/**
	 * コールバック取得
	 * @return
	 */
	public CallBack getCallback() {
		return mCallback;
	}


	@Override
	protected void onPostExecute(List result) {
		super.onPostExecute(result);
		// Runs on the UI thread after doInBackground; without a callback the result is dropped.
		if (this.mCallback != null) {
			this.mCallback.onFinish(result);
		}
	}


	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (this.mCallback != null) {
			this.mCallback.onStart();
		}
	}

	/**
	 * コールバック設定
	 * @param callback
	 */
	public void setCallback(CallBack callback) {
		this.mCallback = callback;
	}


	/**
	 * CallBack
	 *
	 */
	public interface CallBack {

		/**
		 * 完了通知
		 * @param detectedList
		 */
		void onFinish(List detectedList);

		/**
		 * 開始通知
		 */
		void onStart();

	}
}
