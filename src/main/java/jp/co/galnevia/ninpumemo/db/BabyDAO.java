/*
 * Reads and writes rows of the baby table through a SQLiteDatabase supplied by the caller. Queries
 * go through SQLiteQueryBuilder with COLUMN_NAME_ALL, and fetchRow turns each cursor row into a
 * BabyDTO by column position, so the array order and fetchRow's indexes must stay in step. Writes
 * compile SQL with positional placeholders and bind SQL NULL for missing DTO fields. The migration
 * flag is written only on insert; it is never selected or updated here.
 */
package jp.co.galnevia.ninpumemo.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public class BabyDAO extends BaseDAO {

	public static final String TBL_NAME						= "baby";
	public static final String COLUMN_NAME_ID					= "id";
	public static final String COLUMN_NAME_NAME				= "name";
	public static final String COLUMN_NAME_SEX				= "sex";
	public static final String COLUMN_NAME_BIRTHDAY			= "birth_date";
	public static final String COLUMN_NAME_IMAGE_NAME		= "image_name";
	public static final String COLUMN_NAME_MIGRATION_FLAG  = "migration_flag";


	/**
	 * fetchRow reads these by position, with index 0 as id through index 4 as image name.
	 * migration_flag is left out, so it is never loaded into a BabyDTO.
	 */
	public static final	String[]	COLUMN_NAME_ALL	= {COLUMN_NAME_ID, COLUMN_NAME_NAME, COLUMN_NAME_SEX, COLUMN_NAME_BIRTHDAY, COLUMN_NAME_IMAGE_NAME};


	/**
	 * 赤ちゃん情報取得
	 * @param db
	 * @return
	 */
	public List<BabyDTO>		getBabyList (SQLiteDatabase db) {
		List<BabyDTO>	data = new ArrayList<BabyDTO>();

		final SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables(TBL_NAME);
		Cursor cursor = builder.query(db,
				COLUMN_NAME_ALL,
				null, null, null, null,
				COLUMN_NAME_ID + " ASC", null);

		// The cursor is placed on the first row before the loop, and each pass reads a row and
		// then advances. With zero rows the loop does not run and an empty list is returned.
		cursor.moveToFirst();
		final int cnt = cursor.getCount();
		if ( cnt == 0 ) {
		} else {
			for ( int j=0; j<cnt; j++ ) {
				data.add(fetchRow(cursor));
				cursor.moveToNext();
			}
		}

		cursor.close();

		return data;
	}

	/**
	 * 赤ちゃん情報取得
	 * @param db
	 * @param id
	 * @return
	 */
	public BabyDTO	getBabyById(SQLiteDatabase db, Integer id) {
		BabyDTO	data = null;

		final SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables(TBL_NAME);
		Cursor cursor = builder.query(db,
				COLUMN_NAME_ALL,
				COLUMN_NAME_ID + " = ?", new String[] {id.toString()}, null, null, null, null);

		cursor.moveToFirst();
		final int cnt = cursor.getCount();
		if ( cnt == 0 ) {
		} else {
			data = fetchRow(cursor);
		}

		cursor.close();

		return data;
	}

	/**
	 * select文実行＆結果をDTOに変換
	 * @return
	 */
	private BabyDTO fetchRow (Cursor cursor) {
		// Positions follow COLUMN_NAME_ALL. birth_date is read with getInt, while insert and
		// update bind it with bindLong.
		BabyDTO	data = new BabyDTO();
		data.setId(cursor.getInt(0));
		data.setName(cursor.getString(1));
		data.setSex(cursor.getString(2));
		data.setBirthDate(cursor.getInt(3));
		data.setImageName(cursor.getString(4));
		return data;
	}

	/**
	 * 新しい赤ちゃんを登録
	 * @param db
	 * @param dto
	 * @return
	 */
	public long	insertBaby(SQLiteDatabase db, BabyDTO dto) {
		StringBuffer sql = new StringBuffer();
		sql.append("INSERT INTO ")
			.append(TBL_NAME)
			.append(" ")
			.append("(")
			.append(COLUMN_NAME_NAME)
			.append(", ")
			.append(COLUMN_NAME_SEX)
			.append(", ")
			.append(COLUMN_NAME_BIRTHDAY)
			.append(", ")
			.append(COLUMN_NAME_IMAGE_NAME)
			.append(", ")
			.append(COLUMN_NAME_MIGRATION_FLAG)
			.append(") ")
			.append("VALUES ")
			.append("(?, ?, ?, ?,?)");		// 1 2 3 4 5

		SQLiteStatement	statement = db.compileStatement(sql.toString());

		if(dto.getName() == null) {
			statement.bindNull(1);
		} else {
			statement.bindString(1, dto.getName());
		}
		if(dto.getSex() == null) {
			statement.bindNull(2);
		} else {
			statement.bindString(2, dto.getSex());
		}
		if (dto.getBirthDate() == null) {
			statement.bindNull(3);
		} else {
			statement.bindLong(3, dto.getBirthDate());
		}
		if (dto.getImageName() == null) {
			statement.bindNull(4);
		} else {
			statement.bindString(4, dto.getImageName());
		}
		if (dto.getMigrationFlag() == null) {
			// A missing migration flag is stored as 0 rather than SQL NULL, unlike the other four
			// values.
			statement.bindLong(5, 0);
		} else {
			statement.bindLong(5, dto.getMigrationFlag());
		}

		// Returns the row id of the new row. The caller can use this as the id for later
		// getBabyById, updateBabyInfo or deleteBabyInfo calls.
		return statement.executeInsert();
	}

	/**
	 * 指定した赤ちゃん情報を更新
	 * @param db
	 * @param dto
	 * @return
	 */
	public long updateBabyInfo(SQLiteDatabase db, BabyDTO dto) {
		StringBuffer sql = new StringBuffer();
		sql.append("UPDATE ")
		.append(TBL_NAME)
		.append(" ")
		.append("SET ")
		.append(COLUMN_NAME_NAME)
		.append(" = ?, ")
		.append(COLUMN_NAME_SEX)
		.append(" = ?, ")
		.append(COLUMN_NAME_BIRTHDAY)
		.append(" = ?, ")
		.append(COLUMN_NAME_IMAGE_NAME)
		.append(" = ? ")
		.append("WHERE ")
		.append(COLUMN_NAME_ID)
		.append(" = ?");	// 1 2 3 4 5

		SQLiteStatement	statement = db.compileStatement(sql.toString());

		if(dto.getName() == null) {
			statement.bindNull(1);
		} else {
			statement.bindString(1, dto.getName());
		}
		if(dto.getSex() == null) {
			statement.bindNull(2);
		} else {
			statement.bindString(2, dto.getSex());
		}
		if (dto.getBirthDate() == null) {
			statement.bindNull(3);
		} else {
			statement.bindLong(3, dto.getBirthDate());
		}
		if (dto.getImageName() == null) {
			statement.bindNull(4);
		} else {
			statement.bindString(4, dto.getImageName());
		}
		// The id is unboxed for bindLong, so a DTO without an id throws NullPointerException. All
		// four data columns are overwritten, including with NULL for fields left unset.
		statement.bindLong(5, dto.getId());

		// Returns the number of rows changed, which is 0 when no baby has that id.
		return statement.executeUpdateDelete();
	}

	/**
	 * 指定した赤ちゃんの情報を削除
	 * @param db
	 * @param babyId
	 * @return
	 */
	public long deleteBabyInfo(SQLiteDatabase db, Integer babyId) {
		StringBuffer sql = new StringBuffer();
		sql.append("DELETE FROM ")
			.append(TBL_NAME)
			.append(" ")
			.append("WHERE ")
			.append(COLUMN_NAME_ID)
			.append(" = ?");			// 1

		SQLiteStatement statement = db.compileStatement(sql.toString());
		// A null babyId throws NullPointerException on unboxing. Comments in tl_comment for this
		// baby are not touched here; CommentInfoDAO.deleteCommentInfoFromBabyId removes those.
		statement.bindLong(1, babyId);

		return statement.executeUpdateDelete();
	}

}
