/*
 * Re-registers the notification alarms from the database when the device boots, because alarms
 * held by AlarmManager are cleared on reboot.
 */
package jp.co.galnevia.ninpumemo.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import jp.co.galnevia.ninpumemo.db.DBOpenHelper;
import jp.co.galnevia.ninpumemo.util.LogUtil;

/**
 * 端末再起動時にアラームを再設定するためのレシーバクラスです。
 */
public class BootReceiver extends BroadcastReceiver {
	private static final String TAG = BootReceiver.class.getSimpleName();

    public BootReceiver() {
    }

	@Override
	public void onReceive(Context context, Intent intent) {
		LogUtil.d(TAG, "#onReceive");
		DBOpenHelper openHelper = DBOpenHelper.getInstance(context);
		try {
			// Only reads are needed, since createAlarm does not write to the database.
			SQLiteDatabase db = openHelper.getReadableDatabase();
			NoticeManager.createAlarm(context, db);
		} finally {
			// Runs in finally so the helper is closed even if alarm creation throws.
			openHelper.close();
		}
	}

}
