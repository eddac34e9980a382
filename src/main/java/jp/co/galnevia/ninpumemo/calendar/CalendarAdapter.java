package jp.co.galnevia.ninpumemo.calendar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 月毎のカレンダ一覧のアダプタ.
 * 1行に1か月分の CalendarView を表示する。行数を大きく取り、基準月を中央に置いて前後に無限に続くように見せる。
 */
public class CalendarAdapter extends ArrayAdapter<Date> {

    /** 行数 (中央が基準月) */
    private static final int MAX_SIZE = 2400;

    private final int mResource;
    private long mBaseTimestamp = System.currentTimeMillis();
    private Date mSelectedDate;
    private CalendarView.OnDateSelectedListener mOnDateSelectedListener;

    public CalendarAdapter(Context context, int resource, List<Date> objects) {
        super(context, resource, objects);
        mResource = resource;
    }

    /**
     * @param timestamp 基準月(開始位置の月)を含む時刻
     */
    public void setBaseTimestamp(long timestamp) {
        mBaseTimestamp = timestamp;
    }

    public void setOnDateSelectedListener(CalendarView.OnDateSelectedListener l) {
        mOnDateSelectedListener = l;
    }

    public void setSelectedDate(Date date) {
        mSelectedDate = date;
    }

    /**
     * @return 基準月の行位置
     */
    public int getStartPosition() {
        return MAX_SIZE / 2;
    }

    @Override
    public int getCount() {
        return MAX_SIZE;
    }

    /**
     * @return その行の月の1日
     */
    @Override
    public Date getItem(int position) {
        Calendar cal = Calendar.getInstance(Locale.JAPAN);
        cal.setTimeInMillis(mBaseTimestamp);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.add(Calendar.MONTH, position - getStartPosition());
        return cal.getTime();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CalendarView calendarView = (CalendarView) (convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(mResource, parent, false));
        Calendar cal = Calendar.getInstance(Locale.JAPAN);
        cal.setTime(getItem(position));
        calendarView.setOnDateSelectedListener(mOnDateSelectedListener);
        if (mSelectedDate != null) {
            calendarView.selectDate(mSelectedDate);
        }
        calendarView.setCalendar(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1);
        return calendarView;
    }
}
