/*
 * A fragment inflates the permission layout and fills a list with the permission names of the
 * package in apkInfo, which comes from DetailFragmentBase. AppSecurityPermissions supplies the
 * PermissionInfo list. An empty text view stands in when the list has no rows, and taps go to
 * PermissionItemClickListener.
 */
package jp.co.alneto.android.spychecker.activity;

import android.content.pm.PermissionInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.alneto.android.spychecker.R;
import jp.co.alneto.android.spychecker.base.DetailFragmentBase;
import jp.co.alneto.android.spychecker.tools.AppSecurityPermissions;

/**
 * Holds the permission tab's fragment; everything else comes from DetailFragmentBase.
 */
public class PermissionFragmentActivity extends DetailFragmentBase {
    public static class PermissionFragment extends DetailFragmentBase.DetailFragment {

        AppSecurityPermissions permissions;

        /**
         * Makes the row with the given id visible and writes the title and value into its two text
         * views.
         */
        final void bindPermissionRow(View view, int viewId, String titleStr, CharSequence valueStr) {
            View v = view.findViewById(viewId);
            v.setVisibility(View.VISIBLE);
            ((TextView) v.findViewById(R.id.textview_title)).setText(titleStr);
            ((TextView) v.findViewById(R.id.textview_value)).setText(valueStr);
        }

        @Override
        protected void initViews(View view) {
            ListView lv = (ListView) view.findViewById(android.R.id.list);
            final ArrayList<String> allPermissions = new ArrayList<String>();
            final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                    R.layout.perms_item, allPermissions);
            // When there is no package to inspect, the list is left with no adapter, empty view or
            // click listener.
            if (apkInfo == null)
                return;
            if (apkInfo.packageName == null) {
                return;
            }

            // アプリケーションパッケージの権限を取得する
            permissions = new AppSecurityPermissions(getActivity(), apkInfo.packageName);
            int permCount = permissions.getPermissionCount();
            // Each pass of the loop reads the size again from getPermsList, not from permCount.
            if (permCount != 0) {
                for (int i = 0; i < permissions.getPermsList().size(); i++) {
                    PermissionInfo pInfo = permissions.getPermsList().get(i);
                    // Adding through the adapter also fills allPermissions, which backs it.
                    adapter.add(pInfo.name);
                }
            }
            lv.setAdapter(adapter);
            TextView emptyView = (TextView) view.findViewById(R.id.empty);
            // The empty view appears whenever the adapter has zero permission names.
            lv.setEmptyView(emptyView);
            lv.setOnItemClickListener(new PermissionItemClickListener(this));
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.perms_detail_activity, container, false);
            // Runs on the new view before it is returned, so initViews looks up views in this view
            // and not in the activity.
            initViews(v);
            return v;
        }
    }
}
