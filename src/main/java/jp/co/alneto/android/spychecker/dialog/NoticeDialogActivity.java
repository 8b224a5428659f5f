/*
 * Shows a notice dialog with a fixed English title and no title icon, placing the
 * notice_dialog_activity layout inside the shared frame. Its message text and its OK-only switch
 * come from intent extras. Its OK and Cancel buttons delegate to NoticeOkListener and
 * NoticeCancelListener, which set the activity result and finish. The inflater saved in
 * createContentView is needed later by initContent.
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

public class NoticeDialogActivity extends TaoAboutBaseDialogActivity {


	private LayoutInflater inflater;

	@Override
	public View createContentView() {
		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_activity_tao_lib_dialog, null);
		return view;
	}

	@Override
	public String getDialogTitle() {
		return "install now";
	}

	@Override
	public Drawable getTitleIcon() {
		// Returns null, so the base dialog receives no drawable for the title.
		return null;
	}

	@Override
	public void initContent() {
		LinearLayout content = (LinearLayout)this.findViewById(R.id.inner_content);
		View dialogActivity = inflater.inflate(R.layout.notice_dialog_activity, null);
		content.addView(dialogActivity);

		// Found through the whole activity, so this lookup must follow the addView above.
		TextView textViewMessage = (TextView)this.findViewById(R.id.TextViewMessage);
		textViewMessage.setText(this.getIntent().getStringExtra(""));

		this.findViewById(R.id.btnNormalTaoLibDialog).setVisibility(Button.GONE);

		// OK is always shown; only Cancel can be hidden below.
		Button btnOk = (Button)this.findViewById(R.id.btnOkTaoLibDialog);
		btnOk.setText(android.R.string.ok);
		btnOk.setOnClickListener(new NoticeOkListener(this));

		Button btnCancel = (Button)this.findViewById(R.id.btnCancelTaoLibDialog);
		btnCancel.setText(android.R.string.cancel);
		btnCancel.setOnClickListener(new NoticeCancelListener(this));

		boolean isOkOnly = this.getIntent().getBooleanExtra("", false);
		// A missing boolean extra reads as false, so both buttons stay visible by default.
		if (isOkOnly) {
			btnCancel.setVisibility(Button.GONE);
		}
	}
}
