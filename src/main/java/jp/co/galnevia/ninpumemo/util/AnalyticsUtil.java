/*
 * Wraps Firebase Analytics to log screen views, events and user properties. Every getInstance call
 * builds a new wrapper around FirebaseAnalytics.getInstance, so no state is kept between calls.
 * The typed helpers fill a Bundle with CONTENT_TYPE and usually ITEM_ID and send it through
 * logEvent(String, Bundle). The event name gives the feature (diary, timeline, schedule) and the
 * content type tells a registration from an update.
 */
package jp.co.galnevia.ninpumemo.util;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * FirebaseAnalyticsのHelper
 */
public class AnalyticsUtil {

    /**
     * Custom event names are private, so they are only logged through the typed helpers below.
     */
    private static final String EVENT_BORN = "born";

    private static final String EVENT_SCHEDULE = "schedule";

    private static final String EVENT_TIMELINE = "timeline";

    private static final String EVENT_DIARY = "diary";

    public static final String CONTENT_TYPE_SOUND = "sound";

    public static final String CONTENT_TYPE_REGIST = "regist";
    public static final String CONTENT_TYPE_UPDATE = "update";

    public static final String CONTENT_TYPE_BANNER = "banner";

    /**
     * A user property key meant to carry PROPERTY_VALUE_ON or PROPERTY_VALUE_OFF through
     * setUserProfile.
     */
    public static final String PROPERTY_KEY_PREGNANCY = "preg";

    public static final String PROPERTY_VALUE_ON = "on";

    public static final String PROPERTY_VALUE_OFF = "off";

    private FirebaseAnalytics mFirebaseAnalytics;

    private AnalyticsUtil(Context context) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    /**
     * Nothing is cached, so synchronized only serializes construction and each caller gets its own
     * instance.
     */
    public static synchronized AnalyticsUtil getInstance(Context context) {
        return new AnalyticsUtil(context);
    }

    /**
     * 画面遷移
     *
     * @param activity
     * @param screenName
     */
    public void logScreen(Activity activity, String screenName) {
        // Passes a null screen class, so only the screen name is given.
        logScreen(activity, screenName, null);
    }

    public void logScreen(Activity activity, String screenName, String screenClass) {
        mFirebaseAnalytics.setCurrentScreen(activity, screenName, screenClass);
    }

    /**
     * パラメータ無しのイベント
     *
     * @param eventName
     */
    public void logEvent(String eventName) {
        // Sends the event with a null parameter bundle.
        logEvent(eventName, null);
    }

    /**
     * イベント(パラメータあり)
     *
     * @param eventName
     * @param params
     */
    public void logEvent(String eventName, Bundle params) {
        mFirebaseAnalytics.logEvent(eventName, params);
    }

    /**
     * ユーザーのプロファイル
     *
     * @param key
     * @param value
     */
    public void setUserProfile(String key, String value) {
        mFirebaseAnalytics.setUserProperty(key, value);
    }

    /**
     * バナータップ
     * SelectContentがいい
     *
     * @param key
     */
    public void logClickBanner(String key) {
        // A banner tap becomes the standard select_content event; the banner key goes in ITEM_ID
        // and the content type is "banner".
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, CONTENT_TYPE_BANNER);
        params.putString(FirebaseAnalytics.Param.ITEM_ID, key);
        logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
    }

    /**
     * 日記投稿
     *
     * @param diaryId
     */
    public void logDiaryRegist(int diaryId) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, CONTENT_TYPE_REGIST);
        // The id is stored as a string because ITEM_ID is put as a string; for example, 42 becomes
        // "42".
        params.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(diaryId));
        logEvent(EVENT_DIARY, params);
    }

    /**
     * 日記更新
     *
     * @param diaryId
     */
    public void logDiaryUpdate(int diaryId) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, CONTENT_TYPE_UPDATE);
        // Same diary event as registration; only the "update" content type tells them apart.
        params.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(diaryId));
        logEvent(EVENT_DIARY, params);
    }

    /**
     * タイムライン投稿
     *
     * @param date
     */
    public void logTimelineRegist(String date) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, CONTENT_TYPE_REGIST);
        // The date string is passed as given, with no formatting here.
        params.putString(FirebaseAnalytics.Param.ITEM_ID, date);
        logEvent(EVENT_TIMELINE, params);
    }

    /**
     * タイムライン更新
     *
     * @param date
     */
    public void logTimelineUpdate(String date) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, CONTENT_TYPE_UPDATE);
        params.putString(FirebaseAnalytics.Param.ITEM_ID, date);
        logEvent(EVENT_TIMELINE, params);
    }

    /**
     * スケジュール登録
     *
     * @param title
     */
    public void logScheduleRegist(String title) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, CONTENT_TYPE_REGIST);
        // The schedule title itself is used as the item id.
        params.putString(FirebaseAnalytics.Param.ITEM_ID, title);
        logEvent(EVENT_SCHEDULE, params);
    }

    /**
     * スケジュール更新
     *
     * @param title
     */
    public void logScheduleUpdate(String title) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, CONTENT_TYPE_UPDATE);
        params.putString(FirebaseAnalytics.Param.ITEM_ID, title);
        logEvent(EVENT_SCHEDULE, params);
    }

    /**
     * 音を鳴らす
     * SelectContentがいい
     *
     * @param key
     */
    public void logPlaySound(String key) {
        Bundle params = new Bundle();
        // Shares select_content with banner taps; the "sound" content type tells the two apart.
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, CONTENT_TYPE_SOUND);
        params.putString(FirebaseAnalytics.Param.ITEM_ID, key);
        logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
    }

    /**
     * 出産アクション
     *
     * @param key
     */
    public void logBorn(String key) {
        Bundle params = new Bundle();
        // Unlike the other helpers, the caller's key goes into CONTENT_TYPE, VALUE is always 1 and
        // no ITEM_ID is set.
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, key);
        params.putInt(FirebaseAnalytics.Param.VALUE, 1);
        logEvent(EVENT_BORN, params);
    }

    /**
     * シェア
     *
     * @param contentType
     * @param imageId
     */
    public void logShare(String contentType, String imageId) {
        Bundle params = new Bundle();
        // Uses the standard share event with the caller's content type and image id as given.
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, contentType);
        params.putString(FirebaseAnalytics.Param.ITEM_ID, imageId);
        logEvent(FirebaseAnalytics.Event.SHARE, params);
    }

}
