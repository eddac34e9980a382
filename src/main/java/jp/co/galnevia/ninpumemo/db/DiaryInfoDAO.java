/*
 * Reads and writes rows of the diary table through an open SQLiteDatabase that the caller passes
 * to every method, and turns each row into a DiaryInfoDTO. Read methods build a query with
 * SQLiteQueryBuilder, read the cursor from its first row and close it before returning. When
 * nothing matches, they give an empty list or map, or null for single-row lookups. Write methods
 * build SQL text, compile it and bind values by 1-based position. Apart from constants the class
 * declares no fields, and diary dates are handled as yyyyMMdd numbers, so comparing them orders
 * them by calendar.
 */
package jp.co.galnevia.ninpumemo.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.galnevia.ninpumemo.util.DateUtil;

public class DiaryInfoDAO extends BaseDAO {

	// テーブル名
	public static final String TBL_NAME = "diary";

	// 項目名
	/** ID */
	public static final String COLUMN_NAME_ID = "id";
	/** 妊婦日記日 */
	public static final String COLUMN_NAME_DIARY_DATE = "diary_date";
	/** 妊婦日記時 */
	public static final String COLUMN_NAME_DIARY_TIME = "diary_time";
	/** アイコンindex */
	public static final String COLUMN_NAME_ICON_INDEX = "icon_index";
	/** 画像ファイル名 */
	public static final String COLUMN_NAME_IMAGE_NAME = "image_name";
	/** メモ */
	public static final String COLUMN_NAME_MEMO = "diary_memo";
	/** 移行フラグ */
	public static final String COLUMN_NAME_MIGRATION_FLAG = "migration_flag";

	// 列インデックス
	public static final int COLUMN_INDEX_DIARY_DATE = 0;
	/**
	 * These 0-based positions cover only the first four columns of the insert statement.
	 * insertDiaryInfo adds 1 to each because SQLiteStatement bind positions start at 1, so diary
	 * date binds at 1 and memo at 4. The read methods use literal cursor indexes instead.
	 */
	public static final int COLUMN_INDEX_ICON_INDEX = 1;
	public static final int COLUMN_INDEX_IMAGE_NAME = 2;
	public static final int COLUMN_INDEX_MEMO = 3;

	/**
	 * 妊婦日記情報リストを返す。
	 * @param db
	 * @return
	 */
	public List<DiaryInfoDTO> getDiaryInfoList(SQLiteDatabase db){
		List<DiaryInfoDTO> list = new ArrayList<DiaryInfoDTO>();

		// クエリ実行
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(TBL_NAME);		
		// Selects every row with no filter and no ORDER BY, so the list follows whatever order
		// SQLite returns. The ID column is not selected, so each DTO's id stays null and cannot be
		// used with updateDiaryInfo.
		Cursor c = qb.query(db, new String[]{
				COLUMN_NAME_DIARY_DATE,    //妊婦日記日        0
				COLUMN_NAME_ICON_INDEX,    //アイコンindex    １
				COLUMN_NAME_IMAGE_NAME,    //画像ファイル名    ２
				COLUMN_NAME_MEMO,          //メモ              　３
			}, null, null, 
				null, null, null, null);

		// カーソル実行。
		c.moveToFirst();
		int count = c.getCount();
		if(count!=0){
			// moveToFirst runs before the loop, and each pass reads the current row and then
			// advances, so count passes visit each row once. Indexes 0 to 3 follow the projection
			// order above.
			for(int i = 0; i < count; i++) {
				DiaryInfoDTO bean = new DiaryInfoDTO();

				bean.setDiaryDate(c.getInt(0));
				bean.setIconIndex(c.getInt(1));
				bean.setImageName(c.getString(2));
				bean.setMemo(c.getString(3));
				list.add(bean);
				c.moveToNext();
			}
		}

		c.close();
		return list;
	}

