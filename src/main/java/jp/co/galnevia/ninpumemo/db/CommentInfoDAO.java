/*
 * Reads and writes tl_comment rows, each holding a comment text, a baby id, a numeric comment_date
 * and an icon index. Every query selects the same five columns in the order fixed by the
 * COLUMN_INDEX constants and copies each row into a CommentInfoDTO. List queries return newest
 * first, with the higher comment id first on equal dates. Time windows are formed by appending
 * fixed digit suffixes to date strings from ApplicationUtil or the caller, then binding them
 * against comment_date. Writes use compiled statements with positional placeholders;
 * migration_flag is written only on insert.
 */
package jp.co.galnevia.ninpumemo.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import jp.co.galnevia.ninpumemo.util.ApplicationUtil;

/**
 * テーブル: tl_comment
 */
public class CommentInfoDAO extends BaseDAO {

	/**
	 * Each COLUMN_NAME constant is placed into the selection, ordering and SQL strings below, so
	 * renaming one changes every query that uses it.
	 */
	public static final String TBL_NAME = "tl_comment";
	public static final String COLUMN_NAME_COMMENT_ID	= "id";
	public static final String COLUMN_NAME_BABY_ID		= "baby_id";
	public static final String COLUMN_NAME_COMMENT_DATE	= "comment_date";
	public static final String COLUMN_NAME_COMMENT		= "comment";
	public static final String COLUMN_NAME_ICON_INDEX	= "icon_index";
	public static final String COLUMN_NAME_MIGRATION_FLAG  = "migration_flag";

	/**
	 * These positions match the order of the columns arrays below, and the queries read by them.
	 */
	public static final int COLUMN_INDEX_COMMENT_ID		= 0;
	public static final int COLUMN_INDEX_BABY_ID		= 1;
	public static final int COLUMN_INDEX_COMMENT_DATE	= 2;
	public static final int COLUMN_INDEX_COMMENT		= 3;
	public static final int COLUMN_INDEX_ICON_INDEX		= 4;

	/**
	 * コメントリスト取得
	 *
	 * @param db
	 * @return
	 */
	public List<CommentInfoDTO> getCommentInfoList(SQLiteDatabase db) {

		List<CommentInfoDTO>	list	= new ArrayList<CommentInfoDTO>();

		Cursor cursor = null;

		String tblName			= TBL_NAME;
		String[] columns		= new String[]{COLUMN_NAME_COMMENT_ID, COLUMN_NAME_BABY_ID, COLUMN_NAME_COMMENT_DATE, COLUMN_NAME_COMMENT, COLUMN_NAME_ICON_INDEX};
		String selection		= null;
		String[] args			= null;
		String groupBy			= null;
		String having			= null;
		// Sorting by id after date gives a fixed order among comments that share a timestamp.
		String orderBy			= COLUMN_NAME_COMMENT_DATE + " DESC, " + COLUMN_NAME_COMMENT_ID + " DESC ";
		String limit			= null;

		final SQLiteQueryBuilder	builder	= new SQLiteQueryBuilder();
		builder.setTables(tblName);
		cursor	= builder.query(db, columns, selection, args, groupBy, having, orderBy, limit);

		// The cursor is moved to the first row, then each pass reads a row and advances. A count
		// of 0 skips the loop, so an empty table yields an empty list, never null.
		cursor.moveToFirst();
		int cnt = cursor.getCount();
		if(cnt != 0) {
			for(int i=0;i<cnt;i++) {
				CommentInfoDTO	dto = new CommentInfoDTO();
				// Ids and icon index are read as long and narrowed with intValue, so values
				// outside int range would wrap.
				dto.setCommentId(new Long(cursor.getLong(COLUMN_INDEX_COMMENT_ID)).intValue());
				dto.setBabyId(new Long(cursor.getLong(COLUMN_INDEX_BABY_ID)).intValue());
				dto.setCommentDate(cursor.getLong(COLUMN_INDEX_COMMENT_DATE));
				dto.setComment(cursor.getString(COLUMN_INDEX_COMMENT));
				dto.setIconIndex(new Long(cursor.getLong(COLUMN_INDEX_ICON_INDEX)).intValue());
				list.add(dto);
				cursor.moveToNext();
			}
		}

		// カーソルを閉じる
		cursor.close();

		return list;
	}

