/*
 * Reads and writes rows of the schedule table in SQLite and turns each result row into a
 * ScheduleDTO. Each of the four list queries builds a WHERE clause with ? placeholders over dates
 * in yyyyMMdd form and runs it through SQLiteQueryBuilder. It then copies every row with fetchRow,
 * which reads columns by position. Insert and update compile a statement and bind the eleven data
 * columns from the DTO. They store null times for all-day entries, and a null baby id when kind is
 * 0 or no baby id is set. Every method works on the SQLiteDatabase the caller passes in.
 */
package jp.co.galnevia.ninpumemo.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.co.galnevia.ninpumemo.util.ConvertUtil;
import jp.co.galnevia.ninpumemo.util.DateUtil;
import jp.co.galnevia.ninpumemo.util.LogUtil;

/**
 * スケジュールテーブル用DAOクラス
 *
 */
public class ScheduleDAO extends BaseDAO {

    /**
     * These names are used in the query selections, orderings and the INSERT, UPDATE and DELETE
     * text, so renaming a column means changing it only here.
     */
    public static final String TBL_NAME = "schedule";
    public static final String COLUMN_NAME_ID = "id";
    public static final String COLUMN_NAME_TITLE = "title";
    public static final String COLUMN_NAME_START_DATE = "start_date";
    public static final String COLUMN_NAME_START_TIME = "start_time";
    public static final String COLUMN_NAME_END_DATE = "end_date";
    public static final String COLUMN_NAME_END_TIME = "end_time";
    public static final String COLUMN_NAME_KIND = "kind";
    public static final String COLUMN_NAME_BABY_ID = "baby_id";
    public static final String COLUMN_NAME_REPEAT_FLAG = "repeat_flag";
    public static final String COLUMN_NAME_ALLDAY_FLAG = "allday_flag";
    public static final String COLUMN_NAME_NOTICE_FLAG = "notice_flag";
    public static final String COLUMN_NAME_MEMO = "memo";

    /**
     * The order here is the cursor column order that fetchRow reads by index 0 to 11, so
     * reordering or inserting an entry shifts every field fetchRow fills.
     */
    private String[] COLUMN_NAME_ALL = {
            COLUMN_NAME_ID,
            COLUMN_NAME_TITLE,
            COLUMN_NAME_START_DATE,
            COLUMN_NAME_START_TIME,
            COLUMN_NAME_END_DATE,
            COLUMN_NAME_END_TIME,
            COLUMN_NAME_KIND,
            COLUMN_NAME_BABY_ID,
            COLUMN_NAME_REPEAT_FLAG,
            COLUMN_NAME_ALLDAY_FLAG,
            COLUMN_NAME_NOTICE_FLAG,
            COLUMN_NAME_MEMO
    };

    private String title;
    private Integer startDate;
    private Integer startTime;
    private Integer endDate;
    private Integer endTime;
    private Integer kind;
    private Integer babyId;
    private Integer repeatFlag;
    private Integer alldayFlag;
    private Integer noticeFlag;
    private String memo;