	/**
	 * 指定した日付の妊婦日記情報を返す。
	 * @param db
	 * @param date
	 * @return
	 */
	public DiaryInfoDTO getDiaryInfoFromDate(SQLiteDatabase db, String date){
		DiaryInfoDTO bean = null;

		// クエリ実行
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(TBL_NAME);
		// The date string is bound as a parameter, so it must be in the same yyyyMMdd form that is
		// stored in diary_date.
		Cursor c = qb.query(
				db, 
				new String[]{
					COLUMN_NAME_DIARY_DATE,
					COLUMN_NAME_ICON_INDEX,
					COLUMN_NAME_IMAGE_NAME,
					COLUMN_NAME_MEMO,
				}, 
				COLUMN_NAME_DIARY_DATE + " = ?" , 
				new String[]{date}, 
				null, 
				null, 
				null, 
				null);

		// カーソル実行。
		c.moveToFirst();
		// Only the first matching row is read, even when several rows share the date. Null is
		// returned when none match.
		if(c.getCount()!=0){
			bean = new DiaryInfoDTO();

			bean.setDiaryDate(c.getInt(0));
			bean.setIconIndex(c.getInt(1));
			bean.setImageName(c.getString(2));
			bean.setMemo(c.getString(3));
		}
		c.close();

		return bean;
	}


	/**
	 * Expects at least six characters: the first four are the year and the next two the month. A
	 * shorter string throws StringIndexOutOfBoundsException and non-digits throw
	 * NumberFormatException.
	 */
	public List<DiaryInfoDTO> getDiaryInfoFromMonth(SQLiteDatabase db, String month){
		return getDiaryInfoFromMonth(db, Integer.parseInt(month.substring(0, 4)), Integer.parseInt(month.substring(4, 6)));
	}
	/**
	 * 指定年月の妊婦日記情報リストを返す。
	 * @param db
	 * @param year
	 * @param month
	 * @return
	 */
	public List<DiaryInfoDTO> getDiaryInfoFromMonth(SQLiteDatabase db, int year, int month){

		// 指定月月末日
		int lastDay = DateUtil.getLastDayOfMonth(year, month);

		// 指定月月初日
		String firstDateOfMonth = DateUtil.formatDateString(year, month, 1, "yyyyMMdd");

		// 指定月月末日
		String lastDateOfMonth = DateUtil.formatDateString(year, month, lastDay, "yyyyMMdd");

		List<DiaryInfoDTO> list = new ArrayList<DiaryInfoDTO>();

		// クエリ実行
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(TBL_NAME);
		// Both bounds are inclusive and run from day 01 to the month's last day from DateUtil. For
		// a 30-day month the range is yyyyMM01 to yyyyMM30, so every day of the month is included.
		String whereClause = 
				COLUMN_NAME_DIARY_DATE + " >= ? and " +
						COLUMN_NAME_DIARY_DATE + " <= ?";
		Cursor c = qb.query(
				db, 
				new String[]{
					COLUMN_NAME_DIARY_DATE,
					COLUMN_NAME_ICON_INDEX,
					COLUMN_NAME_IMAGE_NAME,
					COLUMN_NAME_MEMO,
				}, 
				whereClause, 
				new String[]{firstDateOfMonth, lastDateOfMonth}, 
				null, 
				null, 
				null, 
				null);

		// カーソル実行。
		c.moveToFirst();
		int count = c.getCount();
		if(count!=0){
			for(int i = 0; i < count; i++) {
				DiaryInfoDTO bean = new DiaryInfoDTO();

				bean.setDiaryDate(c.getInt(0));
				bean.setIconIndex(c.getInt(1));
				bean.setImageName(c.getString(2));
				bean.setMemo(c.getString(3));
				list.add(bean);
				c.moveToNext();
			}
		}
		c.close();

		return list;
	}


