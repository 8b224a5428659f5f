package jp.co.alneto.android.spychecker.tools;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The permissions one package requests, split into dangerous and normal ones by permission
 * group. A requested permission that no installed package defines is left out.
 */
public class AppSecurityPermissions {
	private final PackageManager packageManager;
	private final List<PermissionInfo> permsList = new ArrayList<PermissionInfo>();
	/** permission group to the labels of its permissions, joined */
	private final Map<String, String> dangerousMap = new TreeMap<String, String>();
	private final Map<String, String> normalMap = new TreeMap<String, String>();
	private String defaultGroupName;
	private String defaultGroupLabel;

	public AppSecurityPermissions(Context context, String packageName) {
		this(context, new ApplicationDataInsertUtil(context).getPackageInfoList(context, packageName,
				PackageManager.GET_PERMISSIONS));
	}

	public AppSecurityPermissions(Context context, PackageInfo packageInfo) {
		packageManager = context.getPackageManager();
		if (packageInfo == null || packageInfo.requestedPermissions == null) {
			return;
		}
		for (String permission : packageInfo.requestedPermissions) {
			try {
				permsList.add(packageManager.getPermissionInfo(permission, 0));
			} catch (PackageManager.NameNotFoundException e) {
				// not defined on this device
			}
		}
	}

	public int getPermissionCount() {
		return permsList.size();
	}

	public List<PermissionInfo> getPermsList() {
		return permsList;
	}

	/**
	 * Sorts perms into the dangerous and normal maps. A permission without a group goes under
	 * defaultGroupName, which getGroupLabel shows as defaultGroupLabel.
	 */
	public void setPermissions(String defaultGroupName, String defaultGroupLabel, List perms) {
		this.defaultGroupName = defaultGroupName;
		this.defaultGroupLabel = defaultGroupLabel;
		dangerousMap.clear();
		normalMap.clear();
		for (Object perm : perms) {
			PermissionInfo info = (PermissionInfo) perm;
			String group = info.group != null ? info.group : defaultGroupName;
			Map<String, String> map = (info.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE)
					== PermissionInfo.PROTECTION_DANGEROUS ? dangerousMap : normalMap;
			String label = info.loadLabel(packageManager).toString();
			String labels = map.get(group);
			map.put(group, labels == null ? label : labels + ", " + label);
		}
	}

	public Map<String, String> getDangerousMap() {
		return dangerousMap;
	}

	public Map<String, String> getNormalMap() {
		return normalMap;
	}

	/**
	 * Returns null for a group that the device does not define.
	 */
	public CharSequence getGroupLabel(String group) {
		if (group.equals(defaultGroupName)) {
			return defaultGroupLabel;
		}
		try {
			return packageManager.getPermissionGroupInfo(group, 0).loadLabel(packageManager);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * 1: only dangerous permissions, 2: only normal ones, 3: both, 0: none.
	 */
	public int getCurrentState() {
		return (dangerousMap.isEmpty() ? 0 : 1) | (normalMap.isEmpty() ? 0 : 2);
	}
}
