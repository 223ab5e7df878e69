/*
 * Serves the app's bundled assets as read-only content. Each URI path, minus its leading slash,
 * names an asset, which openAssetFile and openTypedAssetFile open as a descriptor through the
 * AssetManager that onCreate stores. query returns one row describing that asset, and getType
 * reports JPEG for every URI. insert, delete and update change nothing. The gallery activity
 * builds its share URIs in the path form these open methods expect.
 */
package com.BeltaZa.WallpaperMobileLegend;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider extends ContentProvider {
    /**
     * Set in onCreate. Every open and query call reads assets through it.
     */
    private AssetManager assetManager;

    /**
     * Builds the localized "unable to open" message with the URI formatted into the string
     * resource. Every FileNotFoundException thrown here carries this text.
     */
    private static String createOpenErrorMessage(Uri uri) {
        return AndromoApplication.getInstance().getString(R.string.unable_to_open_file, uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Nothing is stored, so no row can be deleted and 0 is reported.
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        // Every URI is reported as JPEG whatever the asset holds. query uses the same fixed type.
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        return null;
    }

    @Override
    public boolean onCreate() {
        assetManager = getContext().getAssets();
        return true;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        // Dropping the leading slash turns a URI path such as /Gallery136103/a.jpg into the asset
        // path Gallery136103/a.jpg, relative to the assets root.
        String assetPath = uri.getPath().substring(1);
        if (assetPath == null) {
            throw new FileNotFoundException(createOpenErrorMessage(uri));
        }
        try {
            // openFd throws for a missing asset and for an asset stored compressed in the package.
            // Both cases reach the caller as FileNotFoundException.
            return assetManager.openFd(assetPath);
        } catch (IOException e) {
            throw new FileNotFoundException(createOpenErrorMessage(uri));
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        return null;
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
        // Maps the path exactly as openAssetFile does. The MIME filter and the options are not
        // consulted.
        String assetPath = uri.getPath().substring(1);
        if (assetPath == null) {
            throw new FileNotFoundException(createOpenErrorMessage(uri));
        }
        try {
            return assetManager.openFd(assetPath);
        } catch (IOException e) {
            throw new FileNotFoundException(createOpenErrorMessage(uri));
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Stays 0 when the asset cannot be opened or has zero length, and that selects the row
        // layout without a SIZE column.
        long assetSize = 0;

        String assetPath = uri.getPath().substring(1);
        if (assetPath != null) {
            try {
                // The descriptor is opened only to read its length and is closed right after.
                AssetFileDescriptor assetFd = assetManager.openFd(assetPath);
                if (assetFd != null) {
                    assetSize = assetFd.getLength();
                    assetFd.close();
                }
            } catch (IOException e) {
            }
        }

        // The caller's projection is ignored. The SIZE column is added, after the display name,
        // only when a non-zero length was read.
        String[] defaultProjection = (assetSize == 0 ? new String[]{
                OpenableColumns.DISPLAY_NAME,
                MediaStore.MediaColumns.MIME_TYPE,
                MediaStore.MediaColumns.DATA
        } : new String[] {
                OpenableColumns.DISPLAY_NAME,
                OpenableColumns.SIZE,
                MediaStore.MediaColumns.MIME_TYPE,
                MediaStore.MediaColumns.DATA
        });

        MatrixCursor cursor = new MatrixCursor(defaultProjection);

        // Values must follow the column order chosen above. The last path segment fills both the
        // display name and the data column, so .../gallery/a.jpg gives a.jpg for each.
        if (assetSize == 0) {
            cursor.addRow(new Object[] {
                    uri.getLastPathSegment(),
                    "image/jpeg",
                    uri.getLastPathSegment()
            });
        } else {
            cursor.addRow(new Object[] {
                    uri.getLastPathSegment(),
                    assetSize,
                    "image/jpeg",
                    uri.getLastPathSegment()
            });
        }

        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        // Like delete, no row can be changed, so 0 is reported.
        return 0;
    }
}
