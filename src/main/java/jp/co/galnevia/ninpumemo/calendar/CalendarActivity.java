package jp.co.galnevia.ninpumemo.calendar;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.Date;

import jp.co.galnevia.ninpumemo.R;
import jp.co.galnevia.ninpumemo.base.BaseActionBarActivity;
import jp.co.galnevia.ninpumemo.diary.DiaryInputActivity;
import jp.co.galnevia.ninpumemo.schedule.ScheduleInputActivity;
import jp.co.galnevia.ninpumemo.timeline.TLListActivity;
import jp.co.galnevia.ninpumemo.util.AnalyticsUtil;
import jp.co.galnevia.ninpumemo.util.TrackUtil;

/**
 * カレンダー画面.
 * 月毎のカレンダー(CalendarFragment)を表示し、日付をタップするとその日の一覧(CalendarDailyFragment)を表示する。
 */
public class CalendarActivity extends BaseActionBarActivity
        implements CalendarFragment.OnDateSelectedListener, CalendarDailyFragment.OnSelectedDailyItemListener {

    private static final String BUNDLE_KEY_SELECTED_DATE = "selected_date";

    private static final int MENU_NEW_SCHEDULE = 1;
    private static final int MENU_NEW_DIARY = 2;

    /** 選択中の日付 */
    private Date mSelectedDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        setTitle("カレンダー");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, CalendarFragment.newInstance())
                    .commit();
        } else {
            mSelectedDate = (Date) savedInstanceState.getSerializable(BUNDLE_KEY_SELECTED_DATE);
        }
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                invalidateOptionsMenu();
            }
        });
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // 再生成されたフラグメントにもリスナーを設定する
        if (fragment instanceof CalendarFragment) {
            ((CalendarFragment) fragment).setOnDateSelectedListener(this);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // 他の画面で登録された内容を反映する
        if (fragment instanceof CalendarFragment && fragment.getView() != null) {
            ((CalendarFragment) fragment).reload(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        TrackUtil.PV_SCREEN screen = isDailyView() ? TrackUtil.PV_SCREEN.DAILY_VIEW : TrackUtil.PV_SCREEN.CALENDAR;
        AnalyticsUtil.getInstance(this).logScreen(this, screen.toString(), getClass().getName());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(BUNDLE_KEY_SELECTED_DATE, mSelectedDate);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (isDailyView()) {
            menu.add(0, MENU_NEW_SCHEDULE, 0, "予定追加").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            menu.add(0, MENU_NEW_DIARY, 0, "日記追加").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                if (isDailyView()) {
                    getSupportFragmentManager().popBackStack();
                } else {
                    finishToActivity();
                }
                return true;
            case MENU_NEW_SCHEDULE:
                onNewSchedule();
                return true;
            case MENU_NEW_DIARY:
                onNewDiary();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private boolean isDailyView() {
        return getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof CalendarDailyFragment;
    }

    @Override
    public void onDateSelected(Date date) {
        mSelectedDate = date;
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, CalendarDailyFragment.newInstance(date))
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onSelectedTimeline(int babyId, Date targetDate) {
        Intent intent = new Intent(this, TLListActivity.class);
        intent.putExtra(TLListActivity.INTENT_KEY_BABY_ID, babyId);
        intent.putExtra(TLListActivity.INTENT_KEY_TARGET_DATE, targetDate);
        startActivity(intent);
    }

    @Override
    public void onSelectedSchedule(long id) {
        Intent intent = new Intent(this, ScheduleInputActivity.class);
        intent.putExtra(ScheduleInputActivity.INTENT_KEY_SCHEDULE_ID, id);
        startActivity(intent);
    }

    @Override
    public void onSelectedDiary(long id) {
        Intent intent = new Intent(this, DiaryInputActivity.class);
        intent.putExtra(DiaryInputActivity.INTENT_KEY_DIARY_ID, id);
        startActivity(intent);
    }

    @Override
    public void onNewSchedule() {
        Intent intent = new Intent(this, ScheduleInputActivity.class);
        intent.putExtra(ScheduleInputActivity.INTENT_KEY_SCHEDULE_DATE, mSelectedDate);
        startActivity(intent);
    }

    @Override
    public void onNewDiary() {
        Intent intent = new Intent(this, DiaryInputActivity.class);
        intent.putExtra(DiaryInputActivity.INTENT_KEY_DIARY_DATE, mSelectedDate);
        startActivity(intent);
    }
}
