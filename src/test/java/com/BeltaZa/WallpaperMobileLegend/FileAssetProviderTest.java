/*
 * Robolectric tests of the content provider that serves packaged assets, where the URI path after
 * the authority is the asset path. The tests check the MIME type, the openable columns a query
 * returns, reads through both open calls, the error for a missing asset, and that insert, update
 * and delete leave assets alone.
 */
package com.BeltaZa.WallpaperMobileLegend;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileNotFoundException;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FileAssetProviderTest {
    private static final String AUTHORITY = "content://com.BeltaZa.WallpaperMobileLegend.provider.FileAssetProvider/";
    private static final String PHOTO = GalleryTest.asset("136105", "photo3.jpg");

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Test
    public void aShareTargetReadsTheSharedPhoto() throws Exception {
        Uri uri = Uri.parse(AUTHORITY + PHOTO);
        // The asset's bytes read directly, to compare with what the provider returns.
        byte[] photo = WallpaperShareTest.read(RuntimeEnvironment.getApplication().getAssets().open(PHOTO));

        assertEquals("image/jpeg", resolver.getType(uri));
        // The null projection still yields one row with name, size and MIME type.
        Cursor cursor = resolver.query(uri, null, null, null, null);
        assertTrue(cursor.moveToFirst());
        assertEquals("photo3.jpg", cursor.getString(cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)));
        assertEquals(photo.length, cursor.getLong(cursor.getColumnIndexOrThrow(OpenableColumns.SIZE)));
        assertEquals("image/jpeg", cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE)));

        AssetFileDescriptor descriptor = resolver.openAssetFileDescriptor(uri, "r");
        assertArrayEquals(photo, WallpaperShareTest.read(descriptor.createInputStream()));
        descriptor = resolver.openTypedAssetFileDescriptor(uri, "image/*", null);
        assertArrayEquals(photo, WallpaperShareTest.read(descriptor.createInputStream()));
    }

    @Test
    public void aMissingAssetFailsWithItsUriAndHasNoSizeAndWritesChangeNothing() throws Exception {
        Uri missing = Uri.parse(AUTHORITY + "Gallery136105/none.jpg");
        try {
            // Opening a missing asset throws FileNotFoundException whose message is the
            // unable_to_open_file string formatted with the URI.
            resolver.openAssetFileDescriptor(missing, "r");
            fail();
        } catch (FileNotFoundException expected) {
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.unable_to_open_file, missing),
                    expected.getMessage());
        }
        // A query still answers for a missing asset, naming it from the URI's last segment but
        // leaving out SIZE, whose column index is then -1.
        Cursor cursor = resolver.query(missing, null, null, null, null);
        assertTrue(cursor.moveToFirst());
        assertEquals(-1, cursor.getColumnIndex(OpenableColumns.SIZE));
        assertEquals("none.jpg", cursor.getString(cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)));

        Uri photo = Uri.parse(AUTHORITY + PHOTO);
        ContentValues values = new ContentValues();
        values.put(OpenableColumns.DISPLAY_NAME, "other.jpg");
        // Writes are refused: insert returns null, and update and delete return 0 rows.
        assertNull(resolver.insert(photo, values));
        assertEquals(0, resolver.update(photo, values, null, null));
        assertEquals(0, resolver.delete(photo, null, null));
        // Afterwards the photo keeps its name and is still listed among the gallery's asset files.
        cursor = resolver.query(photo, null, null, null, null);
        assertTrue(cursor.moveToFirst());
        assertEquals("photo3.jpg", cursor.getString(cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)));
        assertTrue(Arrays.asList(RuntimeEnvironment.getApplication().getAssets().list("Gallery136105/gallery_768633_713344_136105")).contains("photo3.jpg"));
    }
}
