package jp.co.alneto.android.spychecker.helper;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ProgressBar;

import jp.co.alneto.android.spychecker.R;

/**
 * Helps its activity with the action bar. On this SDK the platform's action bar does the work,
 * so the helper only keeps the options menu to show the refresh state on menu_refresh.
 */
public class ActivityHelper {
	private final Activity activity;
	private Menu optionsMenu;

	/**
	 * Called from field initializers, before the activity is attached, so it only keeps the
	 * activity.
	 */
	public static ActivityHelper createInstance(Activity activity) {
		return new ActivityHelper(activity);
	}

	private ActivityHelper(Activity activity) {
		this.activity = activity;
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onPostCreate(Bundle savedInstanceState) {
	}

	public MenuInflater getMenuInflater(MenuInflater superMenuInflater) {
		return superMenuInflater;
	}

	/**
	 * Keeps the menu for setRefreshActionItemState. Adds no item, so it reports false.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		this.optionsMenu = menu;
		return false;
	}

	/**
	 * While refreshing, menu_refresh shows a spinning progress bar in place of its icon.
	 */
	public void setRefreshActionItemState(boolean refreshing) {
		MenuItem refreshItem = optionsMenu != null ? optionsMenu.findItem(R.id.menu_refresh) : null;
		if (refreshItem != null) {
			refreshItem.setActionView(refreshing ? new ProgressBar(activity) : null);
		}
	}
}
