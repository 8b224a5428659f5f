/*
 * Shows an installed app's risk analysis as an expandable list, with one group per risk category
 * and one child row per finding in that category. ExpandableListFragment reads the inherited
 * apkInfo, tests each category flag in apkInfo.riskFlags through AppRiskReport, and asks the
 * PackageManager which permissions the package holds. buildReasonGroups fills two parallel lists
 * that createAdapter hands to an ExpandableAdapter. onCreate stores the inflater, and onCreateView
 * later runs initViews with it, which wires up the list, footer and adapter. The group indicator
 * is placed from the screen width and is placed again on each configuration change.
 */
package jp.co.alneto.android.spychecker.activity;

import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.alneto.android.spychecker.R;
import jp.co.alneto.android.spychecker.base.DetailFragmentBase;
import jp.co.alneto.android.spychecker.provider.AppRiskReport;

/**
 * Holds the analysis tab's fragment; its own behaviour is all inherited from DetailFragmentBase.
 */
public class ApkAnalysisFragmentActivity extends DetailFragmentBase {
    /**
     * Builds the list data freshly on each initViews call from the permissions the analysed
     * package holds when it runs, so the rows reflect the current grant state rather than saved
     * data.
     */
    public static class ExpandableListFragment extends DetailFragmentBase.DetailFragment {
        /**
         * Group headers, one map per shown category, each holding only the key "group"; entry i
         * always belongs with children.get(i), because both lists gain an entry inside the same
         * flag branch.
         */
        private ArrayList<HashMap<String, String>> groups;
        /**
         * Child rows per group, in the same order as groups; an inner list may be empty when a
         * category flag is set but none of its permission checks pass.
         */
        private ArrayList<ArrayList<HashMap<String, String>>> children;
        /**
         * Assigned in initViews; updateIndicatorBounds dereferences it, so it must not run before
         * initViews has set this field.
         */
        private ExpandableListView listView;
        /**
         * Taken in onCreate and used by initViews to inflate the summary footer, so onCreate has
         * to run before initViews.
         */
        private LayoutInflater inflater;

        /**
         * Converts dp to pixels and rounds to the nearest pixel by adding 0.5 before truncating:
         * 35dp at density 1.5 gives 52.5 + 0.5 = 53.0, which becomes 53; at density 2.0 it gives
         * 70.5, which becomes 70.
         */
        private int dpToPx(float value) {
            float density = getResources().getDisplayMetrics().density;
            return (int) ((value * density) + 0.5f);
        }

        /**
         * Each child row carries its group's title under "group" and its own explanation under
         * "child", so a row can be rendered without looking up its parent header.
         */
        private HashMap<String, String> createItem(String group, String child) {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("group", group);
            hashMap.put("child", child);

            return hashMap;
        }

        /**
         * Places the expand/collapse indicator at the right edge of the screen rather than the
         * default left. For example, width 1080px at density 3 gives left = 1080 - 105 = 975 and
         * right = 1080 - 15 = 1065, so the indicator is 90px wide with a 15px right margin.
         */
        private void updateIndicatorBounds() {
            int width = getResources().getDisplayMetrics().widthPixels;
            int leftPadding = width - dpToPx(35f);
            int rightPadding = width - dpToPx(5f);

            // Below API 18 the absolute setter is used; from API 18 onward the relative setter is
            // called through a helper, so the newer call stays out of the code path older devices
            // run.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
                listView.setIndicatorBounds(leftPadding, rightPadding);
            else
                applyIndicatorBounds(leftPadding, rightPadding);
        }

        /**
         * setIndicatorBoundsRelative exists only from API 18, so the lint warning is suppressed
         * here and the version check in updateIndicatorBounds keeps older devices away from this
         * call.
         */
        @SuppressLint("NewApi")
        private void applyIndicatorBounds(int left, int right) {
            listView.setIndicatorBoundsRelative(left, right);
        }

