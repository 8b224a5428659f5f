package jp.co.alneto.android.spychecker.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * hotappinfosコンテンツのURIを定義する。
 * 
 */
public final class HotAppInfosContract implements BaseColumns {

	/** The content URI for this table. */
	public static final Uri CONTENT_URI = Uri.parse("content://jp.co.alneto.android.spychecker.provider.spycheckercontentprovider/hotappinfos");

}
