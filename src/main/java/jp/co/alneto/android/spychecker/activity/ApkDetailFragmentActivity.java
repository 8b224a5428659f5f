package jp.co.alneto.android.spychecker.activity;

import jp.co.alneto.android.spychecker.base.DetailFragmentBase;

/**
 * 詳細タブ
 *
 */
public class ApkDetailFragmentActivity extends
        DetailFragmentBase {
}
