package jp.co.galnevia.ninpumemo.db;

import java.io.Serializable;

/**
 * 子供情報DTO (table baby)
 */
public class BabyDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    /** ID */
    private Integer id;
    /** 名前 */
    private String name;
    /** 性別 m/f/u */
    private String sex;
    /** 誕生日 yyyyMMdd */
    private Integer birthDate;
    /** 写真のファイル名 */
    private String imageName;
    /** 移行フラグ */
    private Integer migrationFlag;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public Integer getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(Integer birthDate) {
        this.birthDate = birthDate;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public Integer getMigrationFlag() {
        return migrationFlag;
    }

    public void setMigrationFlag(Integer migrationFlag) {
        this.migrationFlag = migrationFlag;
    }
}
