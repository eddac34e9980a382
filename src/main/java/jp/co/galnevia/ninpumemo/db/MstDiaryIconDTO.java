package jp.co.galnevia.ninpumemo.db;

/**
 * 日記アイコンマスタDTO (table mst_diary_icon)
 */
public class MstDiaryIconDTO {

    /** アイコンID */
    private Integer id;
    /** 表示順 */
    private Integer dispOrder;

    public void setId(Integer id) {
        this.id = id;
    }

    public void setDispOrder(Integer dispOrder) {
        this.dispOrder = dispOrder;
    }
}
