/*
 * Builds the permission summary shown on an app's detail tab. initViews creates an
 * AppSecurityPermissions for the package in the inherited apkInfo. When it reports permissions,
 * initViews adds the view from createSummaryView; otherwise it reveals a no-permission view.
 * createSummaryView inflates the summary layout, stores its sections, drawables and inflater in
 * fields, hands the loaded permission list back to securityPerms, then calls updateSections.
 * updateSections picks which sections to fill from securityPerms.getCurrentState, and
 * fillPermissionList adds one row per group from the dangerous or normal map, each row built by
 * createPermissionItem.
 */
package jp.co.alneto.android.spychecker.activity;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.co.alneto.android.spychecker.R;
import jp.co.alneto.android.spychecker.base.DetailFragmentBase;
import jp.co.alneto.android.spychecker.tools.AppSecurityPermissions;

/**
 * 詳細タブ
 *
 */
public class ApkDetailFragmentActivity extends
        DetailFragmentBase {
    /**
     * パーミッションリストとパーミッショングループを表示
     *
     */
    public static class ExpandableListFragment extends
            DetailFragmentBase.DetailFragment {
        /**
         * Created in initViews only when apkInfo and its packageName are non-null; every other
         * method here reads it, so none of them may run before that.
         */
        private AppSecurityPermissions securityPerms;
        private LinearLayout summaryView;
        private String groupName;
        private Drawable keyDrawable;
        private Drawable dotDrawable;
        private LayoutInflater inflater;
        /**
         * Starts false and is flipped in state 3 of updateSections before it is tested, so the
         * first pass shows the non-dangerous list.
         */
        private boolean groupsExpanded;
        private LinearLayout nonDangerousList;
        private LinearLayout dangerousList;
        private LinearLayout dangerousSection;
        private LinearLayout nonDangerousSection;
        private List permsList;
        private String defaultGroupName = "DefaultGrp";

        // パーミッションリストを表示
        private View createPermissionItem(
                CharSequence group, String perms,
                boolean dangerous) {
            // Uses the inflater field set in createSummaryView, and inflates with no parent so the
            // caller attaches the row.
            View permView = inflater.inflate(
                    R.layout.app_permission_item, null);
            // Dangerous rows get the key icon, the rest the dot icon.
            Drawable d = dotDrawable;
            if (dangerous) {
                d = keyDrawable;
            }
            TextView permGroupTextView = (TextView) permView
                    .findViewById(R.id.permission_group);
            TextView permissionList = (TextView) permView
                    .findViewById(R.id.permission_list);
            View v = permView
                    .findViewById(R.id.permission_divider);
            Resources res = getResources();
            // Dangerous rows tint the group label, permission text and divider with the app's
            // dangerous color; others use the platform's dark primary and secondary text colors.
            if (dangerous) {
                permGroupTextView.setTextColor(res
                        .getColor(R.color.perms_dangerous_label_color));
                permissionList.setTextColor(res
                        .getColor(R.color.perms_dangerous_label_color));
                v.setBackgroundColor(res
                        .getColor(R.color.perms_dangerous_label_color));
            } else {
                permGroupTextView.setTextColor(res
                        .getColor(android.R.color.primary_text_dark));
                permissionList.setTextColor(res
                        .getColor(android.R.color.secondary_text_dark));
                v.setBackgroundColor(res
                        .getColor(android.R.color.secondary_text_dark));
            }
            ImageView permImage = (ImageView) permView
                    .findViewById(R.id.perm_icon);
            permImage.setImageDrawable(d);
            // A null group label shows the no_group string; the permission text is set the same
            // way in both branches.
            if (group != null) {
                permGroupTextView.setText(group);
                permissionList.setText(perms);
            } else {
                permGroupTextView.setText(getString(R.string.no_group));
                permissionList.setText(perms);
            }
            return permView;
        }

        // パーミッションリストを表示
        private void fillPermissionList(boolean dangerous) {
            Map permMap = securityPerms.getDangerousMap();
            Map nonDangerousMap = securityPerms
                    .getNormalMap();
            // Both maps are fetched, then the flag selects which one is shown and which list
            // receives the rows.
            Map displayMap = permMap;
            if (!dangerous) {
                displayMap = nonDangerousMap;
            }
            LinearLayout permListView;
            if (dangerous) {
                permListView = dangerousList;
            } else {
                permListView = nonDangerousList;
            }
            // Clearing first keeps a repeated call from adding the same rows twice.
            permListView.removeAllViews();
            // Each key is a group id that getGroupLabel turns into a label; its value is cast to
            // String and shown as that group's permission text. Rows follow the map's own
            // iteration order.
            for (Iterator i = displayMap.keySet().iterator(); i.hasNext();) {
                String group = (String) i.next();
                CharSequence grpName = securityPerms
                        .getGroupLabel(group);
                String str = (String) displayMap.get(group);
                permListView.addView(createPermissionItem(grpName, str,
                        dangerous));
            }
        }

        // パーミッションを取得
        private List loadPermsList() {
            return securityPerms.getPermsList();
        }

        // パーミッションリストのUIをアップデート
        private void updateSections() {
            // State 1 fills only the dangerous list, 2 only the normal list, 3 the dangerous list
            // plus the toggled normal list; any other value fills nothing and leaves both sections
            // as inflated.
            switch (securityPerms.getCurrentState()) {
                // 特別なパーミッションのみ表示
                case 1:
                    fillPermissionList(true);
                    nonDangerousSection.setVisibility(View.GONE);
                    break;
                // 一般的なパーミッションのみ表示
                case 2:
                    fillPermissionList(false);
                    dangerousSection.setVisibility(View.GONE);
                    break;
                // すべてのパーミッションを表示
                case 3:
                    fillPermissionList(true);
                    groupsExpanded = !groupsExpanded;
                    // 一般的なパーミッションの表示 非表示
                    if (groupsExpanded) {
                        fillPermissionList(false);
                        nonDangerousSection.setVisibility(View.VISIBLE);
                    } else {
                        // Hides only the list inside the non-dangerous section, not the section
                        // itself.
                        nonDangerousList.setVisibility(View.GONE);
                    }
                    break;
            }
        }

        public View createSummaryView() {
            // Sets the inflater used later by createPermissionItem, so this must run before
            // updateSections.
            inflater = (LayoutInflater) getActivity()
                    .getSystemService(
                            Context.LAYOUT_INFLATER_SERVICE);
            summaryView = (LinearLayout) inflater.inflate(
                    R.layout.app_perms_summary, null);
            dangerousSection = (LinearLayout) summaryView
                    .findViewById(R.id.dangerous_section);
            dangerousList = (LinearLayout) dangerousSection
                    .findViewById(R.id.dangerous_perms_list);
            nonDangerousSection = (LinearLayout) summaryView
                    .findViewById(R.id.nondangerous_section);
            nonDangerousList = (LinearLayout) nonDangerousSection
                    .findViewById(R.id.non_dangerous_perms_list);
            groupName = getString(R.string.default_permission_group);
            dotDrawable = getResources()
                    .getDrawable(R.drawable.ic_text_dot);
            keyDrawable = getResources()
                    .getDrawable(R.drawable.ic_bullet_key_permission);
            // パーミッションリストを読み込む
            permsList = loadPermsList();
            // Runs before updateSections, which reads the dangerous and normal maps through
            // fillPermissionList.
            securityPerms.setPermissions(defaultGroupName, groupName,
                    permsList);
            // パーミッションリストを表示
            updateSections();
            return summaryView;
        }

        @Override
        protected void initViews(View view) {
            LinearLayout permSectionView = (LinearLayout) view
                    .findViewById(R.id.perms_read_section);

            // With no apkInfo or package name neither the summary nor the no-permission view is
            // shown.
            if (apkInfo != null && apkInfo.packageName != null) {
                securityPerms = new AppSecurityPermissions(getActivity(),
                        apkInfo.packageName);

                // A positive count adds the summary and zero reveals the no-permission view; a
                // negative count would show neither.
                if (securityPerms.getPermissionCount() > 0) {
                    // パーミッションをもつ場合
                    LinearLayout permListView = (LinearLayout) permSectionView
                            .findViewById(R.id.security_settings_list);
                    permListView.addView(createSummaryView());
                } else if (securityPerms.getPermissionCount() == 0) {
                    // パーミッションを持たない場合
                    LinearLayout noPermView = (LinearLayout) permSectionView
                            .findViewById(R.id.no_permission);
                    noPermView.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater,
                                 ViewGroup container, Bundle savedInstanceState) {
            // Inflated without attaching to the container, as a fragment view must be, then filled
            // by initViews.
            View view = inflater.inflate(
                    R.layout.apk_detail_activity, container, false);
            initViews(view);
            return view;
        }
    }
}
