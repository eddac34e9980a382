/*
 * Static wrappers over android.util.Log with the same tag, message and throwable arguments, used
 * instead of Log so that debug and verbose output depends on BuildConfig.DEBUG while warnings and
 * errors are always written.
 */
package jp.co.galnevia.ninpumemo.util;

import android.util.Log;

import jp.co.galnevia.ninpumemo.BuildConfig;

/**
 * ログ出力ユーティリティ.
 * デバッグ/詳細ログはデバッグビルドのみ、警告とエラーは常に出力する。
 */
public class LogUtil {

    public static void d(String tag, String msg) {
        // Only the output is skipped; a message built by concatenation at the call site is still
        // built in release builds.
        if (BuildConfig.DEBUG) {
            Log.d(tag, msg);
        }
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (BuildConfig.DEBUG) {
            Log.d(tag, msg, tr);
        }
    }

    public static void v(String tag, String msg) {
        if (BuildConfig.DEBUG) {
            Log.v(tag, msg);
        }
    }

    public static void w(String tag, String msg, Throwable tr) {
        Log.w(tag, msg, tr);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
