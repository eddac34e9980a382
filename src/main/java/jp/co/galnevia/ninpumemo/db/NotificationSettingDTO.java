package jp.co.galnevia.ninpumemo.db;

/**
 * Holder for one notification_setting row. The kind constants are 0 to 3. FLAG_VALUE_OFF and
 * FLAG_VALUE_ON reuse the birthday and month-day kind objects, so OFF is 0 and ON is 1. Changing
 * either of those kind values changes the flag value as well. All of these are Integer objects, so
 * compare them with equals rather than ==.
 */
public class NotificationSettingDTO {
    /* 通知種類区分値 */
    // 誕生日
    public static final Integer NOTIFICATION_KIND_VALUE_BIRTHDAY = Integer.valueOf("0");
    // 日/月
    public static final Integer NOTIFICATION_KIND_VALUE_MONTH_DAY = Integer.valueOf("1");
    // 日数
    public static final Integer NOTIFICATION_KIND_VALUE_DAY_COUNT = Integer.valueOf("2");
    // 月数
    public static final Integer NOTIFICATION_KIND_VALUE_MONTH_COUNT = Integer.valueOf("3");

    /* フラグ値 */
    // OFF
    public static final Integer FLAG_VALUE_OFF = NOTIFICATION_KIND_VALUE_BIRTHDAY;
    // ON
    public static final Integer FLAG_VALUE_ON = NOTIFICATION_KIND_VALUE_MONTH_DAY;

    // お知らせ設定マスターID
    private Integer id;
    // 説明
    private String description;
    // 種類
    private Integer kind;
    // 配信時刻
    private Integer deliveryTime;
    // 性別
    private String sex;
    // 当日送信フラグ
    private Integer nowFlag;
    // 事前送信フラグ
    private Integer beforeFlag;
    // 事前送信日数
    private Integer beforeDayCount;


    /**
     * getId
     *
     * @return Integer id
     */
    public Integer getId() {
        return id;
    }
    /**
     * setId
     *
     * @param Integer id
     */
    public void setId(Integer id) {
        this.id = id;
    }
    /**
     * getDescription
     *
     * @return String description
     */
    public String getDescription() {
        return description;
    }
    /**
     * setDescription
     *
     * @param String description
     */
    public void setDescription(String description) {
        this.description = description;
    }
    /**
     * getKind
     *
     * @return Integer kind
     */
    public Integer getKind() {
        return kind;
    }
    /**
     * setKind
     *
     * @param Integer kind
     */
    public void setKind(Integer kind) {
        // Any Integer is stored, including null or a value outside 0 to 3. Nothing here ties it to
        // the kind constants.
        this.kind = kind;
    }
    /**
     * getDeliveryTime
     *
     * @return Integer deliveryTime
     */
    public Integer getDeliveryTime() {
        return deliveryTime;
    }
    /**
     * setDeliveryTime
     *
     * @param Integer deliveryTime
     */
    public void setDeliveryTime(Integer deliveryTime) {
        this.deliveryTime = deliveryTime;
    }
    /**
     * getSex
     *
     * @return String sex
     */
    public String getSex() {
        return sex;
    }
    /**
     * setSex
     *
     * @param String sex
     */
    public void setSex(String sex) {
        this.sex = sex;
    }
    /**
     * getNowFlag
     *
     * @return Integer nowFlag
     */
    public Integer getNowFlag() {
        return nowFlag;
    }
    /**
     * setNowFlag
     *
     * @param Integer nowFlag
     */
    public void setNowFlag(Integer nowFlag) {
        // Any Integer is stored. Nothing here limits it to FLAG_VALUE_OFF or FLAG_VALUE_ON.
        this.nowFlag = nowFlag;
    }
    /**
     * getBeforeFlag
     *
     * @return Integer beforeFlag
     */
    public Integer getBeforeFlag() {
        return beforeFlag;
    }
    /**
     * setBeforeFlag
     *
     * @param Integer beforeFlag
     */
    public void setBeforeFlag(Integer beforeFlag) {
        // Like nowFlag, any Integer is stored without a check against the flag constants.
        this.beforeFlag = beforeFlag;
    }
    /**
     * getBeforeDayCount
     *
     * @return Integer beforeDayCount
     */
    public Integer getBeforeDayCount() {
        return beforeDayCount;
    }
    /**
     * setBeforeDayCount
     *
     * @param Integer beforeDayCount
     */
    public void setBeforeDayCount(Integer beforeDayCount) {
        this.beforeDayCount = beforeDayCount;
    }

}