	/**
	 * 妊婦日記情報Mapを返す。
	 * @param db
	 * @param fromDate
	 * @param toDate
	 * @return
	 */
	public Map<String, DiaryInfoDTO> getDiaryInfo(SQLiteDatabase db, String fromDate, String toDate) {

		// The map is keyed by the diary date as a decimal string, such as the yyyyMMdd value
		// converted with toString.
		Map<String, DiaryInfoDTO> map = new HashMap<String, DiaryInfoDTO>();

		// クエリ実行
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(TBL_NAME);
		String whereClause = 
				COLUMN_NAME_DIARY_DATE + " >= ? and " +
						COLUMN_NAME_DIARY_DATE + " <= ?";
		Cursor c = qb.query(
				db, 
				new String[]{
					COLUMN_NAME_DIARY_DATE,
					COLUMN_NAME_ICON_INDEX,
					COLUMN_NAME_IMAGE_NAME,
					COLUMN_NAME_MEMO,
				}, 
				whereClause, 
				new String[]{fromDate, toDate}, 
				null, 
				null, 
				null, 
				null);

		// カーソル実行。
		c.moveToFirst();
		int count = c.getCount();
		if(count!=0){
			for(int i = 0; i < count; i++) {
				DiaryInfoDTO bean = new DiaryInfoDTO();

				// 妊婦日記日をキーとする
				Integer diaryDate = c.getInt(0);
				bean.setDiaryDate(diaryDate);
				bean.setIconIndex(c.getInt(1));
				bean.setImageName(c.getString(2));
				bean.setMemo(c.getString(3));
				// When several rows share a date, each later row replaces the earlier entry, so
				// the map keeps one DTO per date. Which one it keeps depends on the order SQLite
				// returns, since there is no ORDER BY.
				map.put(diaryDate.toString(), bean);
				c.moveToNext();
			}
		}
		c.close();

		return map;
	}


	/**
	 * 妊婦日記情報の中で、最も古い妊婦日記日情報を返す。
	 * @param db
	 * @return
	 */
	public DiaryInfoDTO getOldestDiaryInfo(SQLiteDatabase db){
		DiaryInfoDTO bean = null;

		// クエリ実行
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(TBL_NAME);

		// Sorting ascending with a limit of "1" returns the row with the smallest diary_date. If
		// several rows tie, SQLite chooses which one comes first.
		Cursor c = qb.query(
				db, 
				new String[]{
					COLUMN_NAME_DIARY_DATE,
					COLUMN_NAME_ICON_INDEX,
					COLUMN_NAME_IMAGE_NAME,
					COLUMN_NAME_MEMO,
				}, 
				null, 
				null, 
				null, 
				null, 
				COLUMN_NAME_DIARY_DATE + " ASC", 
				"1");

		// カーソル実行。
		c.moveToFirst();
		if(c.getCount()!=0){
			bean = new DiaryInfoDTO();

			bean.setDiaryDate(c.getInt(0));
			bean.setIconIndex(c.getInt(1));
			bean.setImageName(c.getString(2));
			bean.setMemo(c.getString(3));
		}
		c.close();

		return bean;
	}

	/**
	 * 新規妊婦日記情報登録処理を呼び出す。
	 * @param db
	 * @param dto
	 * @return
	 */
	public long insertDiaryInfo(SQLiteDatabase db, DiaryInfoDTO dto) {
		// dto.getDiaryDate() must not be null, because it is unboxed for bindLong. The icon, image
		// and memo may be null and are stored as SQL NULL.
		StringBuffer sql = new StringBuffer();
		sql.append("INSERT INTO ");
		sql.append(TBL_NAME);
		sql.append("( ");

		sql.append(COLUMN_NAME_DIARY_DATE);
		sql.append(", ");
		sql.append(COLUMN_NAME_ICON_INDEX);
		sql.append(", ");
		sql.append(COLUMN_NAME_IMAGE_NAME);
		sql.append(", ");
		sql.append(COLUMN_NAME_MEMO);
		sql.append(", ");
		sql.append(COLUMN_NAME_MIGRATION_FLAG);
		sql.append(", ");
		sql.append(COLUMN_NAME_DIARY_TIME);

		sql.append(") VALUES ");

		sql.append("(?, ?, ?, ?, ?, ?);");

		SQLiteStatement stmt = db.compileStatement(sql.toString());

		stmt.bindLong(COLUMN_INDEX_DIARY_DATE + 1, dto.getDiaryDate());
		if(dto.getIconIndex() == null) {
			stmt.bindNull(COLUMN_INDEX_ICON_INDEX + 1);
		} else {
			stmt.bindLong(COLUMN_INDEX_ICON_INDEX + 1, dto.getIconIndex());
		}

		if(dto.getImageName() == null) {
			stmt.bindNull(COLUMN_INDEX_IMAGE_NAME + 1);
		} else {
			stmt.bindString(COLUMN_INDEX_IMAGE_NAME + 1, dto.getImageName());
		}

		if(dto.getMemo() == null) {
			stmt.bindNull(COLUMN_INDEX_MEMO + 1);
		} else {
			stmt.bindString(COLUMN_INDEX_MEMO + 1, dto.getMemo());
		}

		// Positions 5 and 6 have no index constants. A null migration flag or diary time is stored
		// as 0 rather than NULL.
		if(dto.getMigrationFlag() == null) {
			stmt.bindLong(5, 0);
		} else {
			stmt.bindLong(5, dto.getMigrationFlag());
		}

		if(dto.getDiaryTime() == null) {
			stmt.bindLong(6, 0);
		} else {
			stmt.bindLong(6, dto.getDiaryTime());
		}

		// The value returned by executeInsert is the new row's ID, and getDiaryInfoByID can take
		// it.
		return stmt.executeInsert();
	}

