package jp.co.galnevia.ninpumemo.db;

/**
 * 子どもの健康DTO
 *
 */
public class HealthDTO {

    /** 身長 */
    private Double height;

    /** 体重 */
    private Double weight;

    /** 体温 */
    private Double bodyTemperature;

    /** ID */
    private Integer id;

    /** 乳幼児ID */
    private Integer babyId;

    /** 登録日 */
    private Integer registDate;

    /** 体重区分 */
    public static final int WEIGHT_UNIT_G = 1; // g
    public static final int WEIGHT_UNIT_KG = 2; // kg
    /**
     * Holds WEIGHT_UNIT_G or WEIGHT_UNIT_KG. insertHealth unboxes it, so it must be set before
     * inserting; updateHealth stores null as SQL NULL.
     */
    private Integer weightUnit;

    /** マイグレーション対象項目フラグ */
    private Integer migrationFlag;

    /**
     * @return 乳幼児ID
     */
    public Integer getBabyId() {
        return babyId;
    }

    /**
     * @param babyId 乳幼児ID
     */
    public void setBabyId(Integer babyId) {
        this.babyId = babyId;
    }

    /**
     * @return ID
     */
    public Integer getId() {
        return id;
    }

    /**
     * @param id ID
     */
    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * @return 登録日
     */
    public Integer getRegistDate() {
        return registDate;
    }

    /**
     * @param registDate 登録日
     */
    public void setRegistDate(Integer registDate) {
        this.registDate = registDate;
    }

    /**
     * @return 身長
     */
    public Double getHeight() {
        // Null means the height was not entered; it is stored as SQL NULL and skipped by the
        // height queries in HealthDAO.
        return height;
    }

    /**
     * @param height 身長
     */
    public void setHeight(Double height) {
        this.height = height;
    }

    /**
     * @return 体重
     */
    public Double getWeight() {
        return weight;
    }

    /**
     * @param weight 体重
     */
    public void setWeight(Double weight) {
        this.weight = weight;
    }

    /**
     * @return 体重単位
     */
    public Integer getWeightUnit() {
        return weightUnit;
    }

    /**
     * @param weightUnit 体重単位
     */
    public void setWeightUnit(Integer weightUnit) {
        this.weightUnit = weightUnit;
    }

    /**
     * @return マイグレーション対象項目フラグ
     */
    public Integer getMigrationFlag() {
        // insertHealth stores null as 0, and updateHealth never writes this value.
        return migrationFlag;
    }

    /**
     * @param migrationFlag マイグレーション対象項目フラグ
     */
    public void setMigrationFlag(Integer migrationFlag) {
        this.migrationFlag = migrationFlag;
    }

    /**
     * @param bodyTemperature the bodyTemperature to set
     */
    public void setBodyTemperature(Double bodyTemperature) {
        this.bodyTemperature = bodyTemperature;
    }

    /**
     * @return the bodyTemperature
     */
    public Double getBodyTemperature() {
        return bodyTemperature;
    }
}
