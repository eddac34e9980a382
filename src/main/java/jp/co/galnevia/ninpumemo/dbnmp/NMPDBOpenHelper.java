/*
 * Opens a SQLite database through one SQLiteOpenHelper shared across the process, created on the
 * first getInstance call. The create and upgrade hooks do nothing, so this helper only opens a
 * database file and never builds tables. NMPInitInfoDAO checks sqlite_master before reading for
 * that case.
 */
package jp.co.galnevia.ninpumemo.dbnmp;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import jp.co.galnevia.ninpumemo.util.LogUtil;

public class NMPDBOpenHelper extends SQLiteOpenHelper {
    /** データベース名 */
    public static final String DB_NAME = "sqlitesample2";
    /** データベースのバージョン */
    public static final int DB_VERSION = 1;
    /** ログ用タグ */
    private static final String TAG = NMPDBOpenHelper.class.getSimpleName();

    /** シングルトンにするためメンバ変数で保持 */
    private static NMPDBOpenHelper me = null;

    private NMPDBOpenHelper(Context context) {
        // Version 1 with a null cursor factory, so the default cursor type is used.
        super(context, DB_NAME, null, DB_VERSION);
        LogUtil.d(TAG, DB_NAME);
    }

    /**
     * インスタンスの取得
     * @param context
     */
    public static synchronized NMPDBOpenHelper getInstance(Context context) {
        // Only the first caller's context is kept and later contexts are ignored. The synchronized
        // modifier stops two threads from each building a helper.
        if (me == null) {
            me = new NMPDBOpenHelper(context);
        }
        return me;
    }

    /**
     * onCreate
     * @param sqLiteDatabase
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
    }

    /**
     * onUpgrade
     * @param sqLiteDatabase
     * @param oldVersion
     * @param newVersion
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
    }
}