	/**
	 * 妊婦日記情報更新処理を呼び出す。
	 * @param db
	 * @param dto
	 * @return
	 */
	public long updateDiaryInfo(SQLiteDatabase db, DiaryInfoDTO dto) {
		// Overwrites date, icon, image and memo on the row whose id matches. diary_time and
		// migration_flag are left as they are.
		StringBuffer sql = new StringBuffer();
		sql.append("UPDATE ");
		sql.append(TBL_NAME);
		sql.append(" ");

		sql.append("SET ");
		sql.append(COLUMN_NAME_DIARY_DATE);
		sql.append(" = ");
		sql.append("?, ");

		sql.append(COLUMN_NAME_ICON_INDEX);
		sql.append(" = ");
		sql.append("?, ");

		sql.append(COLUMN_NAME_IMAGE_NAME);
		sql.append(" = ");
		sql.append("?, ");

		sql.append(COLUMN_NAME_MEMO);
		sql.append(" = ");
		sql.append("? ");

		sql.append("WHERE ");
		sql.append(COLUMN_NAME_ID);
		sql.append(" = ?;");

		SQLiteStatement stmt = db.compileStatement(sql.toString());

		stmt.bindLong(1, dto.getDiaryDate());
		if(dto.getIconIndex() == null) {
			stmt.bindNull(2);
		} else {
			stmt.bindDouble(2, dto.getIconIndex());
		}

		if(dto.getImageName() == null) {
			stmt.bindNull(3);
		} else {
			stmt.bindString(3, dto.getImageName());
		}

		if(dto.getMemo() == null) {
			stmt.bindNull(4);
		} else {
			stmt.bindString(4, dto.getMemo());
		}

		// The id must be set, as it is on DTOs from getDiaryInfoByID or the date-filtered
		// getDiaryInfoList. Unboxing a null id throws NullPointerException.
		stmt.bindLong(5, dto.getId());

		return stmt.executeInsert();
	}
	/**
	 * 妊婦日記情報削除処理を呼び出す。(日付指定による削除)
	 * @param db
	 * @param diaryDate
	 * @return
	 */
	public long deleteDiaryInfo(SQLiteDatabase db, String diaryDate) {

		StringBuffer sql = new StringBuffer();
		sql.append("DELETE FROM ");
		sql.append(TBL_NAME);
		sql.append(" ");

		sql.append("WHERE ");
		sql.append(COLUMN_NAME_DIARY_DATE);
		sql.append(" = ?");

		SQLiteStatement stmt = db.compileStatement(sql.toString());

		// Long.valueOf throws NumberFormatException on non-numeric text. Every row with that date
		// is removed, not only the first.
		stmt.bindLong(1, Long.valueOf(diaryDate));

		return stmt.executeInsert();
	}
	
	/**
	 * 妊婦日記情報削除処理を呼び出す。(ID指定による削除)
	 * @param db
	 * @param id
	 * @return
	 */
	public long deleteDiaryInfo(SQLiteDatabase db, Long id) {

		StringBuffer sql = new StringBuffer();
		sql.append("DELETE FROM ");
		sql.append(TBL_NAME);
		sql.append(" ");

		sql.append("WHERE ");
		sql.append(COLUMN_NAME_ID);
		sql.append(" = ?");

		SQLiteStatement stmt = db.compileStatement(sql.toString());

		// A null id throws NullPointerException when it is unboxed for bindLong.
		stmt.bindLong(1, id);

		return stmt.executeInsert();
	}
	