    /**
     * スケジュール一覧取得
     * 
     * @param db
     * @param year
     * @param month
     * @return
     */
    public List<ScheduleDTO> getScheduleList(SQLiteDatabase db, int year, int month) {
        List<ScheduleDTO> resultList = new ArrayList<ScheduleDTO>();

        // The month's first and last day, formatted as yyyyMMdd strings, bound the range; for a
        // 30-day month the bounds end in 01 and 30.
        int lastDayOfMonth = DateUtil.getLastDayOfMonth(year, month);

        String startDate = DateUtil.formatDateString(year, month, 1, "yyyyMMdd");
        String endDate = DateUtil.formatDateString(year, month, lastDayOfMonth, "yyyyMMdd");

        // The selection matches a schedule that starts inside the month, ends inside it, or starts
        // before the first day and ends after the last. Together these cover every schedule that
        // overlaps the month. Rows come back grouped by kind, then by start date.
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(TBL_NAME);

        // クエリの作成、実行
        Cursor cursor = qb.query(//
                db, //
                COLUMN_NAME_ALL, //
                "( " + COLUMN_NAME_START_DATE + " >= ? AND " + COLUMN_NAME_START_DATE + " <= ? ) OR ( " + COLUMN_NAME_END_DATE + " >= ? AND " + COLUMN_NAME_END_DATE + " <= ? ) OR ( " + COLUMN_NAME_START_DATE + " < ? AND " + COLUMN_NAME_END_DATE
                        + " > ? )", //
                new String[] { startDate, endDate, startDate, endDate, startDate, endDate },//
                null,//
                null,//
                COLUMN_NAME_KIND + " ASC," + COLUMN_NAME_START_DATE + " ASC",//
                null);

        // The cursor is positioned on the first row before the loop. Each pass reads the current
        // row and then advances, so the loop runs exactly getCount times. With no rows the loop is
        // skipped and an empty list is returned.
        cursor.moveToFirst();
        int resultCnt = cursor.getCount();
        LogUtil.d(ScheduleDAO.class.getSimpleName(), "getScheduleList(db,year,month) count=" + resultCnt);
        if (resultCnt != 0) {
            ScheduleDTO scheduleDTO = null;
            for (int i = 0; i < resultCnt; i++) {
                scheduleDTO = fetchRow(cursor);
                resultList.add(scheduleDTO);
                cursor.moveToNext();
            }
        }
        // The cursor is closed before returning, and no row is read after this point.
        cursor.close();

        return resultList;
    }

    /**
     * スケジュール一覧取得
     * 
     * @param db
     * @param yyyyMMdd
     * @return
     */
    public List<ScheduleDTO> getScheduleList(SQLiteDatabase db, String yyyyMMdd) {
        // A day's schedules are those with start_date on or before the day and end_date on or
        // after it. This includes multi-day entries: one from 20240101 to 20240103 is returned for
        // 20240102. Rows are ordered by start time.
        LogUtil.d(ScheduleDAO.class.getSimpleName(), "#getScheduleList targetDate=" + yyyyMMdd);
        List<ScheduleDTO> resultList = new ArrayList<ScheduleDTO>();

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(TBL_NAME);

        // クエリの作成、実行
        Cursor cursor = qb.query(//
                db, //
                COLUMN_NAME_ALL, //
                COLUMN_NAME_START_DATE + " <= ? AND " + COLUMN_NAME_END_DATE + " >= ?", //
                new String[] { yyyyMMdd, yyyyMMdd }, //
                null,//
                null,//
                COLUMN_NAME_START_TIME + " ASC",//
                null);

        // This uses the same read loop as the month query; an empty result gives an empty list.
        cursor.moveToFirst();
        int resultCnt = cursor.getCount();

        if (resultCnt != 0) {
            ScheduleDTO scheduleDTO = null;
            for (int i = 0; i < resultCnt; i++) {
                scheduleDTO = fetchRow(cursor);
                resultList.add(scheduleDTO);
                cursor.moveToNext();
            }
        }
        cursor.close();

        return resultList;
    }

    /**
     * 通知用一覧取得
     * 
     * @param db
     * @param targetDate
     * @return
     */
    public List<ScheduleDTO> getScheduleListForNotification(SQLiteDatabase db, Date targetDate) {
        // The selection keeps only rows with a nonzero notice flag that are still ahead of
        // targetDate. Such a row either starts on the same date with a start time strictly greater
        // than targetDate's time from ConvertUtil.toHHMM, or starts on a later date. All-day rows
        // store a null start_time, so under SQL null comparison they can only match through the
        // later-date branch.
        LogUtil.d(ScheduleDAO.class.getSimpleName(), "#getScheduleList targetDate=" + targetDate);
        List<ScheduleDTO> resultList = new ArrayList<ScheduleDTO>();

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(TBL_NAME);

        // クエリの作成、実行
        Cursor cursor = qb.query(//
                db, //
                COLUMN_NAME_ALL, //
                COLUMN_NAME_NOTICE_FLAG + " != 0 AND ( (" + COLUMN_NAME_START_DATE + " = ? AND " + COLUMN_NAME_START_TIME + " > ?) OR " + COLUMN_NAME_START_DATE + " > ? )", //
                new String[] { String.valueOf(ConvertUtil.toYYYYMMDD(targetDate)), String.valueOf(ConvertUtil.toHHMM(targetDate)), String.valueOf(ConvertUtil.toYYYYMMDD(targetDate)) }, //
                null,//
                null,//
                COLUMN_NAME_START_DATE + " ASC, " + COLUMN_NAME_START_TIME + " ASC",//
                null);

        // Rows arrive sorted by start date and then start time, so the list is in chronological
        // order.
        cursor.moveToFirst();
        int resultCnt = cursor.getCount();

        if (resultCnt != 0) {
            ScheduleDTO scheduleDTO = null;
            for (int i = 0; i < resultCnt; i++) {
                scheduleDTO = fetchRow(cursor);
                resultList.add(scheduleDTO);
                cursor.moveToNext();
            }
        }
        cursor.close();

        return resultList;
    }

