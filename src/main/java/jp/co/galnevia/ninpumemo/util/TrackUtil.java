/*
 * Sends Google Analytics hits through a Tracker that the caller supplies. pv reports a screen view
 * named by a PV_SCREEN constant. Each trackEvent* wrapper fixes an event category and passes an
 * action enum's name and a label to the private trackEvent. Reported strings therefore come from
 * the enums: PV_SCREEN's overridden toString for screens, and the plain constant names of the
 * EVENT_ACTION_* enums for actions. A null Tracker makes pv and trackEvent send nothing, and
 * trackEvent catches and logs any exception instead of passing it to the caller.
 */
package jp.co.galnevia.ninpumemo.util;

import android.text.format.DateFormat;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Date;

public class TrackUtil {

    /**
     * Log tag for trackEvent's error log; it is the class's simple name, TrackUtil.
     */
    private static final String TAG = TrackUtil.class.getSimpleName();

    /*
     * Google Analytics
     */

    // スクリーン名
    public enum PV_SCREEN {
        /**
         * Each constant overrides toString with its own label, and pv sends that label rather than
         * name(), so renaming a constant leaves reported screen names unchanged, while editing a
         * label starts a new screen name in the reports.
         */
        HOME {
            @Override
            public String toString() {
                return "ホーム";
            }
        },
        CALENDAR {
            @Override
            public String toString() {
                return "カレンダー";
            }
        },
        DAILY_VIEW {
            @Override
            public String toString() {
                return "デイリービュー";
            }
        },
        DIARY_NEW {
            @Override
            public String toString() {
                return "日記登録";
            }
        },
        DIARY_EDIT {
            @Override
            public String toString() {
                return "日記編集";
            }
        },
        DIARY_ICON {
            @Override
            public String toString() {
                return "日記アイコン選択";
            }
        },
        IMAGE_EDIT {
            @Override
            public String toString() {
                return "画像編集";
            }
        },
        IMAGE_FRAME {
            @Override
            public String toString() {
                return "フレーム選択";
            }
        },
        IMAGE_STAMP {
            @Override
            public String toString() {
                return "スタンプ選択";
            }
        },
        SCHEDULE_NEW {
            @Override
            public String toString() {
                return "スケジュール登録";
            }
        },
        SCHEDULE_EDIT {
            @Override
            public String toString() {
                return "スケジュール編集";
            }
        },
        TIMELINE {
            @Override
            public String toString() {
                return "タイムライン";
            }
        },
        TIMELINE_NEW {
            @Override
            public String toString() {
                return "タイムライン登録";
            }
        },
        TIMELINE_EDIT {
            @Override
            public String toString() {
                return "タイムライン編集";
            }
        },
        TIMELINE_DAILY {
            @Override
            public String toString() {
                return "1日のタイムライン";
            }
        },
        MOMMY_CONTENTS {
            @Override
            public String toString() {
                return "まみぃコンテンツ";
            }
        },
        TOOL {
            @Override
            public String toString() {
                return "便利機能";
            }
        },
        BODY {
            @Override
            public String toString() {
                return "体重・身長管理";
            }
        },
        BODY_NEW {
            @Override
            public String toString() {
                return "体重・身長登録";
            }
        },
        BODY_EDIT {
            @Override
            public String toString() {
                return "体重・身長編集";
            }
        },
        BODY_GRAPH {
            @Override
            public String toString() {
                return "体重・身長グラフ";
            }
        },
        CRY {
            @Override
            public String toString() {
                return "泣きやみ音";
            }
        },
        NAMING {
            @Override
            public String toString() {
                return "お名前占い";
            }
        },
        ETC {
            @Override
            public String toString() {
                return "エトセトラ";
            }
        },
        ETC_MOMMY {
            @Override
            public String toString() {
                return "ママデータ設定";
            }
        },
        ETC_CHILD {
            @Override
            public String toString() {
                return "お子様一覧";
            }
        },
        ETC_CHILD_NEW {
            @Override
            public String toString() {
                return "お子様登録";
            }
        },
        ETC_CHILD_EDIT {
            @Override
            public String toString() {
                return "お子様編集";
            }
        },
        ETC_SNS {
            @Override
            public String toString() {
                return "SNS連携設定";
            }
        },
        ETC_TUTORIAL {
            @Override
            public String toString() {
                return "チュートリアル";
            }
        },
        ETC_APP_INTRO {
            @Override
            public String toString() {
                return "アプリケーション紹介";
            }
        },
        ETC_RULE {
            @Override
            public String toString() {
                return "利用規約";
            }
        },
        ETC_INQUIRY {
            @Override
            public String toString() {
                return "お問合せ";
            }
        },
        ETC_PASSCODE {
            @Override
            public String toString() {
                return "パスコード設定";
            }
        },
    }