	/**
	 * かくいじょうほうしゅとく
	 *
	 * @param db
	 * @param commentId
	 * @return
	 */
	public CommentInfoDTO getCommentInfoFromId(SQLiteDatabase db, Integer commentId) {
		// Stays null when no comment has this id, and that null is what the caller receives.
		CommentInfoDTO	dto = null ;
		Cursor cursor = null;

		String tblName			= TBL_NAME;
		String[] columns		= new String[]{COLUMN_NAME_COMMENT_ID, COLUMN_NAME_BABY_ID, COLUMN_NAME_COMMENT_DATE, COLUMN_NAME_COMMENT, COLUMN_NAME_ICON_INDEX};
		String selection		= COLUMN_NAME_COMMENT_ID + " = ?";
		// A null commentId throws NullPointerException at toString before any query runs.
		String[] args			= new String[] {commentId.toString()};
		String groupBy			= null;
		String having			= null;
		String orderBy			= null;
		String limit			= null;

		final SQLiteQueryBuilder	builder	= new SQLiteQueryBuilder();
		builder.setTables(tblName);
		cursor	= builder.query(db, columns, selection, args, groupBy, having, orderBy, limit);

		cursor.moveToFirst();
		int cnt = cursor.getCount();
		if ( cnt != 0 ) {
			dto = new CommentInfoDTO();
			dto.setCommentId(new Long(cursor.getLong(COLUMN_INDEX_COMMENT_ID)).intValue());
			dto.setBabyId(new Long(cursor.getLong(COLUMN_INDEX_BABY_ID)).intValue());
			dto.setCommentDate(cursor.getLong(COLUMN_INDEX_COMMENT_DATE));
			dto.setComment(cursor.getString(COLUMN_INDEX_COMMENT));
			dto.setIconIndex(new Long(cursor.getLong(COLUMN_INDEX_ICON_INDEX)).intValue());
		}

		// カーソルを閉じる
		cursor.close();

		return dto;
	}

	/**
	 * ４８時間分のツイート
	 * @param db
	 * @param babyId
	 * @return
	 */
	public List<CommentInfoDTO> getCommentInfoLast48Hour (SQLiteDatabase db, Integer babyId) {
		// 現在日時
		String currentDate = ApplicationUtil.getCurrentDateTimeStr() + "59";

		// 開始日時
		String startDate = ApplicationUtil.getFortyEightHoursBeforeDateStr() + "00";

		// currentDate is padded with "59" and startDate with "00", so the bounds reach the end and
		// the start of the last two-digit unit of the ApplicationUtil strings.
		List<CommentInfoDTO>	list	= new ArrayList<CommentInfoDTO>();

		Cursor cursor = null;

		String tblName			= TBL_NAME;
		String[] columns		= new String[]{COLUMN_NAME_COMMENT_ID, COLUMN_NAME_BABY_ID, COLUMN_NAME_COMMENT_DATE, COLUMN_NAME_COMMENT, COLUMN_NAME_ICON_INDEX};
		// Both bounds are inclusive, so a comment stamped exactly at startDate or currentDate is
		// returned. Comments dated after currentDate are left out.
		String selection		= COLUMN_NAME_BABY_ID + " = ? AND " + COLUMN_NAME_COMMENT_DATE + " <= ? AND " + COLUMN_NAME_COMMENT_DATE + " >= ?";
		String[] args			= new String[] {babyId.toString(), currentDate, startDate};
		String groupBy			= null;
		String having			= null;
		String orderBy			= COLUMN_NAME_COMMENT_DATE + " DESC, " + COLUMN_NAME_COMMENT_ID + " DESC ";
		String limit			= null;

		final SQLiteQueryBuilder	builder	= new SQLiteQueryBuilder();
		builder.setTables(tblName);
		cursor	= builder.query(db, columns, selection, args, groupBy, having, orderBy, limit);

		cursor.moveToFirst();
		int cnt = cursor.getCount();
		if(cnt != 0) {
			for(int i=0;i<cnt;i++) {
				CommentInfoDTO	dto = new CommentInfoDTO();
				dto.setCommentId(new Long(cursor.getLong(COLUMN_INDEX_COMMENT_ID)).intValue());
				dto.setBabyId(new Long(cursor.getLong(COLUMN_INDEX_BABY_ID)).intValue());
				dto.setCommentDate(cursor.getLong(COLUMN_INDEX_COMMENT_DATE));
				dto.setComment(cursor.getString(COLUMN_INDEX_COMMENT));
				dto.setIconIndex(new Long(cursor.getLong(COLUMN_INDEX_ICON_INDEX)).intValue());
				list.add(dto);
				cursor.moveToNext();
			}
		}

		// カーソルを閉じる
		cursor.close();

		return list;
	}