    /**
     * 注射入力補助用 注射スケジュール一覧取得
     * 
     * @param db
     * @param inputDate
     * @param kind
     * @param selectedScheduleId
     *            選択したスケジュールのID
     * @param babyId
     * @return
     */
    public List<ScheduleDTO> getScheduleListForInjection(SQLiteDatabase db, Date inputDate, int kind, Long selectedScheduleId, Integer babyId) {
        // The two look-back windows both end on inputDate's own day and include it.
        LogUtil.d(ScheduleDAO.class.getSimpleName(), "#getScheduleListForInjection targetDate=" + inputDate);
        List<ScheduleDTO> resultList = new ArrayList<ScheduleDTO>();

        Calendar cal = Calendar.getInstance(Locale.JAPAN);
        cal.setTime(inputDate);
        // endDate is inputDate's day. startDate1 is 27 days earlier, giving a 28-day inclusive
        // window, and startDate2 is 6 days earlier, giving a 7-day window. For an inputDate of
        // 20240130, startDate1 is 20240103 and startDate2 is 20240124.
        int endDate = ConvertUtil.toYYYYMMDD(cal.getTime());
        cal.add(Calendar.DATE, -27);
        int startDate1 = ConvertUtil.toYYYYMMDD(cal.getTime());
        // The calendar is reset to inputDate before subtracting 6 days, because the earlier add
        // already moved it back 27 days.
        cal.setTime(inputDate);
        cal.add(Calendar.DATE, -6);
        int startDate2 = ConvertUtil.toYYYYMMDD(cal.getTime());

        // Kind 1 rows are searched in the 28-day window and kind 2 rows in the 7-day window. Both
        // must belong to babyId and must not be the row whose id equals selectedScheduleId.
        // Results are newest first.
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(TBL_NAME);

        // クエリの作成、実行（種別1は過去28日分、種別2は過去7日分）
        Cursor cursor = qb.query(//
                db, //
                COLUMN_NAME_ALL, //
                COLUMN_NAME_ID + " <> ? AND ( (" + COLUMN_NAME_START_DATE + " >= ? AND " + COLUMN_NAME_START_DATE + " <= ? AND " + COLUMN_NAME_KIND + " = ? ) OR (" + COLUMN_NAME_START_DATE + " >= ? AND "
                        + COLUMN_NAME_START_DATE + " <= ? AND " + COLUMN_NAME_KIND + " = ? ) ) AND " + COLUMN_NAME_BABY_ID + " = ?", //
                new String[] { String.valueOf(selectedScheduleId), String.valueOf(startDate1), String.valueOf(endDate), String.valueOf(1), String.valueOf(startDate2), String.valueOf(endDate), String.valueOf(2), String.valueOf(babyId) }, //
                null,//
                null,//
                COLUMN_NAME_START_DATE + " DESC",//
                null);

        // This uses the same read loop as the other list queries; an empty result gives an empty
        // list.
        cursor.moveToFirst();
        int resultCnt = cursor.getCount();

        if (resultCnt != 0) {
            ScheduleDTO scheduleDTO = null;
            for (int i = 0; i < resultCnt; i++) {
                scheduleDTO = fetchRow(cursor);
                resultList.add(scheduleDTO);
                cursor.moveToNext();
            }
        }
        cursor.close();

        return resultList;
    }