    /**
     * 画面遷移追跡
     */
    public static void pv(Tracker tracker, PV_SCREEN screen) {
        // With no tracker the call does nothing; screen is dereferenced only inside this check.
        if (tracker != null) {
            // The screen name is set on the tracker itself, so it also stays attached to later
            // hits sent through the same tracker until another pv call replaces it.
            tracker.setScreenName(screen.toString());
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    /**
     * イベント追跡 - 日記
     */
    public static void trackEventDiary(Tracker tracker, EVENT_ACTION_DIARY action, Date date) {
        // The label is the date as a four-digit year, two-digit month and two-digit day joined by
        // slashes, and the action is the constant's name, such as regist or share_fb.
        trackEvent(tracker, "Diary", action.toString(), DateFormat.format("yyyy/MM/dd", date).toString());

        if (action == EVENT_ACTION_DIARY.share_fb) {
            // 処理なし
        } else if (action == EVENT_ACTION_DIARY.share_tw) {
            // 処理なし
        }
    }

    /**
     * Constant names go out verbatim as event actions, so renaming one changes what analytics
     * receives.
     */
    public enum EVENT_ACTION_DIARY {
        regist, update, share_fb, share_tw
    }

    /**
     * fromTo becomes the label unchanged; a null value leaves the event without a label.
     */
    public static void trackEventTimeline(Tracker tracker, EVENT_ACTION_TIMELINE action, String fromTo) {
        trackEvent(tracker, "Timeline", action.toString(), fromTo);
    }

    public enum EVENT_ACTION_TIMELINE {
        regist, update
    }

    public static void trackEventSchedule(Tracker tracker, EVENT_ACTION_SCHEDULE action, String fromTo) {
        trackEvent(tracker, "Schedule", action.toString(), fromTo);
    }

    public enum EVENT_ACTION_SCHEDULE {
        regist, update
    }

    /**
     * Category Sound with action play; title is the label.
     */
    public static void trackEventPlaySound(Tracker tracker, EVENT_ACTION_PLAY_SOUND action, String title) {
        trackEvent(tracker, "Sound", action.toString(), title);
    }

    public enum EVENT_ACTION_PLAY_SOUND {
        play
    }

    /**
     * Records banner show or click events in category Banner, labelled with the given title.
     */
    public static void trackEventBanner(Tracker tracker, EVENT_ACTION_BANNER action, String title) {
        trackEvent(tracker, "Banner", action.toString(), title);
    }

    public enum EVENT_ACTION_BANNER {
        show, click
    }

    /**
     * イベント追跡
     */
    private static void trackEvent(Tracker tracker, String category, String action, String label) {
        try {
            // Category and action are set on every event; the wrappers above supply them as fixed
            // strings and enum names.
            HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder().setCategory(category).setAction(action);
            // A null label is skipped, so the hit carries no label field at all.
            if (label != null) {
                builder.setLabel(label);
            }
            // The hit is built before this check, so a null tracker just discards it.
            if (tracker != null) {
                tracker.send(builder.build());
            }

        } catch (Exception e) {
            // An exception from building or sending is logged and dropped here, so it does not
            // reach the caller.
            LogUtil.e(TAG, "#trackEvent", e);
        }
    }

    public static void trackAppStart(Tracker tracker) {
    }
}
