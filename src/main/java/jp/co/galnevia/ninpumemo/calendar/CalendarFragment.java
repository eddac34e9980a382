/*
 * Shows the calendar as a scrolling ListView of month rows whose adapter starts from today. A date
 * tapped in a CalendarView reaches onDateSelected through the adapter, which stores it, refreshes
 * the list without scrolling and passes it on to the listener set with setOnDateSelectedListener.
 * The selected date is kept only in a field and is handed back to each new adapter in
 * onCreateView.
 */
package jp.co.galnevia.ninpumemo.calendar;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import jp.co.galnevia.ninpumemo.R;
import jp.co.galnevia.ninpumemo.base.BaseFragment;
import jp.co.galnevia.ninpumemo.util.LogUtil;

/**
 * カレンダ
 * 月毎のカレンダを一覧表示する画面
 */
public class CalendarFragment extends BaseFragment implements CalendarView.OnDateSelectedListener {

    private static final String TAG = CalendarFragment.class.getSimpleName();

    private View mRootView;
    private Date mSelectedDate;
    /**
     * Optional; while it is null, selections still update the highlight but are not passed on.
     */
    private OnDateSelectedListener mOnDateSelectedListener;

    public interface OnDateSelectedListener {
        void onDateSelected(Date date);
    }

    /**
     * 日付選択イベントリスナーを設定する。
     * 選択イベント発生を通知するためのもの。
     *
     * @param l イベントリスナー
     */
    public void setOnDateSelectedListener(OnDateSelectedListener l) {
        mOnDateSelectedListener = l;
    }

    public static CalendarFragment newInstance() {
        LogUtil.d(TAG, "#newInstance");
        CalendarFragment fragment = new CalendarFragment();
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        LogUtil.d(TAG, "#onSaveInstanceState");
        super.onSaveInstanceState(bundle);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        LogUtil.d(TAG, "#onDetach");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.d(TAG, "#onCreateView mSelectedDate=" + mSelectedDate);

        mRootView = inflater.inflate(R.layout.fragment_calendar, container, false);
        ListView listView = (ListView) mRootView.findViewById(R.id.listView);

        ArrayList<Date> dataList = new ArrayList<>();

        // Lets this fragment take part in the options menu; onCreateOptionsMenu only calls the
        // default implementation.
        setHasOptionsMenu(true);

        // 今日の日付
        long todayTimestamp = Calendar.getInstance(Locale.JAPAN).getTimeInMillis();

        CalendarAdapter adapter = new CalendarAdapter(getContext(), R.layout.calendar, dataList);
        // The current time is used as the adapter's base, and the adapter's start position depends
        // on it.
        adapter.setBaseTimestamp(todayTimestamp);
        adapter.setOnDateSelectedListener(this);
        // Reapplies the field when the view is recreated, so the highlight survives as long as
        // this instance does, not across process death, since nothing is written to the bundle.
        adapter.setSelectedDate(mSelectedDate);
        listView.setAdapter(adapter);

        // 適切な項目へ移動
        listView.setSelection(adapter.getStartPosition());

        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        LogUtil.d(TAG, "#onViewCreated");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onDateSelected(Date date) {
        LogUtil.d(TAG, "selected date=" + date + " fmt=" + DateFormat.format("yyyy/MM", date));

        mSelectedDate = date;

        // カレンダーの表示を更新
        reload(false);

        if (mOnDateSelectedListener != null) {
            mOnDateSelectedListener.onDateSelected(date);
        }
    }

    /**
     * Requires that onCreateView has run, since it uses mRootView and the CalendarAdapter set
     * there. Passing true also scrolls back to the adapter's start position.
     */
    public void reload(boolean top) {
        ListView listView = (ListView) mRootView.findViewById(R.id.listView);
        CalendarAdapter adapter = (CalendarAdapter) listView.getAdapter();
        adapter.notifyDataSetChanged();
        if (top) {
            // 適切な項目へ移動
            listView.setSelection(adapter.getStartPosition());
        }
    }

}
