package jp.co.alneto.android.spychecker.activity;

import android.support.v4.app.FragmentActivity;

/**
 * インストールされたパッケージの一覧を表示（一般アプリ）
 */
public class ApkListFragmentActivity extends
        FragmentActivity {
}