	/**
	 * 	妊婦日記情報削除処理を呼び出す。
	 * @param db
	 * @return
	 */
	public long deleteAllDiaryInfo(SQLiteDatabase db){
		// With no WHERE clause, this statement removes every row in the table.
		StringBuffer sql = new StringBuffer();
		sql.append("DELETE FROM ");
		sql.append(TBL_NAME);
		SQLiteStatement stmt = db.compileStatement(sql.toString());
		return stmt.executeInsert();
	}

	/**
	 * 指定IDの妊婦日記情報を返す。
	 * @param db
	 * @param id
	 * @return
	 */
	public DiaryInfoDTO getDiaryInfoByID(SQLiteDatabase db, long id){
		DiaryInfoDTO bean = null;

		// クエリ実行
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(TBL_NAME);
		// This is the only read that selects migration_flag. Because ID comes first in the
		// projection, the other cursor indexes shift up by one compared with the other lookups.
		Cursor c = qb.query(
				db, 
				new String[]{
					COLUMN_NAME_ID,            //ID                ０
					COLUMN_NAME_DIARY_DATE,    //妊婦日記日        １
					COLUMN_NAME_ICON_INDEX,    //アイコンindex    ２
					COLUMN_NAME_IMAGE_NAME,    //画像ファイル名    ３
					COLUMN_NAME_MEMO,          //メモ              　４
					COLUMN_NAME_MIGRATION_FLAG //移行フラグ        　５
				}, 
				COLUMN_NAME_ID + " = ?" , 
				new String[]{String.valueOf(id)}, 
				null, 
				null, 
				null, 
				null);

		// カーソル実行。
		c.moveToFirst();
		if(c.getCount()!=0){
			bean = new DiaryInfoDTO();

			bean.setId(c.getLong(0));
			bean.setDiaryDate(c.getInt(1));
			bean.setIconIndex(c.getInt(2));
			bean.setImageName(c.getString(3));
			bean.setMemo(c.getString(4));
			bean.setMigrationFlag(c.getInt(5));
		}
		c.close();

		return bean;
	}
	
	/**
	 * 指定日の妊婦日記情報リストをID順に返す。
	 * @param db
	 * @param diaryDate
	 * @return
	 */
	public List<DiaryInfoDTO> getDiaryInfoList(SQLiteDatabase db, String diaryDate){
		List<DiaryInfoDTO> list = new ArrayList<DiaryInfoDTO>();

		// クエリ実行
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(TBL_NAME);

		// Ordering by id ascending lists several entries for the same date from the lowest ID
		// first. The ID is included so that results can be passed to updateDiaryInfo or to
		// deleteDiaryInfo by ID.
		Cursor c = qb.query(
				db, 
				new String[]{
					COLUMN_NAME_ID,            //ID                ０
					COLUMN_NAME_DIARY_DATE,    //妊婦日記日        １
					COLUMN_NAME_ICON_INDEX,    //アイコンindex    ２
					COLUMN_NAME_IMAGE_NAME,    //画像ファイル名    ３
					COLUMN_NAME_MEMO,          //メモ              　４
				}, 
				COLUMN_NAME_DIARY_DATE + " = ?" , 
				new String[]{diaryDate}, 
				null, 
				null, 
				COLUMN_NAME_ID + " ASC",
				null);

		// カーソル実行。
		c.moveToFirst();
		int count = c.getCount();
		if(count!=0){
			for(int i = 0; i < count; i++) {
				DiaryInfoDTO bean = new DiaryInfoDTO();

				bean.setId(c.getLong(0));
				bean.setDiaryDate(c.getInt(1));
				bean.setIconIndex(c.getInt(2));
				bean.setImageName(c.getString(3));
				bean.setMemo(c.getString(4));
				list.add(bean);
				c.moveToNext();
			}
		}

		c.close();

		return list;
	}
}
