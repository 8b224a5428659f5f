/*
 * Reports whether a package name appears in the comma-separated exclusion preference. A null
 * preference gives false, and entries are matched exactly, so "a, b" does not match "b".
 */
package jp.co.alneto.android.spychecker.util;

import android.content.Context;

import jp.co.alneto.android.spychecker.preferences.PreferenceHelper;

public class ExcludeListChecker {
	public static boolean isExcluded(final Context context, final String packageName) {

		String excludePackageList = PreferenceHelper.getExcludePackageList(context);

		if (excludePackageList != null) {
			String[] excludePackages = excludePackageList.split(",");

			for (String excludePackage : excludePackages) {
				if (excludePackage.equals(packageName)) {
					return true;
				}
			}
		}

		return false;
	}
}
