package jp.co.galnevia.ninpumemo.db;

/**
 * スケジュールDTO (table schedule)
 */
public class ScheduleDTO {

    /** ID */
    private Long id;
    /** タイトル */
    private String title;
    /** 開始日 yyyyMMdd */
    private Integer startDate;
    /** 開始時刻 HHmm */
    private Integer startTime;
    /** 終了日 yyyyMMdd */
    private Integer endDate;
    /** 終了時刻 HHmm */
    private Integer endTime;
    /** 種別 0:通常 1,2:予防接種 */
    private Integer kind;
    /** 子供ID (なしはnull) */
    private Integer babyId;
    /** 繰り返し */
    private Integer repeatFlag;
    /** 終日 */
    private Integer alldayFlag;
    /** 通知 (分前, 0:なし) */
    private Integer noticeFlag;
    /** メモ */
    private String memo;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Integer getStartDate() {
        return startDate;
    }

    public void setStartDate(Integer startDate) {
        this.startDate = startDate;
    }

    public Integer getStartTime() {
        return startTime;
    }

    public void setStartTime(Integer startTime) {
        this.startTime = startTime;
    }

    public Integer getEndDate() {
        return endDate;
    }

    public void setEndDate(Integer endDate) {
        this.endDate = endDate;
    }

    public Integer getEndTime() {
        return endTime;
    }

    public void setEndTime(Integer endTime) {
        this.endTime = endTime;
    }

    public Integer getKind() {
        return kind;
    }

    public void setKind(Integer kind) {
        this.kind = kind;
    }

    public Integer getBabyId() {
        return babyId;
    }

    public void setBabyId(Integer babyId) {
        this.babyId = babyId;
    }

    public Integer getRepeatFlag() {
        return repeatFlag;
    }

    public void setRepeatFlag(Integer repeatFlag) {
        this.repeatFlag = repeatFlag;
    }

    public Integer getAlldayFlag() {
        return alldayFlag;
    }

    public void setAlldayFlag(Integer alldayFlag) {
        this.alldayFlag = alldayFlag;
    }

    public Integer getNoticeFlag() {
        return noticeFlag;
    }

    public void setNoticeFlag(Integer noticeFlag) {
        this.noticeFlag = noticeFlag;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }
}