        /**
         * Rebuilds groups and children first, so the adapter always gets lists made from the
         * current permission state.
         */
        private ExpandableAdapter createAdapter() {
            buildReasonGroups();

            // Returns null if either list is missing; callers that use the result directly must
            // allow for that.
            if (groups == null || children == null)
                return null;

            return new ExpandableAdapter(getActivity(), groups, children);
        }

        /**
         * Tests each risk category in a fixed order: friend, input, personal, monitoring, call,
         * SMS, admin, debug, falsification, control. That order becomes the order of the groups. A
         * category appears only if its flag is set in apkInfo.riskFlags, and its child list always
         * holds only the findings for permissions granted to apkInfo.packageName.
         */
        private void buildReasonGroups() {
            // Titles are read once up front so that each group header and the "group" value of
            // each of its children use the same string.
            String friend = getString(R.string.reason_read_friend);
            String input = getString(R.string.reason_input);
            String personal = getString(R.string.reason_read_personal);
            String monitoring = getString(R.string.reason_monitoring);
            String callphone = getString(R.string.reason_callphone);
            String sms = getString(R.string.reason_sms);
            String admin = getString(R.string.reason_admin);
            String debug = getString(R.string.reason_debug);
            String falsification = getString(R.string.reason_falsification);
            String control = getString(R.string.reason_control);
            HashMap<String, String> reason;
            ArrayList<HashMap<String, String>> childArray;

            // New lists replace any from an earlier call, so repeated builds do not stack up
            // duplicate groups.
            groups = new ArrayList<>();
            children = new ArrayList<>();

            // checkPermission returns PERMISSION_GRANTED only if the named package holds that
            // permission; every finding below compares against that constant.
            PackageManager pm = getActivity().getPackageManager();

            // Adds the friend group whenever its flag is set, even if none of the permissions
            // below is granted, in which case the group has no children.
            if (AppRiskReport.isFriendFlag(apkInfo.riskFlags)) {
                reason = new HashMap<>();
                reason.put("group", friend);
                groups.add(reason);

                childArray = new ArrayList<>();
                // READ_SOCIAL_STREAM is checked only inside the READ_CONTACTS branch, so a package
                // holding it without READ_CONTACTS adds no social-stream row here.
                if (pm.checkPermission("android.permission.READ_CONTACTS", apkInfo.packageName) == PackageManager.PERMISSION_GRANTED) {
                    childArray.add(createItem(friend, getString(R.string.reason_read_contacts_friend)));
                    if (pm.checkPermission("android.permission.READ_SOCIAL_STREAM", apkInfo.packageName) == PackageManager.PERMISSION_GRANTED)
                        childArray.add(createItem(friend, getString(R.string.reason_read_social_stream)));
                }
                if (pm.checkPermission("android.permission.READ_CALENDAR", apkInfo.packageName) == PackageManager.PERMISSION_GRANTED)
                    childArray.add(createItem(friend, getString(R.string.reason_friend_read_calendar)));
                if (pm.checkPermission("android.permission.READ_CALL_LOG", apkInfo.packageName) == PackageManager.PERMISSION_GRANTED)
                    childArray.add(createItem(friend, getString(R.string.reason_read_call_log)));
                // CHANGE_WIFI_MULTICAST_STATE is also tested in the control group with different
                // text, so one grant can produce a row in both groups.
                if (pm.checkPermission("android.permission.CHANGE_WIFI_MULTICAST_STATE", apkInfo.packageName) == PackageManager.PERMISSION_GRANTED)
                    childArray.add(createItem(friend, getString(R.string.reason_change_wifi_multi_state)));

                children.add(childArray);
            }

            // The input-method, call, SMS and admin groups each add one fixed child with no
            // permission check, so their child count is always 1.
            if (AppRiskReport.isInputMethodFlag(apkInfo.riskFlags)) {
                reason = new HashMap<>();
                reason.put("group", input);
                groups.add(reason);

                childArray = new ArrayList<>();
                childArray.add(createItem(input, getString(R.string.reason_input_detail)));

                children.add(childArray);
            }

            // Several permissions here, such as READ_CONTACTS, READ_CALENDAR and READ_CALL_LOG,
            // are also tested in other groups; a single grant can appear under more than one
            // category.
            if (AppRiskReport.isPersonalFlag(apkInfo.riskFlags)) {
                reason = new HashMap<>();
                reason.put("group", personal);
                groups.add(reason);

                childArray = new ArrayList<>();
                if (pm.checkPermission("android.permission.READ_PHONE_STATE", apkInfo.packageName) == PackageManager.PERMISSION_GRANTED)
                    childArray.add(createItem(personal, getString(R.string.reason_read_phone_state)));
                // Same nesting as in the friend group: the social-stream row depends on
                // READ_CONTACTS being granted first.
                if (pm.checkPermission("android.permission.READ_CONTACTS", apkInfo.packageName) == PackageManager.PERMISSION_GRANTED) {
                    childArray.add(createItem(personal, getString(R.string.reason_read_contacts)));
                    if (pm.checkPermission("android.permission.READ_SOCIAL_STREAM", apkInfo.packageName) == PackageManager.PERMISSION_GRANTED)
                        childArray.add(createItem(personal, getString(R.string.reason_read_social_stream)));
                }
                if (pm.checkPermission("android.permission.READ_PROFILE", apkInfo.packageName) == PackageManager.PERMISSION_GRANTED)
                    childArray.add(createItem(personal, getString(R.string.reason_read_profile)));
                if (pm.checkPermission("android.permission.GET_ACCOUNTS", apkInfo.packageName) == PackageManager.PERMISSION_GRANTED)
                    childArray.add(createItem(personal, getString(R.string.reason_accounts)));
                if (pm.checkPermission("android.permission.USE_CREDENTIALS", apkInfo.packageName) == PackageManager.PERMISSION_GRANTED)
                    childArray.add(createItem(personal, getString(R.string.reason_use_credentials)));
                // Any one of the four SMS, MMS and WAP-push permissions adds a single row; the ||
                // short-circuits at the first grant, so holding all four still gives one entry.
                if (pm.checkPermission("android.permission.READ_SMS", apkInfo.packageName) == PackageManager.PERMISSION_GRANTED
                        || pm.checkPermission("android.permission.RECEIVE_SMS", apkInfo.packageName) == PackageManager.PERMISSION_GRANTED
                        || pm.checkPermission("android.permission.RECEIVE_MMS", apkInfo.packageName) == PackageManager.PERMISSION_GRANTED
                        || pm.checkPermission("android.permission.RECEIVE_WAP_PUSH", apkInfo.packageName) == PackageManager.PERMISSION_GRANTED) {
                    childArray.add(createItem(personal, getString(R.string.reason_read_sms)));
                }
                if (pm.checkPermission("android.permission.READ_CALENDAR", apkInfo.packageName) == PackageManager.PERMISSION_GRANTED)
                    childArray.add(createItem(personal, getString(R.string.reason_read_calendar)));
                if (pm.checkPermission("android.permission.READ_LOGS", apkInfo.packageName) == PackageManager.PERMISSION_GRANTED)
                    childArray.add(createItem(personal, getString(R.string.reason_read_logs)));
                if (pm.checkPermission("android.permission.READ_USER_DICTIONARY", apkInfo.packageName) == PackageManager.PERMISSION_GRANTED)
                    childArray.add(createItem(personal, getString(R.string.reason_read_user_dictionary)));
                if (pm.checkPermission("android.permission.READ_CALL_LOG", apkInfo.packageName) == PackageManager.PERMISSION_GRANTED)
                    childArray.add(createItem(personal, getString(R.string.reason_read_call_log)));
                if (pm.checkPermission("android.permission.READ_EXTERNAL_STORAGE", apkInfo.packageName) == PackageManager.PERMISSION_GRANTED)
                    childArray.add(createItem(personal, getString(R.string.reason_read_external_strage)));
                // VPN use is decided by AppRiskReport rather than by a permission check.
                if (AppRiskReport.isVpnPackage(getActivity(), apkInfo.packageName))
                    childArray.add(createItem(personal, getString(R.string.reason_vpn_service)));
                // Permissions outside the android.permission namespace are checked by their full
                // names as well; checkPermission only reports whether the package holds the named
                // string.
                if (pm.checkPermission("com.google.android.email.permission.READ_ATTACHMENT", apkInfo.packageName) == PackageManager.PERMISSION_GRANTED)
                    childArray.add(createItem(personal, getString(R.string.reason_read_attachment)));
                if (pm.checkPermission("com.android.launcher3.permission.READ_SETTINGS", apkInfo.packageName) == PackageManager.PERMISSION_GRANTED)
                    childArray.add(createItem(personal, getString(R.string.reason_read_settings)));

                children.add(childArray);
            }

            // Groups location, camera, audio, task, message, log, calendar, bookmark, Wi-Fi and
            // call-log access under one monitoring heading.
            if (AppRiskReport.isMonitoringFlag(apkInfo.riskFlags)) {
                reason = new HashMap<>();
                reason.put("group", monitoring);
                groups.add(reason);

                childArray = new ArrayList<>();
                if (pm.checkPermission("android.permission.ACCESS_FINE_LOCATION", apkInfo.packageName) == PackageManager.PERMISSION_GRANTED)
                    childArray.add(createItem(monitoring, getString(R.string.reason_fine_location)));
                if (pm.checkPermission("android.permission.ACCESS_COARSE_LOCATION", apkInfo.packageName) == PackageManager.PERMISSION_GRANTED)
                    childArray.add(createItem(monitoring, getString(R.string.reason_coarse_location)));
                if (pm.checkPermission("android.permission.CAMERA", apkInfo.packageName) == PackageManager.PERMISSION_GRANTED)
                    childArray.add(createItem(monitoring, getString(R.string.reason_camera)));
                // The call-recording row needs both RECORD_AUDIO and PROCESS_OUTGOING_CALLS;
                // PROCESS_OUTGOING_CALLS alone adds nothing.
                if (pm.checkPermission("android.permission.RECORD_AUDIO", apkInfo.packageName) == PackageManager.PERMISSION_GRANTED) {
                    childArray.add(createItem(monitoring, getString(R.string.reason_record_audio)));
                    if (pm.checkPermission("android.permission.PROCESS_OUTGOING_CALLS", apkInfo.packageName) == PackageManager.PERMISSION_GRANTED)
                        childArray.add(createItem(monitoring, getString(R.string.reason_record_call)));
                }
                if (pm.checkPermission("android.permission.GET_TASKS", apkInfo.packageName) == PackageManager.PERMISSION_GRANTED)
                    childArray.add(createItem(monitoring, getString(R.string.reason_get_tasks)));
                // Same four-way SMS test as the personal group, but with the monitoring wording,
                // so a package with RECEIVE_SMS gets a row in both groups.
                if (pm.checkPermission("android.permission.READ_SMS", apkInfo.packageName) == PackageManager.PERMISSION_GRANTED
                        || pm.checkPermission("android.permission.RECEIVE_SMS", apkInfo.packageName) == PackageManager.PERMISSION_GRANTED
                        || pm.checkPermission("android.permission.RECEIVE_MMS", apkInfo.packageName) == PackageManager.PERMISSION_GRANTED
                        || pm.checkPermission("android.permission.RECEIVE_WAP_PUSH", apkInfo.packageName) == PackageManager.PERMISSION_GRANTED) {
                    childArray.add(createItem(monitoring, getString(R.string.reason_read_sms_monitor)));
                }
                if (pm.checkPermission("android.permission.READ_LOGS", apkInfo.packageName) == PackageManager.PERMISSION_GRANTED)
                    childArray.add(createItem(monitoring, getString(R.string.reason_read_logs_monitor)));
                if (pm.checkPermission("android.permission.READ_CALENDAR", apkInfo.packageName) == PackageManager.PERMISSION_GRANTED)
                    childArray.add(createItem(monitoring, getString(R.string.reason_read_calendar_monitor)));
                if (pm.checkPermission("com.android.browser.permission.READ_HISTORY_BOOKMARKS", apkInfo.packageName) == PackageManager.PERMISSION_GRANTED)
                    childArray.add(createItem(monitoring, getString(R.string.reason_read_bookmark)));
                if (pm.checkPermission("android.permission.ACCESS_WIFI_STATE", apkInfo.packageName) == PackageManager.PERMISSION_GRANTED)
                    childArray.add(createItem(monitoring, getString(R.string.reason_wifi)));
                if (pm.checkPermission("android.permission.READ_CALL_LOG", apkInfo.packageName) == PackageManager.PERMISSION_GRANTED)
                    childArray.add(createItem(monitoring, getString(R.string.reason_read_call_log)));

                children.add(childArray);
            }

            // Call-phone group with one fixed detail row, shown whenever the call flag is set.
            if (AppRiskReport.isCallFlag(apkInfo.riskFlags)) {
                reason = new HashMap<>();
                reason.put("group", callphone);
                groups.add(reason);

                childArray = new ArrayList<>();
                childArray.add(createItem(callphone, getString(R.string.reason_callphone_detail)));

                children.add(childArray);
            }

            // SMS-sending group with one fixed detail row, shown whenever the SMS flag is set.
            if (AppRiskReport.isSmsFlag(apkInfo.riskFlags)) {
                reason = new HashMap<>();
                reason.put("group", sms);
                groups.add(reason);

                childArray = new ArrayList<>();
                childArray.add(createItem(sms, getString(R.string.reason_sms_detail)));

                children.add(childArray);
            }

            // Device-admin group with one fixed detail row, shown whenever the admin flag is set.
            if (AppRiskReport.isAdminFlag(apkInfo.riskFlags)) {
                reason = new HashMap<>();
                reason.put("group", admin);
                groups.add(reason);

                childArray = new ArrayList<>();
                childArray.add(createItem(admin, getString(R.string.reason_admin_detail)));

                children.add(childArray);
            }

            // Combines two package-level checks through AppRiskReport with a series of
            // system-level permission checks.
            if (AppRiskReport.isDebugFlag(apkInfo.riskFlags)) {
                reason = new HashMap<>();
                reason.put("group", debug);
                groups.add(reason);

                childArray = new ArrayList<>();
                // Signing and the debuggable flag are read through AppRiskReport, not through
                // permissions.
                if (AppRiskReport.isDebugSigned(getActivity(), apkInfo.packageName))
                    childArray.add(createItem(debug, getString(R.string.reason_debug_sign)));
                if (AppRiskReport.isDebuggable(getActivity(), apkInfo.packageName))
                    childArray.add(createItem(debug, getString(R.string.reason_debug_flag)));
                if (pm.checkPermission("android.permission.SET_DEBUG_APP", apkInfo.packageName) == PackageManager.PERMISSION_GRANTED)
                    childArray.add(createItem(debug, getString(R.string.reason_set_debug_app)));
                if (pm.checkPermission("android.permission.SET_ALWAYS_FINISH", apkInfo.packageName) == PackageManager.PERMISSION_GRANTED)
                    childArray.add(createItem(debug, getString(R.string.reason_set_always_finish)));
                if (pm.checkPermission("android.permission.SET_PROCESS_LIMIT", apkInfo.packageName) == PackageManager.PERMISSION_GRANTED)
                    childArray.add(createItem(debug, getString(R.string.reason_set_process_limit)));
                if (pm.checkPermission("android.permission.SIGNAL_PERSISTENT_PROCESSES", apkInfo.packageName) == PackageManager.PERMISSION_GRANTED)
                    childArray.add(createItem(debug, getString(R.string.reason_signal_persistent_processes)));
                if (pm.checkPermission("android.permission.CHANGE_CONFIGURATION", apkInfo.packageName) == PackageManager.PERMISSION_GRANTED)
                    childArray.add(createItem(debug, getString(R.string.reason_change_config)));
                if (pm.checkPermission("android.permission.DUMP", apkInfo.packageName) == PackageManager.PERMISSION_GRANTED)
                    childArray.add(createItem(debug, getString(R.string.reason_dump)));
                if (pm.checkPermission("android.permission.WRITE_SECURE_SETTINGS", apkInfo.packageName) == PackageManager.PERMISSION_GRANTED)
                    childArray.add(createItem(debug, getString(R.string.reason_write_secure_settings)));

                children.add(childArray);
            }

            // Lists write or modify abilities over data and device state, mirroring many of the
            // read checks above.
            if (AppRiskReport.isFalsificationFlag(apkInfo.riskFlags)) {
                reason = new HashMap<>();
                reason.put("group", falsification);
                groups.add(reason);

                childArray = new ArrayList<>();
                if (pm.checkPermission("android.permission.MOUNT_FORMAT_FILESYSTEMS", apkInfo.packageName) == PackageManager.PERMISSION_GRANTED)
                    childArray.add(createItem(falsification, getString(R.string.reason_mount_format)));
                // WRITE_SOCIAL_STREAM is reported only when WRITE_CONTACTS is also granted,
                // because it is checked inside that branch.
                if (pm.checkPermission("android.permission.WRITE_CONTACTS", apkInfo.packageName) == PackageManager.PERMISSION_GRANTED) {
                    childArray.add(createItem(falsification, getString(R.string.reason_write_contacts)));
                    if (pm.checkPermission("android.permission.WRITE_SOCIAL_STREAM", apkInfo.packageName) == PackageManager.PERMISSION_GRANTED)
                        childArray.add(createItem(falsification, getString(R.string.reason_write_social_stream)));
                }
                if (pm.checkPermission("android.permission.WRITE_PROFILE", apkInfo.packageName) == PackageManager.PERMISSION_GRANTED)
                    childArray.add(createItem(falsification, getString(R.string.reason_write_profile)));
                if (pm.checkPermission("android.permission.WRITE_EXTERNAL_STORAGE", apkInfo.packageName) == PackageManager.PERMISSION_GRANTED)
                    childArray.add(createItem(falsification, getString(R.string.reason_write_external_storage)));
                if (pm.checkPermission("android.permission.WRITE_SMS", apkInfo.packageName) == PackageManager.PERMISSION_GRANTED)
                    childArray.add(createItem(falsification, getString(R.string.reason_write_sms)));
                if (pm.checkPermission("android.permission.WRITE_CALENDAR", apkInfo.packageName) == PackageManager.PERMISSION_GRANTED)
                    childArray.add(createItem(falsification, getString(R.string.reason_write_calendar)));
                if (pm.checkPermission("android.permission.WRITE_USER_DICTIONARY", apkInfo.packageName) == PackageManager.PERMISSION_GRANTED)
                    childArray.add(createItem(falsification, getString(R.string.reason_write_dictionary)));
                if (pm.checkPermission("com.android.browser.permission.WRITE_HISTORY_BOOKMARKS", apkInfo.packageName) == PackageManager.PERMISSION_GRANTED)
                    childArray.add(createItem(falsification, getString(R.string.reason_write_bookmarks)));
                if (pm.checkPermission("android.permission.WRITE_CALL_LOG", apkInfo.packageName) == PackageManager.PERMISSION_GRANTED)
                    childArray.add(createItem(falsification, getString(R.string.reason_write_call_log)));
                // Unlike the personal group, this row needs USE_CREDENTIALS and INTERNET together;
                // USE_CREDENTIALS alone is listed only under personal.
                if (pm.checkPermission("android.permission.USE_CREDENTIALS", apkInfo.packageName) == PackageManager.PERMISSION_GRANTED
                        && pm.checkPermission("android.permission.INTERNET", apkInfo.packageName) == PackageManager.PERMISSION_GRANTED) {
                    childArray.add(createItem(falsification, getString(R.string.reason_use_credentials)));
                }
                // Tests three of the four SMS permissions used earlier, leaving out READ_SMS, and
                // reuses the reason_read_sms text under the falsification heading.
                if (pm.checkPermission("android.permission.RECEIVE_SMS", apkInfo.packageName) == PackageManager.PERMISSION_GRANTED
                        || pm.checkPermission("android.permission.RECEIVE_MMS", apkInfo.packageName) == PackageManager.PERMISSION_GRANTED
                        || pm.checkPermission("android.permission.RECEIVE_WAP_PUSH", apkInfo.packageName) == PackageManager.PERMISSION_GRANTED) {
                    childArray.add(createItem(falsification, getString(R.string.reason_read_sms)));
                }
                // The launcher and launcher3 shortcut permissions are tested separately, so a
                // package holding both install permissions gets two rows.
                if (pm.checkPermission("com.android.launcher.permission.INSTALL_SHORTCUT", apkInfo.packageName) == PackageManager.PERMISSION_GRANTED)
                    childArray.add(createItem(falsification, getString(R.string.reason_install_shortcut)));
                if (pm.checkPermission("com.android.launcher.permission.UNINSTALL_SHORTCUT", apkInfo.packageName) == PackageManager.PERMISSION_GRANTED)
                    childArray.add(createItem(falsification, getString(R.string.reason_uninstall_shortcut)));
                if (pm.checkPermission("com.android.launcher3.permission.INSTALL_SHORTCUT", apkInfo.packageName) == PackageManager.PERMISSION_GRANTED)
                    childArray.add(createItem(falsification, getString(R.string.reason_launcher3_install_shortcut)));
                if (pm.checkPermission("com.android.launcher3.permission.UNINSTALL_SHORTCUT", apkInfo.packageName) == PackageManager.PERMISSION_GRANTED)
                    childArray.add(createItem(falsification, getString(R.string.reason_launcher3_uninstall_shortcut)));
                if (pm.checkPermission("com.android.launcher3.permission.WRITE_SETTINGS", apkInfo.packageName) == PackageManager.PERMISSION_GRANTED)
                    childArray.add(createItem(falsification, getString(R.string.reason_launcher3_write_settings)));

                children.add(childArray);
            }

            // Lists settings, network, process, overlay, keyguard and wake-lock control
            // permissions; each granted one adds its own row.
            if (AppRiskReport.isControlFlag(apkInfo.riskFlags)) {
                reason = new HashMap<>();
                reason.put("group", control);
                groups.add(reason);

                childArray = new ArrayList<>();
                if (pm.checkPermission("android.permission.CHANGE_WIFI_MULTICAST_STATE", apkInfo.packageName) == PackageManager.PERMISSION_GRANTED)
                    childArray.add(createItem(control, getString(R.string.reason_control_change_wifi_multi_state)));
                if (pm.checkPermission("android.permission.CHANGE_WIFI_STATE", apkInfo.packageName) == PackageManager.PERMISSION_GRANTED)
                    childArray.add(createItem(control, getString(R.string.reason_change_wifi_state)));
                if (pm.checkPermission("android.permission.WRITE_APN_SETTINGS", apkInfo.packageName) == PackageManager.PERMISSION_GRANTED)
                    childArray.add(createItem(control, getString(R.string.reason_write_apn_settings)));
                if (pm.checkPermission("android.permission.WRITE_SETTINGS", apkInfo.packageName) == PackageManager.PERMISSION_GRANTED)
                    childArray.add(createItem(control, getString(R.string.reason_write_settings)));
                if (pm.checkPermission("android.permission.WRITE_SYNC_SETTINGS", apkInfo.packageName) == PackageManager.PERMISSION_GRANTED)
                    childArray.add(createItem(control, getString(R.string.reason_write_sync_settings)));
                if (pm.checkPermission("android.permission.MOUNT_UNMOUNT_FILESYSTEMS", apkInfo.packageName) == PackageManager.PERMISSION_GRANTED)
                    childArray.add(createItem(control, getString(R.string.reason_mount_unmount_filesystems)));
                if (pm.checkPermission("android.permission.KILL_BACKGROUND_PROCESSES", apkInfo.packageName) == PackageManager.PERMISSION_GRANTED)
                    childArray.add(createItem(control, getString(R.string.reason_kill_background)));
                if (pm.checkPermission("android.permission.REORDER_TASKS", apkInfo.packageName) == PackageManager.PERMISSION_GRANTED)
                    childArray.add(createItem(control, getString(R.string.reason_reorder_tasks)));
                if (pm.checkPermission("android.permission.SYSTEM_ALERT_WINDOW", apkInfo.packageName) == PackageManager.PERMISSION_GRANTED)
                    childArray.add(createItem(control, getString(R.string.reason_system_alert_window)));
                if (pm.checkPermission("android.permission.DISABLE_KEYGUARD", apkInfo.packageName) == PackageManager.PERMISSION_GRANTED)
                    childArray.add(createItem(control, getString(R.string.reason_disable_keyguard)));
                if (pm.checkPermission("android.permission.WAKE_LOCK", apkInfo.packageName) == PackageManager.PERMISSION_GRANTED)
                    childArray.add(createItem(control, getString(R.string.reason_wake_lock)));

                children.add(childArray);
            }
        }

