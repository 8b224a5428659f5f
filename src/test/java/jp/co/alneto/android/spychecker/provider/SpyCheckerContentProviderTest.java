/*
 * Exercises the app's content provider through a ContentResolver for its three tables: apkinfos,
 * hotappinfos and grantedpermission. The first test runs bulk insert, whole-table and single-row
 * queries, updates and deletes. It checks the counts each call returns and how a row id combines
 * with a selection. The second test checks the MIME types for table and row URIs, and how each
 * operation answers a URI the provider does not match.
 */
package jp.co.alneto.android.spychecker.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.alneto.android.spychecker.host.Device;

@RunWith(RobolectricTestRunner.class)
public class SpyCheckerContentProviderTest {
    private final ContentResolver resolver = Device.context().getContentResolver();

    /**
     * The label is the package name in upper case, so a row read back by id can be told apart by
     * its label: "b" reads back as "B".
     */
    private static ContentValues app(String packageName) {
        ContentValues values = new ContentValues();
        values.put("apk_package_name", packageName);
        values.put("apk_name", packageName.toUpperCase());
        values.put("apk_exclusion_flag", 0);
        return values;
    }

    private int count(Uri uri, String selection, String... args) {
        // No arguments means a null selectionArgs array rather than an empty one.
        Cursor c = resolver.query(uri, null, selection, args.length == 0 ? null : args, null);
        int count = c.getCount();
        c.close();
        return count;
    }

    @Test
    public void insertsQueriesUpdatesAndDeletesEachTable() {
        // Of four entries, the null is skipped and the second "a" adds no row, so the count is 2:
        // one each for "a" and "b".
        assertEquals(2, resolver.bulkInsert(ApkInfosContract.CONTENT_URI,
                new ContentValues[]{app("a"), null, app("b"), app("a")}));
        ContentValues hot = new ContentValues();
        hot.put("apk_package_name", "com.airpush.x");
        hot.put("apk_type", 4);
        assertEquals(1, resolver.bulkInsert(HotAppInfosContract.CONTENT_URI, new ContentValues[]{hot}));
        ContentValues perm = new ContentValues();
        perm.put("permission", "android.permission.INTERNET");
        perm.put("package_name", "a");
        assertEquals(1, resolver.bulkInsert(GrantedPermissionContract.CONTENT_URI, new ContentValues[]{perm}));

        assertEquals(2, count(ApkInfosContract.CONTENT_URI, null));
        assertEquals(1, count(HotAppInfosContract.CONTENT_URI, "apk_type=?", "4"));
        assertEquals(1, count(GrantedPermissionContract.CONTENT_URI, "package_name=?", "a"));
        Cursor b = resolver.query(ApkInfosContract.CONTENT_URI, null, "apk_package_name=?", new String[]{"b"}, null);
        b.moveToFirst();
        Uri row = ContentUris.withAppendedId(ApkInfosContract.CONTENT_URI, b.getLong(b.getColumnIndex("_id")));
        b.close();
        // An id-suffixed URI limits the query to that single row.
        Cursor one = resolver.query(row, null, null, null, null);
        one.moveToFirst();
        assertEquals("B", one.getString(one.getColumnIndex("apk_name")));
        assertEquals(1, one.getCount());
        one.close();

        ContentValues excluded = new ContentValues();
        excluded.put("apk_exclusion_flag", 1);
        assertEquals(1, resolver.update(row, excluded, null, null));
        assertEquals(1, count(ApkInfosContract.CONTENT_URI, "apk_exclusion_flag=1"));
        // The row id and the selection both apply, so a selection naming the other app's label
        // matches nothing and 0 rows change.
        assertEquals(0, resolver.update(row, excluded, "apk_name=?", new String[]{"A"}));

        assertEquals(1, resolver.delete(row, null, null));
        assertEquals(1, resolver.delete(ApkInfosContract.CONTENT_URI, "apk_package_name=?", new String[]{"a"}));
        assertEquals(0, count(ApkInfosContract.CONTENT_URI, null));
        // A null selection on a table URI deletes every row, here the single row each table holds.
        assertEquals(1, resolver.delete(HotAppInfosContract.CONTENT_URI, null, null));
        assertEquals(1, resolver.delete(GrantedPermissionContract.CONTENT_URI, null, null));
    }

    @Test
    public void typesFollowTableOrRowAndUnknownUrisAreRefused() {
        String prefix = "vnd.jp.co.alneto.android.spychecker.provider/";
        // Table URIs get the vnd.android.cursor.dir prefix and id URIs get
        // vnd.android.cursor.item, each followed by the provider's vendor type and the table name.
        assertEquals("vnd.android.cursor.dir/" + prefix + "apkinfos", resolver.getType(ApkInfosContract.CONTENT_URI));
        assertEquals("vnd.android.cursor.item/" + prefix + "hotappinfos",
                resolver.getType(ContentUris.withAppendedId(HotAppInfosContract.CONTENT_URI, 3)));
        assertEquals("vnd.android.cursor.dir/" + prefix + "grantedpermission",
                resolver.getType(GrantedPermissionContract.CONTENT_URI));

        Uri unknown = Uri.parse("content://jp.co.alneto.android.spychecker.provider.spycheckercontentprovider/other");
        // Read, update and delete answer an unmatched path quietly with null or 0, while
        // bulkInsert and getType throw IllegalArgumentException.
        assertNull(resolver.query(unknown, null, null, null, null));
        assertEquals(0, resolver.update(unknown, new ContentValues(), null, null));
        assertEquals(0, resolver.delete(unknown, null, null));
        try {
            resolver.bulkInsert(unknown, new ContentValues[]{new ContentValues()});
            fail("bulkInsert took an unknown URI");
        } catch (IllegalArgumentException expected) {
        }
        try {
            resolver.getType(unknown);
            fail("getType took an unknown URI");
        } catch (IllegalArgumentException expected) {
        }
    }
}
