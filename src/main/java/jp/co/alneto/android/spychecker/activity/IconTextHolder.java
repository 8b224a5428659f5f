/*
 * Row view holder pairing a label TextView with an icon ImageView for an ExpandableAdapter.
 */
package jp.co.alneto.android.spychecker.activity;

import android.widget.ImageView;
import android.widget.TextView;

class IconTextHolder {
    final ExpandableAdapter owner;

    public TextView label;
    public ImageView icon;

    IconTextHolder(final ExpandableAdapter owner) {
        this.owner = owner;
    }
}
