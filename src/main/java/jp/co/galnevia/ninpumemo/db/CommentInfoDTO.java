/*
 * Holds one tl_comment row in boxed, nullable fields that CommentInfoDAO fills from cursors and
 * binds into statements. On write a null field becomes SQL NULL, except migrationFlag, which
 * becomes 0 on insert; the DAO's queries never fill migrationFlag.
 */
package jp.co.galnevia.ninpumemo.db;

/**
 * 呟くのが表に合わせたｄｔｏファイル
 */
public class CommentInfoDTO {
    // PK
	/** コメントID */
	private	Integer	comment_id;
	/** 赤ちゃんID */
	private	Integer	baby_id;
	/** コメント日時 */
	private	Long	comment_date;
	/** コメント */
	private	String	comment;
	/** アイコン */
	private	Integer	iconIndex;
	/** 移行フラグ */
	private Integer	migrationFlag;

	public Integer getCommentId() {
		return comment_id;
	}
	public void setCommentId(Integer commentId) {
		this.comment_id = commentId;
	}
	public Integer getBabyId() {
		return baby_id;
	}
	public void setBabyId(Integer babyId) {
		this.baby_id = babyId;
	}
	/**
	 * A Long, matching the getLong read and the bindLong write of comment_date.
	 */
	public Long getCommentDate() {
		return comment_date;
	}
	public void setCommentDate(Long commentDate) {
		this.comment_date = commentDate;
	}
	public String getComment() {
		return comment;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}
	public Integer getIconIndex() {
		return iconIndex;
	}
	public void setIconIndex(Integer iconIndex) {
		this.iconIndex = iconIndex;
	}
	public Integer getMigrationFlag() {
		return migrationFlag;
	}
	public void setMigrationFlag(Integer migrationFlag) {
		this.migrationFlag = migrationFlag;
	}

}
