/*
 * Shared-preference key names and the values and defaults stored under them. The key strings are
 * what is written to storage, so changing one, misspellings included, leaves values stored under
 * the old name unread.
 */
package jp.co.galnevia.ninpumemo;

/**
 * プリファレンス（保存領域）のキー定数宣言クラス
 *
 */
public class PreferenceConst {

	/** 最後に選択した経過画面に行く */
    public static final String PREF_KEY_LAST_ACTIVITY_NAME = "LastActivityName";

	/** 初期化処理を行ったバージョン */
    public static final String PREF_KEY_INITIALIZED_VERSION = "InitializedVersion";

	/** パスコードロック */
    public static final String PREF_KEY_PASS_CODE_LOCK = "PassCodeLock";

	/** 体重記録画面の単位 */
    public static final String PREF_KEY_WEIGHT_UNIT = "WeightUnit";

	/** 体重記録グラフ選択月 */
    public static final String PREF_KEY_LAST_SELECTED_GRAPH_MONTH = "LastSelectedGraphMonth";

	/** 最後に選択したバナーの表示タイプ */
    public static final String PREF_KEY_LAST_BANNER_TYPE = "AnimationBannerType";

	/** 最後に表示したインフォメーションバナーのインデックス */
    public static final String PREF_KEY_LAST_INFO_BANNER_INDEX = "AnimationInfoBannerIndex";

	/** 最後に表示したカタログバナーのインデックス */
    public static final String PREF_KEY_LAST_CATALOG_BANNER_INDEX = "AnimationCatalogBannerIndex";

	/** 最後に選択された子供のID、次の定期検診タイムライン */
    public static final String PREF_KEY_LAST_SELECTED_CHILD_ID_TIMELINE = "LastSelectedChildIdTimeline";

    /** 最後に選択された子供のID、身体測定グラフ */
    public static final String PREF_KEY_LAST_SELECTED_CHILD_ID_BODY = "LastSelectedChildIdIdBody";

	/** Twitterに自動転送する設定ON。OFF */
    public static final String PREF_KEY_TWITTER_SETTING = "TwitterSeting";

	/** Facebookに自動転送する設定ON。OFF */
    public static final String PREF_KEY_FACEBOOK_SETTING = "FacebookSeting";

	/** NINPUMEMOのデータの移行チェックを実施済みか */
    public static final String PREF_KEY_COMPLETED_IMPORT_NINPUMEMO = "CompletedImportNinpuMemo";

	/** BABYMEMOのデータの移行チェックを実施済みか */
    public static final String PREF_KEY_COMPLETED_IMPORT_BABYMEMO = "CompletedImportBabyMemo";

	/** アラームの最大番号 */
    public static final String PREF_KEY_ALARM_MAX_NO = "AlarmMaxNo";

	/** 最後に表示した妊娠キリ番 */
    public static final String PREF_KEY_LAST_SHOWED_KIRIBAN_PREGNANCY = "LastShowedKiribanPregnancy";

	/** 初回起動したかチェック用 */
    public static final String PREF_KEY_FIRST_TIME_START = "FirstTimeStart";

	/** 終了 */
    public static final String PREF_KEY_IS_FINISHED = "IsFinished";

    /** 手動でバックキーを押したことをチェック用 */
    public static final String PREF_KEY_PRESS_BACK_KEY = "PressBackKey";



    // 体重記録画面の単位
    public static final String PREF_WEIGHT_UNIT_VALUE_KILOGRAM = "0";
    /**
     * Weight units are stored as the strings "0" and "1" and shown as "kg" and "lb". The default
     * "0" below means kilograms.
     */
    public static final String PREF_WEIGHT_UNIT_VALUE_POUND = "1";
    public static final String PREF_WEIGHT_UNIT_DISP_VALUE_KILOGRAM = "kg";
    public static final String PREF_WEIGHT_UNIT_DISP_VALUE_POUND = "lb";

    // インフォメーションかカタログか判別
    public static final String PREF_VALUE_BANNER_TYPE_INFO = "0";
    /**
     * Banner type "0" is information and "1" is catalog. The default "0" starts with information.
     */
    public static final String PREF_VALUE_BANNER_TYPE_CATALOG = "1";

    // 初回起動
    public static final String PREF_VALUE_FIRST_TIME_STARTED = "1";

    // 初期値定義
    public static final String PREF_KEY_ = "";
    public static final String PREF_DEFAULT_VALUE_ = "";
    public static final String PREF_DEFAULT_VALUE_BANNER_TYPE = "0";
    /**
     * This default is the value MyApplication treats as having no passcode lock.
     */
    public static final String PREF_DEFAULT_VALUE_PASS_CODE_LOCK = "";
    public static final String PREF_DEFAULT_VALUE_WEIGHT_UNIT = "0";
    public static final boolean PREF_DEFAULT_VALUE_IS_FINISHED = false;
    /**
     * The finished flag is stored as a boolean. Its default, false, equals the off value.
     */
    public static final boolean PREF_IS_FINISHED_ON = true;
    public static final boolean PREF_IS_FINISHED_OFF = false;

}
