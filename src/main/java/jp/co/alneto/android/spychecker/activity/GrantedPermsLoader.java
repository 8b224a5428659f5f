/*
 * Loads the permission cursor on a background thread for GrantedPermsListFragment by running the
 * inherited PermsCursorLoader query; both overrides only forward to that query.
 */
package jp.co.alneto.android.spychecker.activity;

import android.content.Context;
import android.database.Cursor;

/**
 * 許可権限一覧の情報を取得する Loader です。
 */
class GrantedPermsLoader extends PermsCursorLoader {
    final GrantedPermsListFragment fragment;

    GrantedPermsLoader(GrantedPermsListFragment fragment, Context context, String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String orderBy) {
        super(context, table, columns, selection, selectionArgs, groupBy, orderBy);
        this.fragment = fragment;
    }

    @Override
    public Cursor queryCursor() {
        return super.queryCursor();
    }

    @Override
    public Cursor loadInBackground() {
        return queryCursor();
    }
}
