/*
 * Runs one SQLite query on a background thread and returns its cursor, using the table, columns,
 * selection, grouping and ordering given to the constructor. queryCursor opens the writable
 * database through the DatabaseHelper and passes null for HAVING.
 */
package jp.co.alneto.android.spychecker.activity;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.content.AsyncTaskLoader;

import jp.co.alneto.android.spychecker.provider.DatabaseHelper;

class PermsCursorLoader extends AsyncTaskLoader<Cursor> {

    /**
     * コンストラクタ
     */
    public PermsCursorLoader(Context context, String table, String[] columns,
                             String selection, String[] selectionArgs, String groupBy, String orderBy) {
        super(context);
        this.table = table;
        this.columns = columns;
        this.selection = selection;
        this.selectionArgs = selectionArgs;
        this.groupBy = groupBy;
        this.orderBy = orderBy;
    }

    /**
     * Cursor にデータを設定します。
     */
    public Cursor queryCursor() {
        Cursor cursor = null;
        // When there is no helper, the loader delivers a null cursor.
        if (dbHelper != null) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            cursor = db.query(table, columns, selection, selectionArgs,
                    groupBy, null, orderBy);
        }
        return cursor;
    }

    @Override
    public int getId() {
        return super.getId();
    }

    @Override
    public Cursor loadInBackground() {
        return queryCursor();
    }

    private String table;
    private String[] columns;
    private final String selection;
    private final String[] selectionArgs;
    private String groupBy;
    private String orderBy;
    /**
     * Field initializers run after super(context) returns, so getContext() is already set here.
     */
    private DatabaseHelper dbHelper = new DatabaseHelper(getContext());
}
