/*
 * Fills each row of an app list from a database cursor with the app name, its icon and on/off
 * indicator images for ten risk categories. swapCursor must run before rows are bound, because it
 * resolves the column indexes and loads the twenty drawables that bindView uses. newView decides
 * per row which indicators exist from the user's PreferenceHelper settings; disabled ones are
 * hidden and left null in the AppViewHolder. For each indicator that is present, bindView tests
 * the flag column with the matching AppRiskReport check and picks the On or Off drawable.
 */
package jp.co.alneto.android.spychecker.activity;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.ResourceCursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.alneto.android.spychecker.R;
import jp.co.alneto.android.spychecker.preferences.PreferenceHelper;
import jp.co.alneto.android.spychecker.provider.AppRiskReport;
import jp.co.alneto.android.spychecker.tools.ImageCache;

public class AppListAdapter extends ResourceCursorAdapter {
	/**
	 * Column positions in the current cursor, set by loadColumnsAndIcons; they are valid only for
	 * the cursor last given to swapCursor.
	 */
	private int nameColumnIndex;
	private int packageColumnIndex;
	private int permissionColumnIndex;

	/**
	 * Images shown when a category's flag is not set; loaded on each non-null swapCursor.
	 */
	private Drawable drawableFriendsOff;
	private Drawable drawableMethodOff;
	private Drawable drawablePersonalOff;
	private Drawable drawableMonitoringOff;
	private Drawable drawablePhoneOff;
	private Drawable drawableSmsOff;
	private Drawable drawableAdminOff;
	private Drawable drawableDebugOff;
	private Drawable drawableFalsiOff;
    private Drawable drawableControlOff;

	/**
	 * Images shown when the matching AppRiskReport flag check returns true.
	 */
	private Drawable drawableFriendsOn;
	private Drawable drawableMethodOn;
	private Drawable drawablePersonalOn;
	private Drawable drawableMonitoringOn;
	private Drawable drawablePhoneOn;
	private Drawable drawableSmsOn;
	private Drawable drawableAdminOn;
	private Drawable drawableDebugOn;
	private Drawable drawableFalsiOn;
    private Drawable drawableControlOn;

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 */
	public AppListAdapter(Context context) {
		// Starts with no cursor and with auto-requery off; data arrives later through swapCursor.
		super(context, R.layout.apk_list_item, null, false);
		// Stored in the inherited mContext, which loadColumnsAndIcons and newView read for
		// resources and preferences.
		mContext = context;
	}

