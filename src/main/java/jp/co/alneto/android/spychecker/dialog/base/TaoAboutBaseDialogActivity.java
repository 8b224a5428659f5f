/*
 * Provides a base activity for dialog-style screens that subclasses complete through four hooks.
 * onCreate calls them in a fixed order: it requests the left-icon window feature, sets the view
 * from createContentView, applies the title and icon, then runs initContent. The feature request
 * comes before setContentView because Android only accepts window features before content is
 * added. Because initContent runs last, it can rely on the content view being in place.
 */
package jp.co.alneto.android.spychecker.dialog.base;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import jp.co.alneto.android.spychecker.R;

/**
 * ダイアログの基底クラス。
 * 
 */
public abstract class TaoAboutBaseDialogActivity extends Activity implements
        View.OnClickListener {

    /**
     * Subclasses are created by the framework and supply their state through the hooks rather than
     * this constructor.
     */
    public TaoAboutBaseDialogActivity() {
    }

    /**
     * ダイアログで使用するViewを返す。
     */
    public abstract View createContentView();

    /**
     * ダイアログのタイトル文字列を返す。
     */
    public abstract String getDialogTitle();

    /**
     * 各ダイアログのタイトルのIconを返す。
     */
    public abstract Drawable getTitleIcon();

    /**
     * アクティビティ毎に独自の処理をする。
     */
    public abstract void initContent();

    /*
     * (非 Javadoc)
     * 
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {

        // 'OK'ボタン押下。
        switch (v.getId()) {
        // Only the OK button id closes the screen; a click from any other view that uses this
        // listener falls through to default and does nothing.
        case R.id.btnOkTaoLibDialog:
            finish();
            break;

        default:
            break;
        }

    }

    /*
     * (非 Javadoc)
     * 
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The superclass call comes first, as Activity requires, before any window setup.
        super.onCreate(savedInstanceState);

        // タイトルの左側にアイコンを表示できるようにする。
        requestWindowFeature(Window.FEATURE_LEFT_ICON);

        // 各ダイアログ毎のViewを設定する。
        setContentView(createContentView());

        // タイトルをセットする。
        getWindow().setTitle(getDialogTitle());
        // The title is set on both the window and the activity, so getDialogTitle is called twice
        // and should return the same value each time.
        setTitle(getDialogTitle());

        // タイトルのIconをセットする。
        getWindow().setFeatureDrawable(Window.FEATURE_LEFT_ICON, getTitleIcon());

        // 各ダイアログ独自の処理。
        initContent();
    }
}