	/**
	 * ９６時間分のツイート
	 * @param db
	 * @param babyId
	 * @return
	 */
	public List<CommentInfoDTO> getCommentInfoLast96Hour (SQLiteDatabase db, Integer babyId) {
		// 現在日時
		String currentDate = ApplicationUtil.getCurrentDateTimeStr() + "59";

		// 開始日時
		String startDate = ApplicationUtil.getNinetySixHoursBeforeDateStr() + "00";

		List<CommentInfoDTO>	list	= new ArrayList<CommentInfoDTO>();

		Cursor cursor = null;

		String tblName			= TBL_NAME;
		String[] columns		= new String[]{COLUMN_NAME_COMMENT_ID, COLUMN_NAME_BABY_ID, COLUMN_NAME_COMMENT_DATE, COLUMN_NAME_COMMENT, COLUMN_NAME_ICON_INDEX};
		// Same shape as the 48-hour query; only the start string comes from the 96-hour helper, so
		// the 96-hour list contains the 48-hour list taken at the same moment.
		String selection		= COLUMN_NAME_BABY_ID + " = ? AND " + COLUMN_NAME_COMMENT_DATE + " <= ? AND " + COLUMN_NAME_COMMENT_DATE + " >= ?";
		String[] args			= new String[] {babyId.toString(), currentDate, startDate};
		String groupBy			= null;
		String having			= null;
		String orderBy			= COLUMN_NAME_COMMENT_DATE + " DESC, " + COLUMN_NAME_COMMENT_ID + " DESC ";
		String limit			= null;

		final SQLiteQueryBuilder	builder	= new SQLiteQueryBuilder();
		builder.setTables(tblName);
		cursor	= builder.query(db, columns, selection, args, groupBy, having, orderBy, limit);

		cursor.moveToFirst();
		int cnt = cursor.getCount();
		if(cnt != 0) {
			for(int i=0;i<cnt;i++) {
				CommentInfoDTO	dto = new CommentInfoDTO();
				dto.setCommentId(new Long(cursor.getLong(COLUMN_INDEX_COMMENT_ID)).intValue());
				dto.setBabyId(new Long(cursor.getLong(COLUMN_INDEX_BABY_ID)).intValue());
				dto.setCommentDate(cursor.getLong(COLUMN_INDEX_COMMENT_DATE));
				dto.setComment(cursor.getString(COLUMN_INDEX_COMMENT));
				dto.setIconIndex(new Long(cursor.getLong(COLUMN_INDEX_ICON_INDEX)).intValue());
				list.add(dto);
				cursor.moveToNext();
			}
		}

		// カーソルを閉じる
		cursor.close();

		return list;
	}

