/*
 * Builds the about dialog on top of TaoAboutBaseDialogActivity. createContentView inflates the
 * shared dialog frame and keeps the inflater. initContent then inflates the about panel into the
 * frame's inner_content area, fills in two tappable links and leaves only the OK button visible.
 * The title joins the app name to a fixed version string, and the icon is the app's own drawable.
 * Because inflater is assigned only in createContentView, initContent must run after it or the
 * panel inflation meets a null inflater.
 */
package jp.co.alneto.android.spychecker.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.alneto.android.spychecker.R;
import jp.co.alneto.android.spychecker.dialog.base.TaoAboutBaseDialogActivity;

public class AboutActivity extends TaoAboutBaseDialogActivity implements View.OnClickListener {
	private LayoutInflater inflater;

	@Override
	public View createContentView() {
		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_activity_tao_lib_dialog, null);
		return view;
	}

	/**
	 * バージョン情報タイトルを取得します。
	 *
	 * @param context
	 * @return
	 */
	public String getVersionTitle(Context context) {
		// The int literals follow a String operand, so Java appends them as text instead of adding
		// them; for an app name N the result is "N 1.7.1".
		String versionTitle = context.getString(R.string.app_name) + " "
				+ 1 + "."
				+ 7 + "."
				+ 1;

		return versionTitle;
	}

	@Override
	public String getDialogTitle() {
		// The activity itself is passed as the Context that resolves the app name resource.
		return this.getVersionTitle(this);
	}

	@Override
	public Drawable getTitleIcon() {
		return getResources().getDrawable(R.drawable.icon);
	}

	/**
     * ホームページのURLを取得します。
     *
     * @return
     */
    public String getHomePageUrl() {
    	return "http://www.vendor.example/android/spychecker/";
    }

    public String getPrivacyPolicyUrl() {
    	return "http://www.vendor.example/android/spychecker/#privacy_policy";
    }

	@Override
	public void initContent() {

		LinearLayout content = (LinearLayout)this.findViewById(R.id.inner_content);
		// Inflated with a null parent, so the panel's root layout params are not applied until
		// addView attaches it to content.
		View aboutContentPanel = inflater.inflate(R.layout.about_content_panel_tao_lib_dialog, null);

		content.addView(aboutContentPanel);

		TextView textViewUrl = (TextView) aboutContentPanel.findViewById(R.id.urlTaoLibDialog);
		// Html.fromHtml turns the anchor into a clickable span whose visible text is the fixed
		// label and whose target is getHomePageUrl().
		textViewUrl.setText(Html.fromHtml("<a href=\"" + this.getHomePageUrl() + "\">" + "Example Vendor Co.,Ltd." + "</a>"));
		// Without LinkMovementMethod the span would still look like a link, but taps would not
		// open it.
		textViewUrl.setMovementMethod(LinkMovementMethod.getInstance());

		TextView textViewPrivacy = (TextView) aboutContentPanel.findViewById(R.id.privacyTaoLibDialog);
		// Same pattern as the home page link, pointing at getPrivacyPolicyUrl().
		textViewPrivacy.setText(Html.fromHtml("<a href=\"" + this.getPrivacyPolicyUrl() + "\">" + "Privacy Policy" + "</a>"));
		textViewPrivacy.setMovementMethod(LinkMovementMethod.getInstance());

		// ボタン.
		Button btnOk = (Button) findViewById(R.id.btnOkTaoLibDialog);
		btnOk.setOnClickListener(this);
		btnOk.setText(android.R.string.ok);
		// GONE, unlike INVISIBLE, also removes the two unused buttons from layout, so the OK
		// button is left without empty slots beside it.
		this.findViewById(R.id.btnNormalTaoLibDialog).setVisibility(Button.GONE);
		this.findViewById(R.id.btnCancelTaoLibDialog).setVisibility(Button.GONE);
	}

	@Override
	public void onClick(View v) {
		// Only the OK button is given this listener in initContent, and a tap on it closes the
		// dialog.
		switch (v.getId()) {
			// OKのみ
			case R.id.btnOkTaoLibDialog:
				finish();
				break;
			default:
				// 何もしない.
				break;
		}
	}
}
