/*
 * Orders AppRiskReport items by label with String.compareTo, which is case-sensitive; a null label
 * on either side throws NullPointerException.
 */
package jp.co.alneto.android.spychecker.activity;

import java.util.Comparator;

import jp.co.alneto.android.spychecker.provider.AppRiskReport;

class AppNameComparator implements Comparator {
    final AppOfGrantedPermsListActivity activity;

    AppNameComparator(final AppOfGrantedPermsListActivity activity) {
        this.activity = activity;
    }

    public int compareByName(AppRiskReport a, AppRiskReport b) {
        return a.label.compareTo(b.label);
    }

    @Override
    public int compare(Object a, Object b) {
        return compareByName((AppRiskReport) a, (AppRiskReport) b);
    }
}