	/**
	 * ４８時間以前分のツイート
	 * @param db
	 * @param babyId
	 * @return
	 */
	public List<CommentInfoDTO> getCommentInfoPastFortyEightHour (SQLiteDatabase db, Integer babyId) {
		// 開始日時
		String startDate = ApplicationUtil.getFortyEightHoursBeforeDateStr() + "00";
		List<CommentInfoDTO>	list	= new ArrayList<CommentInfoDTO>();

		Cursor cursor = null;

		String tblName			= TBL_NAME;
		String[] columns		= new String[]{COLUMN_NAME_COMMENT_ID, COLUMN_NAME_BABY_ID, COLUMN_NAME_COMMENT_DATE, COLUMN_NAME_COMMENT, COLUMN_NAME_ICON_INDEX};
		// Strictly earlier than the start string plus "00", the lower bound of the 48-hour query.
		String selection		= COLUMN_NAME_BABY_ID + " = ? AND " + COLUMN_NAME_COMMENT_DATE + " < ?";
		// getCommentInfoLast48Hour uses >= on the same padded start string. When both are built
		// from the same start, a comment at or before the current time falls into exactly one of
		// the two lists.
		String[] args			= new String[] {babyId.toString(), startDate};
		String groupBy			= null;
		String having			= null;
		String orderBy			= COLUMN_NAME_COMMENT_DATE + " DESC, " + COLUMN_NAME_COMMENT_ID + " DESC ";
		String limit			= null;

		final SQLiteQueryBuilder	builder	= new SQLiteQueryBuilder();
		builder.setTables(tblName);
		cursor	= builder.query(db, columns, selection, args, groupBy, having, orderBy, limit);

		cursor.moveToFirst();
		int cnt = cursor.getCount();
		if(cnt != 0) {
			for(int i=0;i<cnt;i++) {
				CommentInfoDTO	dto = new CommentInfoDTO();
				dto.setCommentId(new Long(cursor.getLong(COLUMN_INDEX_COMMENT_ID)).intValue());
				dto.setBabyId(new Long(cursor.getLong(COLUMN_INDEX_BABY_ID)).intValue());
				dto.setCommentDate(cursor.getLong(COLUMN_INDEX_COMMENT_DATE));
				dto.setComment(cursor.getString(COLUMN_INDEX_COMMENT));
				dto.setIconIndex(new Long(cursor.getLong(COLUMN_INDEX_ICON_INDEX)).intValue());
				list.add(dto);
				cursor.moveToNext();
			}
		}

		// カーソルを閉じる
		cursor.close();

		return list;
	}

	/**
	 * コメントしゅとく
	 *
	 * @param db
	 * @param babyId
	 * @param date
	 * @return
	 */
	public List<CommentInfoDTO> getCommentInfoFromBabyIdAndDate(SQLiteDatabase db, Integer babyId, String date) {
		// Passing one date as both bounds covers that whole day, because getCommentInfo pads the
		// lower bound with "000000" and the upper bound with "235959".
		return getCommentInfo(db,babyId,date,date);
	}

	/**
	 * コメントしゅとく
	 *
	 * @param db
	 * @param babyId
	 * @param firstDate
	 * @param secondDate
	 * @return
	 */
	public List<CommentInfoDTO> getCommentInfo(SQLiteDatabase db, Integer babyId, String firstDate, String secondDate) {

		List<CommentInfoDTO>	list	= new ArrayList<CommentInfoDTO>();

		Cursor cursor = null;

		// The caller passes only a date prefix. Padding turns firstDate d into d000000 and
		// secondDate e into e235959, so the range runs from the start of the first day to the end
		// of the second. A null date throws NullPointerException in the StringBuffer constructor.
		StringBuffer stBuffer	= new StringBuffer(firstDate);
		stBuffer.append("000000");
		firstDate	= stBuffer.toString();
		stBuffer	= new StringBuffer(secondDate);
		stBuffer.append("235959");
		secondDate	= stBuffer.toString();

		String tblName			= TBL_NAME;
		String[] columns		= new String[]{COLUMN_NAME_COMMENT_ID, COLUMN_NAME_BABY_ID, COLUMN_NAME_COMMENT_DATE, COLUMN_NAME_COMMENT, COLUMN_NAME_ICON_INDEX};
		// Both ends are inclusive, and the rows are limited to the one baby.
		String selection		= COLUMN_NAME_BABY_ID + " = ? AND " + COLUMN_NAME_COMMENT_DATE + " >= ? AND " + COLUMN_NAME_COMMENT_DATE + " <= ?";
		String[] args			= new String[] {babyId.toString(), firstDate, secondDate};
		String groupBy			= null;
		String having			= null;
		String orderBy			= COLUMN_NAME_COMMENT_DATE + " DESC, " + COLUMN_NAME_COMMENT_ID + " DESC ";
		String limit			= null;

		final SQLiteQueryBuilder	builder	= new SQLiteQueryBuilder();
		builder.setTables(tblName);
		cursor	= builder.query(db, columns, selection, args, groupBy, having, orderBy, limit);

		cursor.moveToFirst();
		int cnt = cursor.getCount();
		if(cnt != 0) {
			for(int i=0;i<cnt;i++) {
				CommentInfoDTO	dto = new CommentInfoDTO();
				dto.setCommentId(new Long(cursor.getLong(COLUMN_INDEX_COMMENT_ID)).intValue());
				dto.setBabyId(new Long(cursor.getLong(COLUMN_INDEX_BABY_ID)).intValue());
				dto.setCommentDate(cursor.getLong(COLUMN_INDEX_COMMENT_DATE));
				dto.setComment(cursor.getString(COLUMN_INDEX_COMMENT));
				dto.setIconIndex(new Long(cursor.getLong(COLUMN_INDEX_ICON_INDEX)).intValue());
				list.add(dto);
				cursor.moveToNext();
			}
		}

		// カーソルを閉じる
		cursor.close();

		return list;
	}

