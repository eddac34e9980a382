/*
 * Holds one icon record in five boxed fields behind plain getters and setters, with no logic of
 * its own, so the object's values are whatever its caller last set.
 */
package jp.co.galnevia.ninpumemo.db;

public class MstIconDTO {
    /**
     * Every field is a boxed Integer or String and starts as null until its setter runs, so
     * unboxing a getter result too early throws NullPointerException.
     */
    private Integer icon_index;
    private String icon_name;
    private String default_comment;
    private Integer disp_number;
    private Integer category_index;


    public Integer getIconIndex() {
        return icon_index;
    }
    public void setIconIndex(Integer icon_index) {
        this.icon_index = icon_index;
    }
    public String getIconName() {
        return icon_name;
    }
    public void setIconName(String icon_name) {
        this.icon_name = icon_name;
    }
    public String getDefaultComment() {
        return default_comment;
    }
    public void setDefaultComment(String default_comment) {
        this.default_comment = default_comment;
    }
    public Integer getDispNumber() {
        return disp_number;
    }
    public void setDispNumber(Integer disp_number) {
        this.disp_number = disp_number;
    }
    public Integer getCategoryIndex() {
        return category_index;
    }
    public void setCategoryIndex(Integer category_index) {
        this.category_index = category_index;
    }

}
