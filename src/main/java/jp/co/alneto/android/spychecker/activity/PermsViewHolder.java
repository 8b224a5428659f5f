/*
 * Holds a permission row's header, count, permission name and label TextViews so
 * GrantedPermsAdapter binds without repeated lookups.
 */
package jp.co.alneto.android.spychecker.activity;

import android.widget.TextView;

final class PermsViewHolder {
    public TextView headerView;
    public TextView countView;
    public TextView titleView;
    public TextView labelView;
    final GrantedPermsAdapter owner;

    PermsViewHolder(final GrantedPermsAdapter owner) {
        this.owner = owner;
    }
}
