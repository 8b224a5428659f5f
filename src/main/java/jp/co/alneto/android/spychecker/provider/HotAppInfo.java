/*
 * Holds one row of risky-app data as public fields, and maps a package name to a risk category.
 * The category lookup compares the name against five string resources in a fixed order and returns
 * the number of the first match.
 */
package jp.co.alneto.android.spychecker.provider;

import android.content.Context;

import jp.co.alneto.android.spychecker.R;

/**
 * 危険アプリ情報を格納するクラス。
 * 
 */
public class HotAppInfo {

    /**
     * ID
     */
    public long id;

    /**
     * UID
     */
    public int uid;

    /**
     * カテゴリー
     */
    public int category;

    /**
     * アプリ名
     */
    public String name;

    /**
     * パッケージ名
     */
    public String packageName;

    /**
     * バージョン名
     */
    public String versionName;

    /**
     * バージョンコード
     */
    public int versionCode;
    
    /**
     * アンインストールしたか？
     * 0:未アンインストール、1:アンインストール済み
     */
    public int uninstalled;

    /**
     * 危険アプリのカテゴリーを取得する。
     * 該当しない場合は0を返す。
     *
     * @return 危険アプリのカテゴリ
     */
    public static int getHotAppCategory(Context context, String packageName) {
        // 危険アプリのカテゴリ：5
        if (context.getString(R.string.hot_app_the_movie).equals(packageName)) {
            // The checks run from 5 down to 1, so if two resources held the same package name, the
            // higher category would win.
            return 5;
        } else
        // 危険アプリのカテゴリ：4
        if (context.getString(R.string.hot_app_air_push).equals(packageName)) {
            return 4;
        } else
        // 危険アプリのカテゴリ：3
        if (context.getString(R.string.hot_app_milog).equals(packageName)) {
            return 3;
        } else
        // 危険アプリのカテゴリ：2
        if (context.getString(R.string.hot_app_karelog).equals(packageName)) {
            return 2;
        } else
        // 危険アプリのカテゴリ：1
        if (context.getString(R.string.hot_app_carrier_iq).equals(packageName)) {
            // Each comparison calls equals on the resource string, so a null packageName fails
            // every check without throwing.
            return 1;
        }

        // 0 means no listed app matched, including when packageName is null.
        return 0;

    }
}
