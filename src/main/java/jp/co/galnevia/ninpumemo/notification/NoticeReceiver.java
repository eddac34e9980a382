/*
 * Turns an alarm broadcast into up to two notifications: one for a stored schedule entry and one
 * for a child's milestone day or event. onReceive reads the ids from the intent extras and loads
 * the schedule and child rows inside one try block. It then closes the helper and builds each
 * notification only when its row was found. A missing id, a missing row or a failed lookup leaves
 * that row null, and that notification is skipped. Both notifications open TopActivity when tapped
 * and are removed once tapped.
 */
package jp.co.galnevia.ninpumemo.notification;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Calendar;
import java.util.Locale;

import jp.co.galnevia.ninpumemo.R;
import jp.co.galnevia.ninpumemo.db.BabyDAO;
import jp.co.galnevia.ninpumemo.db.BabyDTO;
import jp.co.galnevia.ninpumemo.db.DBOpenHelper;
import jp.co.galnevia.ninpumemo.db.ScheduleDAO;
import jp.co.galnevia.ninpumemo.db.ScheduleDTO;
import jp.co.galnevia.ninpumemo.top.TopActivity;
import jp.co.galnevia.ninpumemo.util.ConvertUtil;
import jp.co.galnevia.ninpumemo.util.LogUtil;

public class NoticeReceiver extends BroadcastReceiver {

    private static final String TAG = NoticeReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.d(TAG, "#onReceive 2pid=" + android.os.Process.myPid());

        // Used as both the PendingIntent request code and the notification id (the child one takes
        // another when both are shown), so a later broadcast with the same intentId replaces the
        // earlier notification.
        int intentId = intent.getIntExtra("intentId", 0);

        // -1 is the "absent" sentinel for every id extra below; a broadcast without scheduleId or
        // babyId skips that lookup entirely.
        long scheduleId = intent.getLongExtra("scheduleId", -1);
        int babyId = intent.getIntExtra("babyId", -1);
        // The event-style child notice is chosen only when both of these differ from -1; if either
        // is missing, the milestone text is used instead.
        Integer settingId = intent.getIntExtra("settingId", -1);
        Integer messageId = intent.getIntExtra("messageId", -1);

        LogUtil.d(TAG, "intentId=" + intentId + " scheduleId=" + scheduleId + " babyId=" + babyId + " settingId = " + settingId + " messageId = " + messageId);

        DBOpenHelper dbHelper = DBOpenHelper.getInstance(context);

        ScheduleDTO schedule = null;
        BabyDTO baby = null;
        BabyDTO schBaby = null;
        try {
            // Any exception here is only logged, so results already loaded are kept. For example,
            // if the schedule loads but the child lookup throws, the schedule notification is
            // still shown and the child one is not.
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            ScheduleDAO scheduleDAO = new ScheduleDAO();
            BabyDAO babyDAO = new BabyDAO();

            if (scheduleId != -1) {
                schedule = scheduleDAO.getScheduleById(db, scheduleId);
                // A schedule that no longer exists shows no schedule notification; the child lookup
                // below still runs.
                if (schedule != null && schedule.getKind() != 0) { // スケジュール通知のときは子どもの情報は使わないのでSQL実行しない
                    schBaby = babyDAO.getBabyById(db, schedule.getBabyId());
                }
            }
            if (babyId != -1) baby = babyDAO.getBabyById(db, babyId);
        } catch (Exception e) {
            LogUtil.d(TAG, "schedule get error", e);
        } finally {
            // The helper is closed before any notification is built, so nothing below touches the
            // database.
            dbHelper.close();
        }