    /**
     * 対象項目取得
     * 
     * @param c
     * @return scheduleData
     */
    private ScheduleDTO fetchRow(Cursor c) {
        // Column indexes follow COLUMN_NAME_ALL: 0 is id, 2 to 5 are the dates and times, and 7 is
        // baby id. babyId is set only when column 7 is not null, so a row stored without a baby
        // leaves the DTO's babyId unset.
        ScheduleDTO scheduleData = new ScheduleDTO();
        scheduleData.setId(c.getLong(0));
        scheduleData.setTitle(c.getString(1));
        scheduleData.setStartDate(c.getInt(2));
        scheduleData.setStartTime(c.getInt(3));
        scheduleData.setEndDate(c.getInt(4));
        scheduleData.setEndTime(c.getInt(5));
        scheduleData.setKind(c.getInt(6));
        if (!c.isNull(7)) {
            scheduleData.setBabyId(c.getInt(7));
        }
        scheduleData.setRepeatFlag(c.getInt(8));
        scheduleData.setAlldayFlag(c.getInt(9));
        scheduleData.setNoticeFlag(c.getInt(10));
        scheduleData.setMemo(c.getString(11));
        return scheduleData;
    }

    /**
     * IDで指定されたスケジュール取得
     * 
     * @param db
     * @param id
     * 
     * @return
     */
    public ScheduleDTO getScheduleById(SQLiteDatabase db, Long id) {
        // This returns null when no row has the given id. id must be non-null because toString is
        // called on it.
        ScheduleDTO scheduleDTO = null;

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(TBL_NAME);

        Cursor cursor = qb.query(db, COLUMN_NAME_ALL, COLUMN_NAME_ID + " = ?", new String[] { id.toString() }, null, null, null, null);
        // The id column is matched by equality, so at most the first matching row is read into the
        // DTO.
        cursor.moveToFirst();
        int resultCnt = cursor.getCount();

        if (resultCnt != 0) {
            scheduleDTO = fetchRow(cursor);
        }
        cursor.close();

        return scheduleDTO;
    }

    /**
     * スケジュール情報登録
     * 
     * @param db
     * @param dto
     * @return 登録した行のID
     */
    public long insertSchedule(SQLiteDatabase db, ScheduleDTO dto) {
        // SQL文作成
        String sql = new StringBuffer()//
                .append("INSERT INTO ")//
                .append(TBL_NAME)//
                .append("( ")//
                .append(COLUMN_NAME_TITLE)//
                .append(", ")//
                .append(COLUMN_NAME_START_DATE)//
                .append(", ")//
                .append(COLUMN_NAME_START_TIME)//
                .append(", ")//
                .append(COLUMN_NAME_END_DATE)//
                .append(", ")//
                .append(COLUMN_NAME_END_TIME)//
                .append(", ")//
                .append(COLUMN_NAME_KIND)//
                .append(", ")//
                .append(COLUMN_NAME_BABY_ID)//
                .append(", ")//
                .append(COLUMN_NAME_REPEAT_FLAG)//
                .append(", ")//
                .append(COLUMN_NAME_ALLDAY_FLAG)//
                .append(", ")//
                .append(COLUMN_NAME_NOTICE_FLAG)//
                .append(", ")//
                .append(COLUMN_NAME_MEMO)//
                .append(") VALUES ")//
                .append("(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);")//
                .toString();

        // Bind indexes 1 to 11 follow the column list in the INSERT text. bindString rejects null
        // on Android, so title and memo must be non-null. When the all-day flag is 1, start and
        // end times are stored as null whatever the DTO holds.
        SQLiteStatement stmt = db.compileStatement(sql);
        stmt.bindString(1, dto.getTitle());
        stmt.bindLong(2, dto.getStartDate());
        if (dto.getAlldayFlag() == 1) {
            stmt.bindNull(3);
        } else {
            stmt.bindLong(3, dto.getStartTime());
        }
        stmt.bindLong(4, dto.getEndDate());
        if (dto.getAlldayFlag() == 1) {
            stmt.bindNull(5);
        } else {
            stmt.bindLong(5, dto.getEndTime());
        }
        stmt.bindLong(6, dto.getKind());
        // Baby id is stored only when kind is nonzero and the DTO has a baby id. Kind 0, or a
        // missing id, writes null, which fetchRow later leaves unset.
        if (dto.getKind() != 0 && dto.getBabyId() != null) {
            stmt.bindLong(7, dto.getBabyId());
        } else {
            stmt.bindNull(7);
        }
        stmt.bindLong(8, dto.getRepeatFlag());
        stmt.bindLong(9, dto.getAlldayFlag());
        stmt.bindLong(10, dto.getNoticeFlag());
        stmt.bindString(11, dto.getMemo());

        // executeInsert returns the new row's id, or -1 if the insert fails.
        return stmt.executeInsert();
    }

