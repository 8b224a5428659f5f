/*
 * Empty package-private class with no members or behavior.
 */
package jp.co.alneto.android.spychecker.activity;

class ExpandableAdapterMarker {
}
