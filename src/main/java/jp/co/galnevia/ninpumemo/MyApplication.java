/*
 * Application object that counts started activities to tell when the app comes back to the
 * foreground, and shows the passcode lock at that point. It registers itself for activity
 * lifecycle callbacks: onActivityStarted adds each activity's hash code to a set and
 * onActivityStopped removes it. When the set was empty at a start and a passcode is stored,
 * InputPassActivity is launched. setSkipPassCode suppresses the next such check once. onCreate
 * also starts the ads SDK and, on Android O and later, creates three notification channels.
 */
package jp.co.galnevia.ninpumemo;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashSet;

import jp.co.galnevia.ninpumemo.util.LogUtil;
import jp.co.galnevia.ninpumemo.util.PreferenceUtil;

/**
 * アプリケーションクラス
 */
public class MyApplication extends Application implements Application.ActivityLifecycleCallbacks {
    /** Tag */
    private static final String TAG = "MyApplication";
    /** Activity Stack */
    private HashSet<Integer> mActivityStack;
    /** Skip Pass Code */
    private Boolean mSkipPassCode;
    /** Google Analyticsの取得 */
    private Tracker mTracker;

    /**
     * コンストラクタ.
     */
    public MyApplication() {
        super();

        mActivityStack = new HashSet<Integer>();
        // The set starts empty, so the first non-splash activity started counts as coming to the
        // foreground.
        mSkipPassCode = false;
    }

    /**
     * パスコードロック画面をスキップするかどうか.
     */
    public void setSkipPassCode() {
        // One-shot: the next non-splash onActivityStarted reads it and resets it to false.
        mSkipPassCode = true;
    }

    /**
     * フォアグラウンドの状態が { @code true } または バックグラウンドの状態が { @code false } を返す.
     */
    public boolean isForeground() {

        // True while any tracked activity is started and not yet stopped.
        return (mActivityStack.size() == 0 ? false : true);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // チェックするActivityを登録
        registerActivityLifecycleCallbacks(this);

        // 広告SDK初期化
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) { }
        });

        /* 通知チャンネルを作成 */
        NotificationManager manager = (NotificationManager) getSystemService(
            Context.NOTIFICATION_SERVICE);


        // Notification channels exist only from API 26, so older systems skip this block.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The three arrays are parallel: index i in each describes the same channel.
            final String[] channelId = {
                this.getString(R.string.notification_event_channel_id),
                this.getString(R.string.notification_kiriban_channel_id),
                this.getString(R.string.notification_schedule_channel_id),
            };
            final String[] channelName = {
                    this.getString(R.string.notification_event_channel_name),
                    this.getString(R.string.notification_kiriban_channel_name),
                    this.getString(R.string.notification_schedule_channel_name),
            };
            final String[] channelDescription = {
                    this.getString(R.string.notification_event_channel_description),
                    this.getString(R.string.notification_kiriban_channel_description),
                    this.getString(R.string.notification_schedule_channel_description),
            };

            for (int i = 0; i < channelId.length; i++) {
                // Channels that already exist are left alone, so running this on each launch does
                // not replace the user's channel settings.
                if (manager.getNotificationChannel(channelId[i]) == null) {
                    NotificationChannel channel = new NotificationChannel(channelId[i],
                            channelName[i], NotificationManager.IMPORTANCE_DEFAULT);
                    channel.setDescription(channelDescription[i]);
                    manager.createNotificationChannel(channel);
                }
            }
        }

    }

    @Override
    public void onTerminate() {
        // チェック解除
        unregisterActivityLifecycleCallbacks(this);
        super.onTerminate();
    }

    /**
     * アクティブ化に呼び出される
     */
    @Override
    public void onActivityStarted(Activity activity) {

        // Checked before the current activity is added. An empty set means no activity was
        // visible, as after a cold start or a return from the background.
        boolean showPassCode = mActivityStack.size() == 0;

        // The splash screen is never added to the set and never triggers the lock. The first
        // activity it opens then finds the set empty.
        if (activity instanceof SplashActivity) {
            return;
        }

        LogUtil.d(TAG, "#onActivityStarted activity=" + activity + " showPassCode=" + showPassCode
                    + " skipPassCode=" + mSkipPassCode
                    + " stackSize=" + mActivityStack.size());

        // Clears the skip flag even when no lock would have been shown, so it affects only this
        // one start.
        if (mSkipPassCode) {
        	// PassCodeのスキップ
            mSkipPassCode = false;
            showPassCode = false;
        }

        // Keyed by hash code, so starting an activity that is already tracked does not grow the
        // set.
        mActivityStack.add(activity.hashCode());

        if (showPassCode) {

            String passCode = PreferenceUtil.getInstance(this).getPassCodeLock();

            // The stored passcode matches PREF_DEFAULT_VALUE_PASS_CODE_LOCK when no lock is set,
            // and then no lock screen opens.
            if (!"".equals(passCode)) {
                // パスコード入力画面を表示
                Intent intent = new Intent(this, InputPassActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // When InputPassActivity itself starts, the set is not empty, so it does not start
                // another lock screen.
                activity.startActivity(intent);
            }
        }
    }

    /**
     * 非アクティブ化に呼び出される
     */
    @Override
    public void onActivityStopped(Activity activity) {

        // When the last started activity stops, the set empties and the next start shows the lock.
        mActivityStack.remove(activity.hashCode());
    }

    /**
     * Google Analyticsの情報を取得
     */
    public synchronized Tracker getGATracker() {

        if (mTracker == null) {
            GoogleAnalytics.getInstance(this);
        }

        return mTracker;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }

    @Override
    public void onActivityResumed(Activity activity) { }

    @Override
    public void onActivityPaused(Activity activity) { }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }

    @Override
    public void onActivityDestroyed(Activity activity) { }

}
