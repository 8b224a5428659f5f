/*
 * Pairs a tab's fragment class with its argument Bundle; the tag argument is not stored.
 */
package jp.co.alneto.android.spychecker.activity;

import android.os.Bundle;

final class TabInfo {
    final Class fragmentClass;
    final Bundle args;

    TabInfo(String tag, Class fragmentClass, Bundle bundle) {
        this.fragmentClass = fragmentClass;
        this.args = bundle;
    }
}
