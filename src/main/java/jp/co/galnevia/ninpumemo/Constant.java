/*
 * Shared fixed values used across the app: flags that tell three migration sources apart, the
 * pregnancy length in days, placeholder tokens for repeat conditions, and the app and event
 * identifiers for an install-tracking service.
 */
package jp.co.galnevia.ninpumemo;

/**
 * 固定値を定義したクラス
 */
public class Constant {
    // 定数定義
    public static final int MIGRATION_FLAG_MAMMY = 0;
    /**
     * The three migration flags are 0, 1 and 2, all distinct, so a stored flag identifies exactly
     * one source.
     */
    public static final int MIGRATION_FLAG_NINPU = 1;
    public static final int MIGRATION_FLAG_BABY = 2;

    // 妊娠期間の日数
    public static final int BABY_DATE_COUNT = 280;

    // 繰り返し条件の変数
    public static final String COND_YEAR = "$COND_YEAR$";
    /**
     * Each token is wrapped in dollar signs, which sets it apart from ordinary text that holds the
     * same word.
     */
    public static final String COND_MONTH = "$COND_MONTH$";
    public static final String COND_DAY = "$COND_DAY$";
    public static final String COND_HOUR = "$COND_HOUR$";
    public static final String COND_MINUTE = "$COND_MINUTE$";

    // パーティトラック関連
    // Application ID
    public static final int PARTYTRACK_APP_ID = 0;
    // Application Key
    public static final String PARTYTRACK_APP_KEY = "YOUR_PARTYTRACK_APP_KEY";
    // Event IDs
    public static final int PARTYTRACK_EVENT_ID_START = 60609;
    public static final int PARTYTRACK_EVENT_ID_SHOW = 60612;
    public static final int PARTYTRACK_EVENT_ID_REGIST_DIARY = 60617;
    public static final int PARTYTRACK_EVENT_ID_REGIST_SCHEDULE = 65363;
    public static final int PARTYTRACK_EVENT_ID_REGIST_TIMELINE = 65364;
    public static final int PARTYTRACK_EVENT_ID_SNS_FB = 60620;
    public static final int PARTYTRACK_EVENT_ID_SNS_TW = 60634;
}
