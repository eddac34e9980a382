/*
 * Constants for the diary table, giving its name, content URI and the column names of each
 * per-baby, per-date entry of height, weight, icon, image and memo.
 */
package jp.co.galnevia.ninpumemo.dbbbm;

import android.net.Uri;
import android.provider.BaseColumns;

public class DiaryColumns implements BaseColumns {
    public static final Uri CONTENT_URI = Uri.parse("content://jp.co.galnevia.babymemo.diary");
    public static final String TABLE = "diary_info";

    public static final String COLUMN_NAME_BABY_ID = "baby_id";
    public static final String COLUMN_NAME_DIARY_DATE = "diary_date";
    public static final String COLUMN_NAME_HEIGHT = "height";
    public static final String COLUMN_NAME_WEIGHT = "weight";
    public static final String COLUMN_NAME_WEIGHT_UNIT = "weight_unit";
    /**
     * The stored column is named icon even though the constant says index; NMPDiaryInfoDAO uses
     * the same column name.
     */
    public static final String COLUMN_NAME_ICON_INDEX = "icon";
    public static final String COLUMN_NAME_IMAGE_NAME = "image_name";
    public static final String COLUMN_NAME_MEMO = "diary_memo";
    /**
     * Eight columns starting with baby_id; the trailing comma after the last entry is legal in a
     * Java array initializer.
     */
    public static final String[] COLUMN_ALL = {
            COLUMN_NAME_BABY_ID,
            COLUMN_NAME_DIARY_DATE,
            COLUMN_NAME_HEIGHT,
            COLUMN_NAME_WEIGHT,
            COLUMN_NAME_WEIGHT_UNIT,
            COLUMN_NAME_ICON_INDEX,
            COLUMN_NAME_IMAGE_NAME,
            COLUMN_NAME_MEMO,
    };
}
