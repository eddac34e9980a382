/*
 * Plain holder for one diary row as filled by NMPDiaryInfoDAO.fetchRow, with a getter and setter
 * per field.
 */
package jp.co.galnevia.ninpumemo.dbnmp;

public class NMPDiaryInfoDTO {

    /**
     * Boxed types let each field stay null until its setter runs, so a new instance has all five
     * fields null.
     */
    private Integer diary_date;
    private Double weight;
    private Integer iconIndex;
    private String image_name;
    private String memo;

    public Integer getDiaryDate() {
        return diary_date;
    }

    public void setDiaryDate(Integer diary_date) {
        this.diary_date = diary_date;
    }

    public Double getWeight() {
        return weight;
    }

    public void setWeight(Double weight) {
        this.weight = weight;
    }

    public Integer getIconIndex() {
        return iconIndex;
    }

    public void setIconIndex(Integer iconIndex) {
        this.iconIndex = iconIndex;
    }

    public String getImageName() {
        return image_name;
    }

    public void setImageName(String image_name) {
        this.image_name = image_name;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

}
