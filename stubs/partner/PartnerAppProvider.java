// Stand-in for the partner app (jp.co.galnevia.babymemo, another program that this app reads through content
// providers). It serves, from the rows it is given, the columns of its three providers (authorities
// jp.co.galnevia.babymemo.baby, .diary and .comment) and the image files under them. Only for runs under Robolectric:
// a run creates it with a ProviderInfo that names those authorities and installs a package that declares them.
package partner;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PartnerAppProvider extends ContentProvider {

    public static final String BABY = "jp.co.galnevia.babymemo.baby";
    public static final String DIARY = "jp.co.galnevia.babymemo.diary";
    public static final String COMMENT = "jp.co.galnevia.babymemo.comment";

    /** The columns of each provider, in the order rows are given. */
    private static final Map<String, String[]> COLUMNS = new HashMap<>();
    static {
        COLUMNS.put(BABY, new String[]{"baby_id", "baby_name", "baby_sex", "baby_birthday",
                "baby_image_name", "baby_icon_image_name"});
        COLUMNS.put(DIARY, new String[]{"baby_id", "diary_date", "height", "weight", "weight_unit",
                "icon", "image_name", "diary_memo"});
        COLUMNS.put(COMMENT, new String[]{"comment_id", "baby_id", "comment_date", "comment", "icon_index"});
    }

    private static final Map<String, List<Object[]>> ROWS = new HashMap<>();
    private static File sFiles;

    /** Sets the rows an authority serves (values in the order of its columns above), in the order given. */
    public static void setRows(String authority, Object[]... rows) {
        ROWS.put(authority, new ArrayList<>(Arrays.asList(rows)));
    }

    /** Sets the folder of the image files: content://AUTHORITY/PATH is served from FOLDER/AUTHORITY/PATH. */
    public static void setFiles(File folder) {
        sFiles = folder;
    }

    /** Forgets all rows and files. */
    public static void clear() {
        ROWS.clear();
        sFiles = null;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] columns = COLUMNS.get(uri.getAuthority());
        if (columns == null) {
            return null;
        }
        String[] names = projection != null ? projection : columns;
        MatrixCursor cursor = new MatrixCursor(names);
        List<Object[]> rows = ROWS.get(uri.getAuthority());
        if (rows != null) {
            for (Object[] row : rows) {
                Object[] values = new Object[names.length];
                for (int i = 0; i < names.length; i++) {
                    values[i] = row[Arrays.asList(columns).indexOf(names[i])];
                }
                cursor.addRow(values);
            }
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (sFiles == null) {
            throw new FileNotFoundException(uri.toString());
        }
        File file = new File(new File(sFiles, uri.getAuthority()), uri.getPath());
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