    /**
     * スケジュール情報更新
     * 
     * @param db
     * @param dto
     * @return 更新件数
     */
    public long updateSchedule(SQLiteDatabase db, ScheduleDTO dto) {
        // SQL文作成
        String sql = new StringBuffer()//
                .append("UPDATE ").append(TBL_NAME).append(" ")//
                .append("SET ")//
                .append(COLUMN_NAME_TITLE).append(" = ?, ")//
                .append(COLUMN_NAME_START_DATE).append(" = ?, ")//
                .append(COLUMN_NAME_START_TIME).append(" = ?, ")//
                .append(COLUMN_NAME_END_DATE).append(" = ?, ")//
                .append(COLUMN_NAME_END_TIME).append(" = ?, ")//
                .append(COLUMN_NAME_KIND).append(" = ?, ")//
                .append(COLUMN_NAME_BABY_ID).append(" = ?, ")//
                .append(COLUMN_NAME_REPEAT_FLAG).append(" = ?, ")//
                .append(COLUMN_NAME_ALLDAY_FLAG).append(" = ?, ")//
                .append(COLUMN_NAME_NOTICE_FLAG).append(" = ?, ")//
                .append(COLUMN_NAME_MEMO).append(" = ? ")//
                .append("WHERE ")//
                .append(COLUMN_NAME_ID).append(" = ?;")//
                .toString();

        // The binding rules are the same as insertSchedule's, so all-day rows clear both times and
        // kind 0 clears baby id. The row id is bound last at index 12 for the WHERE clause.
        SQLiteStatement stmt = db.compileStatement(sql);
        stmt.bindString(1, dto.getTitle());
        stmt.bindLong(2, dto.getStartDate());
        if (dto.getAlldayFlag() == 1) {
            stmt.bindNull(3);
        } else {
            stmt.bindLong(3, dto.getStartTime());
        }
        stmt.bindLong(4, dto.getEndDate());
        if (dto.getAlldayFlag() == 1) {
            stmt.bindNull(5);
        } else {
            stmt.bindLong(5, dto.getEndTime());
        }
        stmt.bindLong(6, dto.getKind());
        if (dto.getKind() != 0 && dto.getBabyId() != null) {
            stmt.bindLong(7, dto.getBabyId());
        } else {
            stmt.bindNull(7);
        }
        stmt.bindLong(8, dto.getRepeatFlag());
        stmt.bindLong(9, dto.getAlldayFlag());
        stmt.bindLong(10, dto.getNoticeFlag());
        stmt.bindString(11, dto.getMemo());
        stmt.bindLong(12, dto.getId());

        // This returns the number of rows changed, which is 0 when no row has the DTO's id.
        return stmt.executeUpdateDelete();
    }

    /**
     * スケジュール情報削除
     * 
     * @param db
     * @param id
     * @return
     */
    public long deleteSchedule(SQLiteDatabase db, Long id) {
        // SQL文作成
        String sql = new StringBuffer()//
                .append("DELETE FROM ").append(TBL_NAME).append(" ")//
                .append("WHERE ").append(COLUMN_NAME_ID).append(" = ?")//
                .toString();

        // id is unboxed for bindLong, so a null id throws before the statement runs. The return
        // value is the count of deleted rows, 0 if the id is absent.
        SQLiteStatement stmt = db.compileStatement(sql);
        stmt.bindLong(1, id);

        return stmt.executeUpdateDelete();
    }
}
