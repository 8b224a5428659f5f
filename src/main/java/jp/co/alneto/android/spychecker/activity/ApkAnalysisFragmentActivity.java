package jp.co.alneto.android.spychecker.activity;

import jp.co.alneto.android.spychecker.base.DetailFragmentBase;

/**
 * Declares no members; all of its behaviour is inherited from DetailFragmentBase.
 */
public class ApkAnalysisFragmentActivity extends DetailFragmentBase {

}
