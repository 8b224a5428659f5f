/*
 * Shows the permissions granted to installed apps, grouped and searchable. onActivityCreated sets
 * up the list, binds a GrantedPermsAdapter and starts loader 0. onCreateLoader builds a
 * GrantedPermsLoader over the grantedpermission table, adding a LIKE filter when search text is
 * set. Each finished load is swapped into the adapter, the header shows the group of the first
 * row, and a scroll listener is attached. Typing in the SearchView restarts the loader with the
 * new filter, and tapping a row opens AppOfGrantedPermsListActivity for that permission.
 */
package jp.co.alneto.android.spychecker.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import jp.co.alneto.android.spychecker.R;

/**
 * パーミッションの検索結果を表示
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class GrantedPermsListFragment extends ListFragment implements
        LoaderCallbacks, SearchView.OnQueryTextListener {

    private CursorAdapter adapter;
    private TextView headerView;
    /**
     * Null means no filter; onQueryTextChange stores null for empty text.
     */
    private String filterText;
    // 選択中のパーミッションの位置を取得
    int selectedPosition = ListView.INVALID_POSITION;
    private SearchView searchView;
    /**
     * Kept so the SearchView shows the same query again when the options menu is rebuilt.
     */
    private String queryText = "";

    // 対象パーミッションで始まるグループヘッダを表示
    protected void updateHeader(int first) {
        // Moves the adapter's own cursor to the given row. An empty or missing cursor leaves the
        // header text as it was, and a null group shows the no_group string.
        final Cursor c = adapter.getCursor();
        if (c != null && c.getCount() != 0) {
            c.moveToPosition(first);
            final String groupName = c.getString(c
                    .getColumnIndexOrThrow("perms_group"));
            headerView.setText((groupName != null) ? groupName : getString(R.string.no_group));
        }
    }

    public void onCursorLoaded(Loader loader, Cursor cursor) {
        if (cursor != null) {
            // A null result is ignored and the old cursor stays; each load also installs a new
            // scroll listener.
            adapter.swapCursor(cursor);
            updateHeader(0);
            getListView().setOnScrollListener(
                    new GrantedPermsScrollListener(this));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The header is looked up in the activity's layout, not in this fragment's view.
        headerView = (TextView) getActivity().findViewById(R.id.header);
        getListView().setSelector(R.drawable.list_selector);
        getListView().setScrollingCacheEnabled(false);
        getListView().setDivider(
                getResources().getDrawable(R.drawable.divider_list));
        getListView().setTextFilterEnabled(true);
        adapter = new GrantedPermsAdapter(this, getActivity());
        setListAdapter(adapter);
        // Loader id 0 is the same id that onQueryTextChange restarts.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // With no filter the selection stays empty and no arguments are bound.
        String selection = "";
        String[] selectionArgs = null;
        if (filterText != null) {
            // The filter is bound as an argument between two wildcards, so text such as SMS
            // matches every permission name containing it.
            selection = "permission LIKE '%' || ? || '%'";
            selectionArgs = new String[]{filterText};
        }
        Loader loader = new GrantedPermsLoader(
                this,
                getActivity(),
                "grantedpermission",
                new String[]{"_id", "permission", "perms_group", "label", "COUNT(*)"},
                selection,
                selectionArgs,
                "permission",
                "perms_group is null asc, perms_group asc");
        // forceLoad starts the query as soon as the loader is created.
        loader.forceLoad();
        return loader;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.search, menu);
        MenuItem item = menu
                .findItem(R.id.search_menu_search_view);
        searchView = (SearchView) MenuItemCompat.getActionView(item);
        searchView.setSubmitButtonEnabled(false);
        // An empty query shows the hint instead of restoring text.
        if (!queryText.equals("")) {
            searchView.setQuery(queryText, false);
        } else {
            String queryHint = getResources().getString(
                    R.string.search_menu_query_hint_text);
            searchView.setQueryHint(queryHint);
        }
        searchView.setOnQueryTextListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.granted_perm_fragment,
                container, false);
        return root;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // The row's cursor gives the permission name and label passed as extras to the app list.
        Cursor cursor = (Cursor) l.getItemAtPosition(position);
        String perms = cursor
                .getString(cursor
                        .getColumnIndexOrThrow("permission"));
        String disp = cursor.getString(cursor
                .getColumnIndexOrThrow("label"));

        Intent intent = new Intent(getActivity(), AppOfGrantedPermsListActivity.class);
        intent.putExtra("permission", perms);
        intent.putExtra("label", disp);
        startActivity(intent);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        onCursorLoaded(loader, (Cursor) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        Log.d("kueri", "onQueryTextChange:newText" + newText);
        // Empty text becomes null so the next load has no selection.
        filterText = TextUtils.isEmpty(newText) ? null : newText;
        queryText = newText;
        // Restarting id 0 drops the old loader and calls onCreateLoader with the new filter.
        getLoaderManager().restartLoader(0, null, this);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to the SearchView's default handling; only text changes
        // drive the filter.
        return false;
    }
}
