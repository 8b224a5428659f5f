/*
 * Shows permission rows from a cursor with permission, COUNT(*), perms_group and label columns,
 * with a group header above the first row of each group. bindView compares each row's group with
 * the previous row's group, which getGroupAt reads by moving the shared cursor back one place. A
 * header appears only where the two differ, so the cursor must be sorted by group for each group
 * to get a single header. swapCursor keeps the cursor and resolves the column indexes, and it must
 * run before binding.
 */
package jp.co.alneto.android.spychecker.activity;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.ResourceCursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jp.co.alneto.android.spychecker.R;

/**
 * 全アプリ毎の権限一覧をリストに表示する Adapter です。
 */
public class GrantedPermsAdapter extends ResourceCursorAdapter {
    private int permissionColumn;
    private int countColumn;
    private int groupColumn;
    private int labelColumn;
    /**
     * The same cursor the superclass binds from; getGroupAt moves its position.
     */
    private Cursor cursor;
    final GrantedPermsListFragment fragment;

    /**
     * コンストラクタ
     *
     * @param fragment
     * @param context
     */
    public GrantedPermsAdapter(GrantedPermsListFragment fragment, Context context) {
        super(context, R.layout.search_perms_item, null, false);
        this.fragment = fragment;
    }

    /**
     * 指定した位置の一つ前の行のパーミッショングループを取得します。
     *
     * @param position
     * @return
     */
    private String getGroupAt(int position) {
        // Leaves the cursor on the previous row; bindView has already read the current row's
        // columns before calling this.
        cursor.moveToPosition(position - 1);
        final String group = cursor.getString(groupColumn);
        // A null group reads as the no_group string, so ungrouped rows gather under one header.
        return (group != null) ? group : mContext.getString(R.string.no_group);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final PermsViewHolder holder = (PermsViewHolder) view.getTag();
        final String permission = cursor.getString(permissionColumn);
        holder.titleView.setText(permission);
        holder.countView.setText(cursor.getString(countColumn));

        final String label = cursor.getString(labelColumn);
        if (label != null) {
            holder.labelView.setText(label);
        } else {
            holder.labelView.setText("");
        }

        final String group = cursor.getString(groupColumn);
        final String value = (group != null) ? group : mContext.getString(R.string.no_group);

        // ヘッダ生成
        final String previousValue;

        // Row 0 has no previous row, so it is compared with an empty string instead. For groups A,
        // A, B, row 0 shows header A, row 1 hides it and row 2 shows B.
        if (cursor.getPosition() != 0) {
            previousValue = getGroupAt(cursor.getPosition());
        } else {
            previousValue = "";
        }

        if (value.equals(previousValue)) {
            holder.headerView.setVisibility(View.GONE);
        } else {
            holder.headerView.setVisibility(View.VISIBLE);
            holder.headerView.setText(value);
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        final View view = super.newView(context, cursor, parent);
        final PermsViewHolder holder = new PermsViewHolder(this);
        holder.headerView = (TextView) view.findViewById(R.id.header);
        holder.titleView = (TextView) view.findViewById(android.R.id.text1);
        holder.labelView = (TextView) view.findViewById(R.id.label);
        holder.countView = (TextView) view.findViewById(android.R.id.text2);
        view.setTag(holder);
        return view;
    }

    @Override
    public Cursor swapCursor(Cursor cursor) {
        this.cursor = cursor;
        // Calls a method on the cursor, so a null cursor throws here; COUNT(*) is the column name
        // that the aggregate query produces.
        permissionColumn = cursor.getColumnIndexOrThrow("permission");
        countColumn = cursor.getColumnIndexOrThrow("COUNT(*)");
        groupColumn = cursor.getColumnIndexOrThrow("perms_group");
        labelColumn = cursor.getColumnIndexOrThrow("label");

        return super.swapCursor(cursor);
    }
}
