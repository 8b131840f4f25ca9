// Stand-in for Android's media store (authority "media"), which Robolectric does not have: it lists the
// real image files under external storage's DCIM/ and at its root (whose bucket display name is null, as on a
// phone) with the columns the gallery asks for, honours "bucket_id=?" and sorts by the column the sort order
// names. Registered by the tests and the start, not by the app.
package host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MediaStoreProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<Object[]> rows = new ArrayList<>();
        List<File> images = new ArrayList<>();
        File root = Environment.getExternalStorageDirectory();
        collect(root, images, false);
        // Only images at the storage root and under DCIM/ are listed; Android's media store covers
        // all of storage.
        collect(new File(root, "DCIM"), images, true);
        for (int i = 0; i < images.size(); i++) {
            File image = images.get(i);
            File bucket = image.getParentFile();
            String bucketId = String.valueOf(bucket.getAbsolutePath().toLowerCase().hashCode());
            // Any non-null selection is read as bucket_id=? with the first argument; Android runs
            // it as SQL.
            if (selection != null && !bucketId.equals(selectionArgs[0])) {
                continue;
            }
            Object[] row = new Object[projection.length];
            for (int c = 0; c < projection.length; c++) {
                String column = projection[c];
                row[c] = column.equals(MediaStore.Images.Media._ID) ? (Object) (long) (i + 1)
                        : column.equals(MediaStore.Images.Media.DATA) ? image.getAbsolutePath()
                        : column.equals(MediaStore.Images.Media.BUCKET_DISPLAY_NAME) ? (bucket.equals(root) ? null : bucket.getName())
                        : column.equals(MediaStore.Images.Media.BUCKET_ID) ? bucketId
                        : column.equals(MediaStore.Images.Media.DATE_TAKEN) ? (Object) image.lastModified() : null;
            }
            rows.add(new Object[]{row, i + 1L, image.lastModified()});
        }
        if (sortOrder != null) {
            final boolean byDate = sortOrder.startsWith(MediaStore.Images.Media.DATE_TAKEN);
            Comparator<Object[]> order = new Comparator<Object[]>() {
                @Override
                public int compare(Object[] a, Object[] b) {
                    // Only DATE_TAKEN order, or else _ID order, is honoured, unlike Android, which
                    // sorts by any SQL order.
                    return ((Long) a[byDate ? 2 : 1]).compareTo((Long) b[byDate ? 2 : 1]);
                }
            };
            Collections.sort(rows, sortOrder.trim().toUpperCase().endsWith("DESC") ? Collections.reverseOrder(order) : order);
        }
        MatrixCursor cursor = new MatrixCursor(projection);
        for (Object[] row : rows) {
            cursor.addRow((Object[]) row[0]);
        }
        return cursor;
    }

    private static void collect(File dir, List<File> images, boolean deep) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName().toLowerCase();
            if (file.isDirectory()) {
                if (deep) {
                    collect(file, images, true);
                }
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                images.add(file);
            }
        }
    }

    @Override
    public String getType(Uri uri) {
        return "image/*";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Nothing is stored here, unlike Android's media store, which adds a row.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
