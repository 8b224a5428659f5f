/*
 * Builds a detail view for the tapped permission and shows it in a dialog titled with the label.
 * The name and label rows are always filled; the group and description rows are filled only when
 * present.
 */
package jp.co.alneto.android.spychecker.activity;

import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import jp.co.alneto.android.spychecker.R;

/**
 * Shows the tapped permission's name, label, group and description. A row with no value stays
 * hidden.
 */
class PermissionItemClickListener implements AdapterView.OnItemClickListener {
    final PermissionFragmentActivity.PermissionFragment fragment;

    PermissionItemClickListener(final PermissionFragmentActivity.PermissionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row position indexes permsList directly, so the list must show the permissions in
        // permsList order, with no header rows before them.
        PermissionInfo info = fragment.permissions.getPermsList().get(position);
        PackageManager pm = fragment.getActivity().getPackageManager();
        // Inflated with no parent; the dialog's setView attaches it.
        View detail = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.permission_detail, null);
        CharSequence label = info.loadLabel(pm);
        CharSequence description = info.loadDescription(pm);

        fragment.bindPermissionRow(detail, R.id.perm_detail_name,
                fragment.getString(R.string.permission_detail_name), info.name);
        fragment.bindPermissionRow(detail, R.id.perm_detail_label,
                fragment.getString(R.string.permission_detail_label), label);
        // A permission outside any group has a null group, so its group row is left unbound.
        if (info.group != null) {
            fragment.bindPermissionRow(detail, R.id.perm_detail_group,
                    fragment.getString(R.string.permission_detail_group), info.group);
        }
        if (description != null) {
            fragment.bindPermissionRow(detail, R.id.perm_detail_description,
                    fragment.getString(R.string.permission_detail_description), description);
        }

        // The OK button has no listener, so it only closes the dialog.
        new AlertDialog.Builder(fragment.getActivity())
                .setTitle(label)
                .setView(detail)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
