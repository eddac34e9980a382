/*
 * Constants naming the baby table, its columns and its content URI, so that query code can refer
 * to them by name instead of by string literal.
 */
package jp.co.galnevia.ninpumemo.dbbbm;

import android.net.Uri;
import android.provider.BaseColumns;

public class BabyColumns implements BaseColumns {
    public static final Uri CONTENT_URI = Uri.parse("content://jp.co.galnevia.babymemo.baby");
    public static final String TABLE = "baby_info";

    public static final String COLUMN_NAME_BABY_ID = "baby_id";
    public static final String COLUMN_NAME_BABY_NAME = "baby_name";
    public static final String COLUMN_NAME_BABY_SEX = "baby_sex";
    public static final String COLUMN_NAME_BABY_BIRTHDAY = "baby_birthday";
    public static final String COLUMN_NAME_BABY_IMAGE_NAME = "baby_image_name";
    public static final String COLUMN_NAME_BABY_ICON_IMAGE_NAME = "baby_icon_image_name";
    /**
     * Projection of the six named columns in declaration order. It leaves out the _ID and _COUNT
     * constants inherited from BaseColumns, so cursor positions follow this array's order.
     */
    public static final String[] COLUMN_ALL = {
            COLUMN_NAME_BABY_ID,
            COLUMN_NAME_BABY_NAME,
            COLUMN_NAME_BABY_SEX,
            COLUMN_NAME_BABY_BIRTHDAY,
            COLUMN_NAME_BABY_IMAGE_NAME,
            COLUMN_NAME_BABY_ICON_IMAGE_NAME};
}
