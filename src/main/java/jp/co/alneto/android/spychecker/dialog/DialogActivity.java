/*
 * Shows a general message dialog driven entirely by the launching intent. Extras supply the title,
 * an optional icon resource id, the message text and whether only OK is shown. initContent places
 * the dialog_activity layout into the shared frame, then wires OK and Cancel to separate listener
 * classes that set the activity result and finish. The inflater saved in createContentView is
 * needed later by initContent.
 */
package jp.co.alneto.android.spychecker.dialog;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.alneto.android.spychecker.R;
import jp.co.alneto.android.spychecker.dialog.base.TaoAboutBaseDialogActivity;

public class DialogActivity extends TaoAboutBaseDialogActivity {

	private LayoutInflater inflater;

	@Override
	public View createContentView() {
		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_activity_tao_lib_dialog, null);
		return view;
	}

	@Override
	public String getDialogTitle() {
		// Returns null when the caller sent no EXTRA_TITLE.
		return this.getIntent().getStringExtra("EXTRA_TITLE");
	}

	@Override
	public Drawable getTitleIcon() {
		// -1 marks an absent EXTRA_ICON and selects the platform info icon; any other value goes
		// straight to getDrawable, so it must be a valid drawable id.
		int titleIconId = this.getIntent().getIntExtra("EXTRA_ICON", -1);
		Drawable d;
		if (titleIconId == -1) {
			d = getResources().getDrawable(android.R.drawable.ic_dialog_info);
		} else {
			d = getResources().getDrawable(titleIconId);
		}

		return d;
	}

	@Override
	public void initContent() {
		LinearLayout content = (LinearLayout)this.findViewById(R.id.inner_content);
		View dialogActivity = inflater.inflate(R.layout.dialog_activity, null);
		content.addView(dialogActivity);

		// The lookup searches the whole activity, so it only finds the message view after the
		// inflated layout has been added to content above.
		TextView textViewMessage = (TextView)this.findViewById(R.id.TextViewMessage);
		textViewMessage.setText(this.getIntent().getStringExtra("EXTRA_MESSAGE"));

		this.findViewById(R.id.btnNormalTaoLibDialog).setVisibility(Button.GONE);

		Button btnOk = (Button)this.findViewById(R.id.btnOkTaoLibDialog);
		btnOk.setText(android.R.string.ok);
		btnOk.setOnClickListener(new DialogOkListener(this));

		Button btnCancel = (Button)this.findViewById(R.id.btnCancelTaoLibDialog);
		btnCancel.setText(android.R.string.cancel);
		btnCancel.setOnClickListener(new DialogCancelListener(this));

		// Cancel is hidden only when the extra is present and true; without it both buttons stay
		// visible.
		boolean isOkOnly = this.getIntent().getBooleanExtra("EXTRA_OK_BUTTON_ONLY", false);
		if (isOkOnly) {
			btnCancel.setVisibility(Button.GONE);
		}
	}
}
