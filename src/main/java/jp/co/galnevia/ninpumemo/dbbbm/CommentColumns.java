/*
 * Constants for the comment table: its name, content URI and column names. Each comment row has a
 * comment_id and is tied to a baby through baby_id.
 */
package jp.co.galnevia.ninpumemo.dbbbm;

import android.net.Uri;
import android.provider.BaseColumns;

public class CommentColumns implements BaseColumns {
    public static final Uri CONTENT_URI = Uri.parse("content://jp.co.galnevia.babymemo.comment");
    public static final String TABLE = "comment_info";

    public static final String COLUMN_NAME_COMMENT_ID = "comment_id";
    public static final String COLUMN_NAME_BABY_ID = "baby_id";
    public static final String COLUMN_NAME_COMMENT_DATE = "comment_date";
    public static final String COLUMN_NAME_COMMENT = "comment";
    public static final String COLUMN_NAME_ICON_INDEX = "icon_index";
    /**
     * Five-column projection in declaration order, so in a cursor built from it column 0 is
     * comment_id and column 4 is icon_index.
     */
    public static final String[] COLUMN_ALL = {
            COLUMN_NAME_COMMENT_ID,
            COLUMN_NAME_BABY_ID,
            COLUMN_NAME_COMMENT_DATE,
            COLUMN_NAME_COMMENT,
            COLUMN_NAME_ICON_INDEX
    };
}
