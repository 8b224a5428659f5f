/*
 * Holds the single label TextView of a row for an ExpandableAdapter.
 */
package jp.co.alneto.android.spychecker.activity;

import android.widget.TextView;

class SingleTextHolder {
    final ExpandableAdapter owner;
    public TextView label;

    SingleTextHolder(final ExpandableAdapter owner) {
        this.owner = owner;
    }
}
