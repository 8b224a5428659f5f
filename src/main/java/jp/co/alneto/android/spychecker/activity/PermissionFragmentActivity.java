package jp.co.alneto.android.spychecker.activity;

import jp.co.alneto.android.spychecker.base.DetailFragmentBase;

/**
 * Has no code of its own. Everything comes from DetailFragmentBase.
 */
public class PermissionFragmentActivity extends DetailFragmentBase {
}