	/**
	 * 指定日時より前の最新のコメントを取得
	 *
	 * @param db
	 * @param babyId
	 * @param date
	 * @return
	 */
	public CommentInfoDTO	getCriterialCommentInfo(SQLiteDatabase db, Integer babyId, String date) {

		CommentInfoDTO	dto	= null;

		Cursor cursor = null;

		String tblName			= TBL_NAME;
		String[] columns		= new String[]{COLUMN_NAME_COMMENT_ID, COLUMN_NAME_BABY_ID, COLUMN_NAME_COMMENT_DATE, COLUMN_NAME_COMMENT, COLUMN_NAME_ICON_INDEX};
		// Unlike getCommentInfo, date is bound unpadded, so the caller must supply it in the full
		// stored form for the strict less-than comparison to cut at the intended moment.
		String selection		= COLUMN_NAME_BABY_ID + " = ? AND " + COLUMN_NAME_COMMENT_DATE + " < ?";
		String[] args			= new String[] {babyId.toString(), date};
		String groupBy			= null;
		String having			= null;
		String orderBy			= COLUMN_NAME_COMMENT_DATE + " DESC";
		// Sorting descending with a limit of 1 returns only the latest comment before date, or
		// null when none exists. No id tiebreak is given, so the query does not fix which of
		// several comments with that same date is returned.
		String limit			= "1";

		final SQLiteQueryBuilder	builder	= new SQLiteQueryBuilder();
		builder.setTables(tblName);
		cursor	= builder.query(db, columns, selection, args, groupBy, having, orderBy, limit);

		cursor.moveToFirst();
		int cnt = cursor.getCount();
		if ( cnt != 0 ) {
			dto = new CommentInfoDTO();
			dto.setCommentId(new Long(cursor.getLong(COLUMN_INDEX_COMMENT_ID)).intValue());
			dto.setBabyId(new Long(cursor.getLong(COLUMN_INDEX_BABY_ID)).intValue());
			dto.setCommentDate(cursor.getLong(COLUMN_INDEX_COMMENT_DATE));
			dto.setComment(cursor.getString(COLUMN_INDEX_COMMENT));
			dto.setIconIndex(new Long(cursor.getLong(COLUMN_INDEX_ICON_INDEX)).intValue());
		}

		// カーソルを閉じる
		cursor.close();

		return dto;
	}

	/**
	 * ついーとのそうにゅう
	 *
	 * @param db
	 * @param dto
	 * @return
	 */
	public long insertCommentInfo(SQLiteDatabase db, CommentInfoDTO dto) {

		StringBuffer sql = new StringBuffer();
		sql.append("INSERT INTO ")
			.append(TBL_NAME)
			.append(" ")
			.append("(")
			.append(COLUMN_NAME_BABY_ID)
			.append(", ")
			.append(COLUMN_NAME_COMMENT_DATE)
			.append(", ")
			.append(COLUMN_NAME_COMMENT)
			.append(", ")
			.append(COLUMN_NAME_ICON_INDEX)
			.append(", ")
			.append(COLUMN_NAME_MIGRATION_FLAG)
			.append(") ")
			.append("VALUES ")
			.append("(?, ?, ?, ?, ?);");		// 1 2 3 4 5

		SQLiteStatement	statement = db.compileStatement(sql.toString());
		// babyId is unboxed with no null branch, so a DTO without a baby id throws
		// NullPointerException instead of storing NULL.
		statement.bindLong(1, dto.getBabyId());
		if (dto.getCommentDate() == null) {
			statement.bindNull(2);
		} else {
			statement.bindLong(2, dto.getCommentDate());
		}
		if (dto.getComment() == null) {
			statement.bindNull(3);
		} else {
			statement.bindString(3,dto.getComment());
		}
		if (dto.getIconIndex() == null) {
			statement.bindNull(4);
		} else {
			statement.bindLong(4, dto.getIconIndex());
		}
		if (dto.getMigrationFlag() == null) {
			// A missing migration flag is stored as 0, not SQL NULL, unlike the other columns.
			statement.bindLong(5, 0);
		} else {
			statement.bindLong(5, dto.getMigrationFlag());
		}

		// Returns the row id that SQLite assigns to the new comment.
		return statement.executeInsert();
	}

