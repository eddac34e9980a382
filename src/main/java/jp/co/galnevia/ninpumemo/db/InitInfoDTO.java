/*
 * Holds the initial-setup values that InitInfoDAO reads and writes: a date-kind flag, an expected
 * date stored as an integer, and a nullable pre-pregnancy weight. Every field starts null and each
 * setter simply replaces its value.
 */
package jp.co.galnevia.ninpumemo.db;

/**
 * 初期入力情報DTO
 *
 */
public class InitInfoDTO {

    /** 日付区分フラグ */
    private Integer date_kind;

    /** 予定日日付 */
    private Integer expected_date;

    /** 妊娠初期体重 */
    private Double prepregnancy_weight;

    /**
     * @return 日付区分フラグ
     */
    public Integer getDateKind() {
        return date_kind;
    }

    /**
     * @param date_kind 日付区分フラグ
     */
    public void setDateKind(Integer date_kind) {
        this.date_kind = date_kind;
    }

    /**
     * @return 予定日
     */
    public Integer getExpectedDate() {
        return expected_date;
    }

    /**
     * @param expected_date 予定日
     */
    public void setExpectedDate(Integer expected_date) {
        this.expected_date = expected_date;
    }

    /**
     * @return 妊娠初期体重
     */
    public Double getPrepregnancyWeight() {
        // Null when no weight was recorded.
        return prepregnancy_weight;
    }

    /**
     * @param prepregnancy_weight 妊娠初期体重
     */
    public void setPrepregnancyWeight(Double prepregnancy_weight) {
        this.prepregnancy_weight = prepregnancy_weight;
    }

}
