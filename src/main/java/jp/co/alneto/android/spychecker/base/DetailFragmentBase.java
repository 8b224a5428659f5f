package jp.co.alneto.android.spychecker.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public abstract class DetailFragmentBase extends FragmentActivity {

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
}