	/**
	 * コメントよしんのしゅうせい
	 *
	 * @param db
	 * @param dto
	 * @return
	 */
	public long updateCommentInfo(SQLiteDatabase db, CommentInfoDTO dto) {

		StringBuffer sql = new StringBuffer();
		sql.append("UPDATE ")
			.append(TBL_NAME)
			.append(" ")
			.append("SET ")
			.append(COLUMN_NAME_BABY_ID)
			.append(" = ?, ")
			.append(COLUMN_NAME_COMMENT_DATE)
			.append(" = ?, ")
			.append(COLUMN_NAME_COMMENT)
			.append(" = ?, ")
			.append(COLUMN_NAME_ICON_INDEX)
			.append(" = ? ")
			.append("WHERE ")
			.append(COLUMN_NAME_COMMENT_ID)
			.append(" = ?;");		// 1 2 3 4 5

		SQLiteStatement	statement = db.compileStatement(sql.toString());

		// Every column is rewritten, so fields left null in the DTO clear the stored values to
		// NULL.
		if (dto.getBabyId() == null ) {
			statement.bindNull(1);
		} else {
			statement.bindLong(1, dto.getBabyId());
		}
		if (dto.getCommentDate() == null) {
			statement.bindNull(2);
		} else {
			statement.bindLong(2, dto.getCommentDate());
		}
		if (dto.getComment() == null ) {
			statement.bindNull(3);
		} else {
			statement.bindString(3, dto.getComment());
		}
		if (dto.getIconIndex() == null) {
			statement.bindNull(4);
		} else {
			statement.bindLong(4, dto.getIconIndex());
		}
		// The comment id selects the row and is unboxed, so a DTO without one throws
		// NullPointerException.
		statement.bindLong(5, dto.getCommentId());

		return statement.executeInsert();
	}

	/**
	 * こめんとのさくじょ
	 *
	 * @param db
	 * @param commentId
	 * @return
	 */
	public long deleteCommentInfo(SQLiteDatabase db, Integer commentId) {

		StringBuffer sql = new StringBuffer();
		sql.append("DELETE FROM ")
			.append(TBL_NAME)
			.append(" ")
			.append("WHERE ")
			.append(COLUMN_NAME_COMMENT_ID)
			.append(" = ?;");		// 1

		SQLiteStatement	statement = db.compileStatement(sql.toString());

		statement.bindLong(1, commentId);

		return statement.executeInsert();
	}

	/**
	 * こめんとのさくじょ
	 *
	 * @param db
	 * @param babyId
	 * @return
	 */
	public long deleteCommentInfoFromBabyId(SQLiteDatabase db, Integer babyId) {
		StringBuffer sql = new StringBuffer();
		sql.append("DELETE FROM ")
			.append(TBL_NAME)
			.append(" ")
			.append("WHERE ")
			.append(COLUMN_NAME_BABY_ID)
			.append(" = ?;");	// 1

		SQLiteStatement statement = db.compileStatement(sql.toString());
		// Removes every comment of one baby in a single statement. BabyDAO.deleteBabyInfo removes
		// only the baby row, so both calls are needed to leave no orphaned comments.
		statement.bindLong(1, babyId);

		return statement.executeInsert();
	}

	/**
	 * commentのぜんぶさくじょ
	 * @param db
	 * @return
	 */
	public long deleteAllCommentInfo(SQLiteDatabase db) {

		StringBuffer sql = new StringBuffer();
		sql.append("DELETE FROM ")
			.append(TBL_NAME);

		// Without a WHERE clause this empties the whole table for all babies.
		SQLiteStatement	statement = db.compileStatement(sql.toString());

		return statement.executeInsert();
	}

}
