/*
 * Provides a fragment host activity and an abstract detail fragment. The fragment loads one
 * AppRiskReport in onCreate, using the id passed under "APK_INFO_ID" (0 when the extra is absent),
 * and inflates the layout named by layoutResId.
 */
package jp.co.alneto.android.spychecker.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.co.alneto.android.spychecker.provider.AppRiskReport;
import jp.co.alneto.android.spychecker.provider.ProviderDao;

public abstract class DetailFragmentBase extends FragmentActivity {

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	public abstract static class DetailFragment extends Fragment {

		protected AppRiskReport apkInfo;
		/**
		 * Subclasses must set this before onCreateView runs, since it is passed straight to
		 * inflate.
		 */
		protected int layoutResId;

		protected abstract void initViews(View view);

		protected long getApkInfoId() {
			return this.getActivity().getIntent().getLongExtra("APK_INFO_ID", 0L);
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			apkInfo = ProviderDao.getAppInfoById(this.getActivity(), this.getApkInfoId());
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			return inflater.inflate(this.layoutResId, container, false);
		}

	}
}
