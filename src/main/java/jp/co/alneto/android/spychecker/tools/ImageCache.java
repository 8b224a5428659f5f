package jp.co.alneto.android.spychecker.tools;

import android.graphics.drawable.Drawable;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public class ImageCache {

	/** キャッシュマップ */
	private static HashMap cache = new HashMap();

	/**
	 * イメージを取得します。
	 *
	 * @param packageName
	 * @return
	 */
	public static Drawable getImage(String packageName) {
		SoftReference ref = (SoftReference)cache.get(packageName);
		// Null when the key is absent or its drawable was reclaimed.
		return ((ref != null) ? (Drawable)ref.get() : null);
	}

	/**
	 * キャッシュにイメージを格納します。
	 *
	 * @param packageName
	 * @param drawable
	 */
	public static void setImage(String packageName, Drawable drawable) {
		// The first stored entry is kept until its drawable is reclaimed; then the key is refilled.
		if (getImage(packageName) == null) {
			cache.put(packageName, new SoftReference(drawable));
		}
	}
}