        // 予定の通知
        if (schedule != null) {
            LogUtil.d(TAG, "show notice for schedule=" + schedule);

            Intent notIntent = new Intent(context, TopActivity.class);

            // FLAG_CANCEL_CURRENT drops any earlier pending intent with the same request code
            // before this one is created.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, intentId, notIntent, PendingIntent.FLAG_CANCEL_CURRENT);

            String title = schedule.getTitle();
            // Only non-zero kinds reach here, because schBaby is loaded only for them; if that
            // child row is missing, the bare schedule title is used.
            if (schBaby != null) {
                title = schBaby.getName() + " " + title;
            }

            String channelID = context.getString(R.string.notification_schedule_channel_id);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelID);

            // The kind picks the large icon: 0 uses the schedule icon, and any other kind uses the
            // alternative icon.
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                    ((schedule.getKind() == 0) ? R.drawable.notif_icon_schedule : R.drawable.notif_icon_yobou)))
                    .setSmallIcon(R.drawable.ic_notification)
                    .setTicker(title)
                    .setContentTitle(title)
                    .setContentText(ConvertUtil.getScheduleTimeLabel(schedule, Calendar.getInstance(Locale.JAPAN)))
                    .setDefaults(NotificationCompat.DEFAULT_ALL)
                    .setContentIntent(pendingIntent)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setColor(ContextCompat.getColor(context, R.color.ic_launcher_background))
                    .setCategory(NotificationCompat.CATEGORY_REMINDER);

            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
            notificationManager.notify(intentId, builder.build());
        }

        // キリ番達成の通知
        if (baby != null) {
            LogUtil.d(TAG, "show notice for baby=" + baby);

            Intent notIntent = new Intent(context, TopActivity.class);
            // When the schedule block ran too, this takes a negative id (alarms use 0 and up), so
            // it does not replace the schedule notification or cancel its pending intent.
            int babyNoticeId = (schedule != null) ? -intentId - 1 : intentId;
            PendingIntent pendingIntent = PendingIntent.getActivity(context, babyNoticeId, notIntent, PendingIntent.FLAG_CANCEL_CURRENT);

            // By this point the schedule notification may already have been posted, so returning
            // here drops only the child notice.
            if (pendingIntent == null) { // 報告のみ行い通知はしない
                FirebaseCrashlytics.getInstance().recordException(new Exception("pendingIntent is null at baby kiriban/event babyId=" + baby.getId() + " bid=" + intentId));
                return;
            }

            String tickerText = "";
            String title = "";
            String message = "";
            String channelID = context.getString(R.string.notification_kiriban_channel_id);

            // Event notices take their title and body from the extras and use the event channel.
            // Milestone notices build their text from the "days" extra and keep the milestone
            // channel.
            if (settingId != -1 && messageId != -1) {
                message = intent.getStringExtra("message");
                title = intent.getStringExtra("title");
                channelID = context.getString(R.string.notification_event_channel_id);
                tickerText = "";
            } else {
                // The honorific follows the sex field: "m" gets くん and anything else gets ちゃん.
                // With days=100 the title becomes "100日目おめでとう！", and the ticker gives the name,
                // honorific and day count.
                tickerText = baby.getName() + ("m".equals(baby.getSex()) ? "くん" : "ちゃん") + "が産まれて" + intent.getIntExtra("days", 0) + "日目です。";
                title = intent.getIntExtra("days", 0) + "日目おめでとう！";
                message = "";
            }

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelID);

            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.notif_icon_kiriban))
                    .setSmallIcon(R.drawable.ic_notification)
                    .setTicker(tickerText)
                    .setContentTitle(title)
                    .setDefaults(NotificationCompat.DEFAULT_ALL)
                    .setContentIntent(pendingIntent)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setColor(ContextCompat.getColor(context, R.color.ic_launcher_background))
                    .setCategory(NotificationCompat.CATEGORY_EVENT);

            // Only the milestone branch fills tickerText, so event notices get no content text
            // here.
            if (!"".equals(tickerText)) {
                builder.setContentText(tickerText);
            }

            // Only the event branch fills message, so only event notices get the expanded big-text
            // body.
            if(!"".equals(message)) {
                builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
            }

            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
            notificationManager.notify(babyNoticeId, builder.build());
        }
    }
}
