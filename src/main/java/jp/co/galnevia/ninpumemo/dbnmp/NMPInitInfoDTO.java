/*
 * Holds one init_info row as filled by NMPInitInfoDAO.getInitInfo; the boxed fields stay null
 * until they are set.
 */
package jp.co.galnevia.ninpumemo.dbnmp;

public class NMPInitInfoDTO {

    /**
     * Raw date_kind number, not checked against the DAO's two COLUMN_VALUE_DATE_KIND constants.
     */
    private Integer date_kind;
    private Integer expected_date;
    private Double prepregnancy_weight;

    public Integer getDateKind() {
        return date_kind;
    }

    public void setDateKind(Integer date_kind) {
        this.date_kind = date_kind;
    }

    public Integer getExpectedDate() {
        return expected_date;
    }

    public void setExpectedDate(Integer expected_date) {
        this.expected_date = expected_date;
    }

    public Double getPrepregnancyWeight() {
        return prepregnancy_weight;
    }

    public void setPrepregnancyWeight(Double prepregnancy_weight) {
        this.prepregnancy_weight = prepregnancy_weight;
    }

}