        /**
         * Does nothing when no analysed package is loaded, leaving the inflated layout empty.
         */
        @Override
        protected void initViews(View parentView) {
            if (apkInfo == null)
                return;

            // listView must be assigned before updateIndicatorBounds runs on the next lines,
            // because that method dereferences it.
            listView = (ExpandableListView) parentView.findViewById(R.id.result_listview);
            listView.setSelector(R.drawable.list_selector);
            // A null divider removes the lines between rows; the custom selector drawable gives
            // the touch feedback.
            listView.setDivider(null);
            updateIndicatorBounds();

            TextView footer = (TextView) parentView.findViewById(R.id.result_footer);
            // A zero permission count shows the OK summary in the layout's footer TextView;
            // otherwise the inflated ng_summary view is attached to the end of the list instead.
            if (apkInfo.permissionCount == 0) {
                footer.setText(R.string.ok_summary);
            } else {
                LinearLayout summaryLayout = (LinearLayout) inflater.inflate(R.layout.ng_summary, null);
                // Added before setAdapter below; on Android versions before KitKat, addFooterView
                // may only be called before an adapter is set.
                listView.addFooterView(summaryLayout);
                listView.invalidateViews();
            }

            // The adapter is created after the footer is attached and is rebuilt from the current
            // permission grants each time initViews runs.
            ExpandableAdapter adapter = createAdapter();
            listView.setAdapter(adapter);

            // Expands every group so all findings are visible without tapping; this local count
            // shadows the groups field.
            int groups = adapter.getGroupCount();
            for (int i = 0; i < groups; i++)
                listView.expandGroup(i);
        }

        /**
         * A rotation or other configuration change can change widthPixels, so the indicator bounds
         * are computed again from the new width.
         */
        @Override
        public void onConfigurationChanged(Configuration config) {
            super.onConfigurationChanged(config);

            updateIndicatorBounds();
        }

        /**
         * The inflater and layoutResId are assigned before super.onCreate, so anything the base
         * class reads during its onCreate already sees them.
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            inflater = getLayoutInflater(savedInstanceState);
            // Without arguments, layoutResId falls back to 1; with arguments, a missing "layout"
            // key gives getInt's default of 0.
            layoutResId = (getArguments() != null) ? getArguments().getInt("layout") : 1;

            super.onCreate(savedInstanceState);
        }

        /**
         * Always inflates and returns the analysis layout. With no apkInfo it finishes the hosting
         * activity instead of filling the list; otherwise initViews builds the list content.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View parentView = inflater.inflate(R.layout.analysis_expand_listview, container, false);
            if (apkInfo == null)
                getActivity().finish();
            else
                initViews(parentView);

            return parentView;
        }
    }
}
