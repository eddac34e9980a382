package jp.co.galnevia.ninpumemo.db;

/**
 * タイムラインアイコンマスタDTO (table mst_tl_icon)
 */
public class MstTLIconDTO {

    /** アイコンID */
    private Integer id;
    /** アイコン名 */
    private String iconName;
    /** 既定のコメント */
    private String defaultComment;
    /** 表示順 */
    private Integer dispOrder;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getIconName() {
        return iconName;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    public String getDefaultComment() {
        return defaultComment;
    }

    public void setDefaultComment(String defaultComment) {
        this.defaultComment = defaultComment;
    }

    public Integer getDispOrder() {
        return dispOrder;
    }

    public void setDispOrder(Integer dispOrder) {
        this.dispOrder = dispOrder;
    }
}
