package co.beltefen;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/**
 * The device's gallery as the picture pickers read it: the media store's provider, answering a
 * picked picture's DATA column with a small picture file that the test made.
 */
public class Gallery extends ContentProvider {

    private static File picture;

    /** The content URI that a gallery pick hands back for one picture. */
    public static Uri picture() {
        try {
            picture = File.createTempFile("picked", ".png");
            picture.deleteOnExit();
            Files.copy(Paths.get("src/main/res/drawable/man_profile_icon.png"), picture.toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1");
    }

    /** The copy that the profile screen compresses to the device's /sdcard, here the host's. */
    public static final File SDCARD_COPY = new File("/sdcard/beltefen/user_license.jpg");

    /** Removes that copy, when the test wrote it, and its folders when they are left empty. */
    public static void removeSdcardCopy(boolean hadCopy) {
        if (!hadCopy) {
            SDCARD_COPY.delete();
            SDCARD_COPY.getParentFile().delete();
            SDCARD_COPY.getParentFile().getParentFile().delete();
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
        cursor.addRow(new Object[]{picture.getPath()});
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "image/png";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