	/**
	 * カラム名とアイコンをロードします。
	 * 
	 * @param cursor
	 */
	private void loadColumnsAndIcons(Cursor cursor) {
		// A null cursor, as when the list is cleared, leaves the previous indexes and drawables in
		// place.
		if (cursor != null) {
			// getColumnIndexOrThrow throws IllegalArgumentException when the query lacks one of
			// these columns, so a mismatched query fails at swap time rather than during binding.
			nameColumnIndex = cursor.getColumnIndexOrThrow("apk_name");
			packageColumnIndex = cursor.getColumnIndexOrThrow("apk_package_name");
			permissionColumnIndex = cursor.getColumnIndexOrThrow("apk_permission_flag");

			Resources resources = mContext.getResources();

			drawableFriendsOff = resources.getDrawable(R.drawable.icon_friends_off);
			drawableMethodOff = resources.getDrawable(R.drawable.icon_method_off);
			drawablePersonalOff = resources.getDrawable(R.drawable.icon_personal_off);
			drawableMonitoringOff = resources.getDrawable(R.drawable.icon_monitoring_off);
			drawablePhoneOff = resources.getDrawable(R.drawable.icon_phone_off);
			drawableSmsOff = resources.getDrawable(R.drawable.icon_sms_off);
			drawableAdminOff = resources.getDrawable(R.drawable.icon_admin_off);
			drawableDebugOff = resources.getDrawable(R.drawable.icon_debug_off);
			drawableFalsiOff = resources.getDrawable(R.drawable.icon_falsi_off);
            drawableControlOff = resources.getDrawable(R.drawable.icon_control_off);

			drawableFriendsOn = resources.getDrawable(R.drawable.icon_friends_on);
			drawableMethodOn = resources.getDrawable(R.drawable.icon_method_on);
			drawablePersonalOn = resources.getDrawable(R.drawable.icon_personal_on);
			drawableMonitoringOn = resources.getDrawable(R.drawable.icon_monitoring_on);
			drawablePhoneOn = resources.getDrawable(R.drawable.icon_phone_on);
			drawableSmsOn = resources.getDrawable(R.drawable.icon_sms_on);
			drawableAdminOn = resources.getDrawable(R.drawable.icon_admin_on);
			drawableDebugOn = resources.getDrawable(R.drawable.icon_debug_on);
			drawableFalsiOn = resources.getDrawable(R.drawable.icon_falsi_on);
            drawableControlOn = resources.getDrawable(R.drawable.icon_control_on);
		}
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// The holder was attached by newView; its indicator slots are null for categories the user
		// turned off.
		AppViewHolder holder = (AppViewHolder) view.getTag();

		holder.label.setText(cursor.getString(nameColumnIndex));
		String packageName = cursor.getString(packageColumnIndex);
		// The icon is looked up by package name first; only a miss loads it from the package and
		// fills the cache.
		Drawable icon = ImageCache.getImage(packageName);

        if (icon == null) {
			icon = AppRiskReport.getAppIcon(context, packageName);
			ImageCache.setImage(packageName, icon);
		}

		holder.icon.setImageDrawable(icon);

		// One integer column carries every category's flag; each AppRiskReport check below decides
		// one category from it.
		int riskFlags = cursor.getInt(permissionColumnIndex);

		// Each block touches only an indicator that newView kept, and both branches set an image,
		// so a recycled row never shows the previous app's state.
		if (holder.friends != null) {
			if (AppRiskReport.isFriendFlag(riskFlags)) {
				holder.friends.setImageDrawable(drawableFriendsOn);
			} else {
				holder.friends.setImageDrawable(drawableFriendsOff);
			}
		}

		if (holder.method != null) {
			if (AppRiskReport.isInputMethodFlag(riskFlags)) {
				holder.method.setImageDrawable(drawableMethodOn);
			} else {
				holder.method.setImageDrawable(drawableMethodOff);
			}
		}

		if (holder.personal != null) {
			if (AppRiskReport.isPersonalFlag(riskFlags)) {
				holder.personal.setImageDrawable(drawablePersonalOn);
			} else {
				holder.personal.setImageDrawable(drawablePersonalOff);
			}
		}

		if (holder.monitoring != null) {
			if (AppRiskReport.isMonitoringFlag(riskFlags)) {
				holder.monitoring.setImageDrawable(drawableMonitoringOn);
			} else {
				holder.monitoring.setImageDrawable(drawableMonitoringOff);
			}
		}

		if (holder.phone != null) {
			if (AppRiskReport.isCallFlag(riskFlags)) {
				holder.phone.setImageDrawable(drawablePhoneOn);
			} else {
				holder.phone.setImageDrawable(drawablePhoneOff);
			}
		}

		if (holder.sms != null) {
			if (AppRiskReport.isSmsFlag(riskFlags)) {
				holder.sms.setImageDrawable(drawableSmsOn);
			} else {
				holder.sms.setImageDrawable(drawableSmsOff);
			}
		}

		if (holder.admin != null) {
			if (AppRiskReport.isAdminFlag(riskFlags)) {
				holder.admin.setImageDrawable(drawableAdminOn);
			} else {
				holder.admin.setImageDrawable(drawableAdminOff);
			}
		}

		if (holder.falsi != null) {
			if (AppRiskReport.isFalsificationFlag(riskFlags)) {
				holder.falsi.setImageDrawable(drawableFalsiOn);
			} else {
				holder.falsi.setImageDrawable(drawableFalsiOff);
			}
		}

		if (holder.debug != null) {
			if (AppRiskReport.isDebugFlag(riskFlags)) {
				holder.debug.setImageDrawable(drawableDebugOn);
			} else {
				holder.debug.setImageDrawable(drawableDebugOff);
			}
		}

		if (holder.control != null) {
			if (AppRiskReport.isControlFlag(riskFlags)) {
				holder.control.setImageDrawable(drawableControlOn);
			} else {
				holder.control.setImageDrawable(drawableControlOff);
			}
		}	
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// The superclass inflates the apk_list_item layout given to the constructor.
		View view = super.newView(context, cursor, parent);

		AppViewHolder holder = new AppViewHolder();
		holder.label = (TextView) view.findViewById(R.id.toptext);
		holder.label.setTypeface(Typeface.DEFAULT_BOLD);
		holder.icon = (ImageView) view.findViewById(R.id.icon);

		// Preferences are read when a row is created, not when it is bound, so a recycled row
		// keeps the indicator set it was built with.
		if (PreferenceHelper.isCheckedInput(mContext)) {
			holder.method = (ImageView) view.findViewById(R.id.is_input);
		} else {
			// GONE removes the view from layout, and the holder slot stays null, so bindView skips
			// it.
			view.findViewById(R.id.is_input).setVisibility(View.GONE);
		}

		if (PreferenceHelper.isCheckedPersonal(mContext)) {
			holder.personal = (ImageView) view.findViewById(R.id.is_personal);
		} else {
			view.findViewById(R.id.is_personal).setVisibility(View.GONE);
		}

		if (PreferenceHelper.isCheckedFriend(mContext)) {
			holder.friends = (ImageView) view.findViewById(R.id.is_friends);
		} else {
			view.findViewById(R.id.is_friends).setVisibility(View.GONE);
		}

		if (PreferenceHelper.isCheckedMonitoring(mContext)) {
			holder.monitoring = (ImageView) view.findViewById(R.id.is_monitor);
		} else {
			view.findViewById(R.id.is_monitor).setVisibility(View.GONE);
		}

		if (PreferenceHelper.isCheckedCall(mContext)) {
			holder.phone = (ImageView) view.findViewById(R.id.is_call);
		} else {
			view.findViewById(R.id.is_call).setVisibility(View.GONE);
		}

		if (PreferenceHelper.isCheckedSendSms(mContext)) {
			holder.sms = (ImageView) view.findViewById(R.id.is_sms);
		} else {
			view.findViewById(R.id.is_sms).setVisibility(View.GONE);
		}

		if (PreferenceHelper.isCheckedAdmin(mContext)) {
			holder.admin = (ImageView) view.findViewById(R.id.is_device);
		} else {
			view.findViewById(R.id.is_device).setVisibility(View.GONE);
		}

		if (PreferenceHelper.isCheckedFalsi(mContext)) {
			holder.falsi = (ImageView) view.findViewById(R.id.is_falsi);
		} else {
			view.findViewById(R.id.is_falsi).setVisibility(View.GONE);
		}

		if (PreferenceHelper.isCheckedDebug(mContext)) {
			holder.debug = (ImageView) view.findViewById(R.id.is_debug);
		} else {
			view.findViewById(R.id.is_debug).setVisibility(View.GONE);
		}

		if (PreferenceHelper.isCheckedControl(mContext)) {
			holder.control = (ImageView) view.findViewById(R.id.is_control);
		} else {
			view.findViewById(R.id.is_control).setVisibility(View.GONE);
		}
		// Stored as the tag so bindView can reach the views without calling findViewById again.
		view.setTag(holder);
		return view;
	}

	@Override
	protected void onContentChanged() {
		super.onContentChanged();
	}

	@Override
	public Cursor swapCursor(Cursor cursor) {
		// Indexes and drawables are loaded before the superclass takes the cursor, because the
		// swap notifies the list and can start bindView on the new cursor at once.
		loadColumnsAndIcons(cursor);
		return super.swapCursor(cursor);
	}
}
