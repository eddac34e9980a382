/*
 * Holds one row of the diary table as DiaryInfoDAO reads or writes it. All fields are boxed types,
 * so null can mean the column was not read or the value is absent. The insert stores null icon,
 * image and memo as NULL, and null flag and time as 0.
 */
package jp.co.galnevia.ninpumemo.db;

public class DiaryInfoDTO {

	/**
	 * ID
	 */
	private Long id;

	/**
	 * 妊婦日記日
	 */
	private Integer diaryDate;
	
	/**
	 * 妊婦日記時
	 */
	private Integer diaryTime;

	/**
	 * アイコンindex
	 */
	private Integer iconIndex;

	/**
	 * 画像ファイル名
	 */
	private String imageName;

	/**
	 * メモ
	 */
	private String memo;
	
	/**
	 * 移行フラグ
	 */
	private Integer migrationFlag;

	
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public Integer getDiaryDate() {
		return diaryDate;
	}
	public void setDiaryDate(Integer diaryDate) {
		this.diaryDate = diaryDate;
	}
	public Integer getIconIndex() {
		return iconIndex;
	}
	public void setIconIndex(Integer iconIndex) {
		this.iconIndex = iconIndex;
	}
	public String getImageName() {
		return imageName;
	}
	public void setImageName(String imageName) {
		this.imageName = imageName;
	}
	public String getMemo() {
		return memo;
	}
	public void setMemo(String memo) {
		this.memo = memo;
	}
	public Integer getMigrationFlag() {
		return migrationFlag;
	}
	public void setMigrationFlag(Integer migrationFlag) {
		this.migrationFlag = migrationFlag;
	}
	/**
	 * Only insertDiaryInfo uses diaryTime. None of the DAO's read methods select diary_time, so it
	 * stays null on loaded DTOs.
	 */
	public Integer getDiaryTime() {
		return diaryTime;
	}
	public void setDiaryTime(Integer diaryTime) {
		this.diaryTime = diaryTime;
	}
	
}
