/*
 * Shows a baby's or the mother's height, weight or body temperature records as a horizontally
 * paged line graph, with each page covering a window of 30 days per selected month. The fragment
 * builds the toggle rows and the ViewPager, and the inner adapter builds each page on demand by
 * querying the database for that page's date window. It also fills gaps between records by
 * straight-line interpolation in convertMap, then fits a rounded axis range. The period choice is
 * stored per baby in preferences. Changing the graph type or period updates the shared adapter,
 * reattaches it to the pager and moves to the matching page.
 */
package jp.co.galnevia.ninpumemo.mytool;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ToggleButton;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import jp.co.galnevia.ninpumemo.R;
import jp.co.galnevia.ninpumemo.base.BaseFragment;
import jp.co.galnevia.ninpumemo.base.OnClickSafeListener;
import jp.co.galnevia.ninpumemo.db.DBOpenHelper;
import jp.co.galnevia.ninpumemo.db.HealthDAO;
import jp.co.galnevia.ninpumemo.db.HealthDTO;
import jp.co.galnevia.ninpumemo.db.InitInfoDAO;
import jp.co.galnevia.ninpumemo.db.InitInfoDTO;
import jp.co.galnevia.ninpumemo.util.ApplicationUtil;
import jp.co.galnevia.ninpumemo.util.ConvertUtil;
import jp.co.galnevia.ninpumemo.util.LogUtil;
import jp.co.galnevia.ninpumemo.util.PreferenceUtil;

/**
 * 身長＆体重グラフフラグメント
 */
public class HealthGraphFragment extends BaseFragment {
    /**
     * Argument key holding the baby id. An id of 0 is treated throughout as the unborn baby,
     * meaning the mother's own records.
     */
    private static final String BUNDLE_KEY_BABY_ID = "baby_id";
    private static final String TAG = "HealthGraphFragment";

    /**
     * 身長グラフ画面として表示する場合
     */
    private static final int GRAPH_TYPE_HEIGHT = 1;

    /**
     * 体重グラフ画面として表示する場合
     */
    private static final int GRAPH_TYPE_WEIGHT = 2;

    /**
     * 体温グラフ画面として表示する場合
     */
    private static final int GRAPH_TYPE_TEMPERATURE = 3;

    /**
     * Period lengths in months. Pages count each month as exactly 30 days, so MONTH_6 shows 180
     * days per page.
     */
    private static final int MONTH_1 = 1;

    private static final int MONTH_3 = 3;

    private static final int MONTH_6 = 6;

    private Integer mGraphType = null;

    /**
     * babyId is unboxed by putInt, so a null id fails here rather than later.
     */
    public static HealthGraphFragment newInstance(Integer babyId) {
        HealthGraphFragment healthGraphFragment = new HealthGraphFragment();

        Bundle bundle = new Bundle();
        bundle.putInt(BUNDLE_KEY_BABY_ID, babyId);
        healthGraphFragment.setArguments(bundle);

        return healthGraphFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final ToggleButton[] typeToggleButtons;
        final ToggleButton[] monthToggleButtons;
        View view = inflater.inflate(R.layout.fragment_health_graph, container, false);

        // Both arrays keep the order height, weight, temperature and 1, 3, 6 months. The click
        // handlers and the saved-month switch rely on those indexes.
        typeToggleButtons = new ToggleButton[3];
        typeToggleButtons[0] = (ToggleButton) view.findViewById(R.id.toggle_height);
        typeToggleButtons[1] = (ToggleButton) view.findViewById(R.id.toggle_weight);
        typeToggleButtons[2] = (ToggleButton) view.findViewById(R.id.toggle_temperature);
        monthToggleButtons = new ToggleButton[3];
        monthToggleButtons[0] = (ToggleButton) view.findViewById(R.id.toggle_1month);
        monthToggleButtons[1] = (ToggleButton) view.findViewById(R.id.toggle_3month);
        monthToggleButtons[2] = (ToggleButton) view.findViewById(R.id.toggle_6month);

        final int babyId = getArguments().getInt(BUNDLE_KEY_BABY_ID);
        final PreferenceUtil preferenceUtil = PreferenceUtil.getInstance(getActivity()
                .getApplicationContext());
        // The saved period for this baby decides which month toggle starts checked and how many
        // days each page spans.
        int lastSelectedMonth = preferenceUtil.getLastSelectedGraphMonth(babyId);
        switch (lastSelectedMonth) {
            case MONTH_1:
                monthToggleButtons[0].setChecked(true);
                break;
            case MONTH_3:
                monthToggleButtons[1].setChecked(true);
                break;
            case MONTH_6:
                monthToggleButtons[2].setChecked(true);
                break;
        }

        // The pager opens on the weight graph. If the saved month is
        // not 1, 3 or 6, no month button is checked but the adapter still uses that value.
        final InfiniteAdapter listAdapter = new InfiniteAdapter(getActivity()
                .getApplicationContext(), babyId, GRAPH_TYPE_WEIGHT, lastSelectedMonth);

        // The listener below only logs page events. Pages are identified purely by their offset
        // from the adapter's start position.
        final ViewPager currentPager = ((ViewPager) view.findViewById(R.id.pager_graph));
        PagerTabStrip strip = (PagerTabStrip) view.findViewById(R.id.strip);
        strip.setDrawFullUnderline(false);
        strip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);

        currentPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                LogUtil.d(TAG, "#onPageSelected position=" + position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                LogUtil.d(TAG, "#onPageScrollStateChanged state=" + state + " position="
                        + currentPager.getCurrentItem());
            }
        });
        currentPager.setAdapter(listAdapter);
        // Opens on the middle page, which is the window ending four days after today. Pages to the
        // left hold older windows.
        currentPager.setCurrentItem(listAdapter.getStartPosition(), false);

        if (babyId == 0) {
            // お腹の赤ちゃんの場合は身長モードに変更できない
            typeToggleButtons[0].setEnabled(false);
        }

        // Behaves like a radio group. The clicked type button is forced checked, the others are
        // unchecked, and only the selected one gets white text.
        for (int i = 0; i < typeToggleButtons.length; i++) {
            typeToggleButtons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToggleButton clickedButton = (ToggleButton) v;
                    LogUtil.d(TAG, clickedButton.getId() + " isChecked="
                            + clickedButton.isChecked());
                    for (ToggleButton toggleButton : typeToggleButtons) {
                        if (toggleButton.getId() != clickedButton.getId()) {
                            toggleButton.setChecked(false);
                        }
                        toggleButton.setTextColor(ContextCompat.getColor(getContext(),R.color.text_color));
                    }
                    // A click on an already checked ToggleButton would uncheck it, so it is
                    // re-checked here. As a result the block below runs on every click.
                    clickedButton.setChecked(true);

                    if (clickedButton.isChecked()) {
                        clickedButton.setTextColor(ContextCompat.getColor(getContext(),android.R.color.white));
                        switch (clickedButton.getId()) {
                            case R.id.toggle_height:
                                listAdapter.setGraphType(GRAPH_TYPE_HEIGHT);
                                break;
                            case R.id.toggle_weight:
                                listAdapter.setGraphType(GRAPH_TYPE_WEIGHT);
                                break;
                            case R.id.toggle_temperature:
                                listAdapter.setGraphType(GRAPH_TYPE_TEMPERATURE);
                                break;
                        }

                        int startPos = listAdapter.getStartPosition();
                        int lastPos = currentPager.getCurrentItem();
                        LogUtil.d(TAG, "startPos=" + startPos + " lastPos=" + lastPos + " page="
                                + (lastPos - startPos));

                        // Setting the same adapter again makes the pager drop and rebuild its
                        // pages with the new graph type. Restoring lastPos keeps the same date
                        // window.
                        currentPager.setAdapter(listAdapter);
                        currentPager.setCurrentItem(lastPos, false);
                    }
                }
            });
        }

        // These buttons use OnClickSafeListener, so clicks go through fireOnClick.
        for (int i = 0; i < monthToggleButtons.length; i++) {
            monthToggleButtons[i].setOnClickListener(new OnClickSafeListener() {
                @Override
                public void fireOnClick(View v) {
                    ToggleButton clickedButton = (ToggleButton) v;
                    // The state is read before all buttons are reset. Clicking the already
                    // selected period turns it off, isChecked is false, and the button is simply
                    // re-checked with no reload.
                    boolean isChecked = clickedButton.isChecked();
                    LogUtil.d("AAA", "checked=" + isChecked);
                    for (ToggleButton toggleButton : monthToggleButtons) {
                        toggleButton.setChecked(false);
                    }
                    clickedButton.setChecked(true);

                    if (isChecked) {
                        LogUtil.d("AAA", "しょり");
                        int lastMonths = listAdapter.getMonths();
                        int newMonths = MONTH_1;
                        if (clickedButton == monthToggleButtons[0]) {
                            newMonths = MONTH_1;
                        } else if (clickedButton == monthToggleButtons[1]) {
                            newMonths = MONTH_3;
                        } else if (clickedButton == monthToggleButtons[2]) {
                            newMonths = MONTH_6;
                        }
                        // Saved right away, so the next time this fragment opens for the same baby
                        // the pager uses this period.
                        preferenceUtil
                                .setLastSelectedGraphMonth(babyId,
                                        newMonths);

                        int startPos = listAdapter.getStartPosition();
                        int lastPos = currentPager.getCurrentItem();
                        // Converts the current page offset so the new period shows roughly the
                        // same time span. From 1 month at offset 5 to 3 months gives
                        // ceil(5*1/3)=2. Offset -3 gives ceil(-3/3)=-1. Going from 3 months back
                        // to 1, offset 2 becomes 6.
                        int page = lastPos - startPos;
                        int newPage = (int) Math
                                .ceil((double) (page * lastMonths) / newMonths);
                        LogUtil.d(TAG, "startPos=" + startPos + " lastPos=" + lastPos + " page="
                                + page + " lastMonths=" + lastMonths + " nextMonths=" + newMonths
                                + " newPage=" + newPage);

                        // The month count must be updated before the adapter is reattached. Page
                        // length, page titles and circle drawing all read mMonths when pages are
                        // rebuilt.
                        listAdapter.setMonths(newMonths);
                        currentPager.setAdapter(listAdapter);
                        currentPager.setCurrentItem(startPos + newPage, false);
                    }
                }
            });
        }

        return view;
    }

    /**
     * データを補完する。<br>
     * 記録のある日付の間の差分を体重・身長各々で日数で均等割りし、間の日付のデータを補完したMapを返す。<br>
     */
    private Map<Integer, HealthDTO> convertMap(Map<Integer, HealthDTO> surveyMap, boolean isIncluded) {
        // A TreeMap keeps the result ordered by its integer date keys, so the filled-in days and
        // the real records come out in date order.
        Map<Integer, HealthDTO> graphMap = new TreeMap<>();

        // With fewer than two records there is nothing to interpolate. The input map itself is
        // returned, not a copy.
        if (surveyMap.size() < 2) {
            return surveyMap;
        }

        // Records are walked in the key order of surveyMap, each one paired with the record just
        // before it.
        Integer[] keys = surveyMap.keySet().toArray(new Integer[0]);
        /**
         * 日数の差分
         */
        int days;
        /**
         * 毎日の体重増加幅
         */
        double uppedWeight;
        /**
         * 毎日の身長増加幅
         */
        double uppedHeight;

        Integer key = keys[0];
        HealthDTO oneBeforeHealthDTO = surveyMap.get(key);
        graphMap.put(key, oneBeforeHealthDTO);

        for (int i = 1; i < keys.length; i++) {
            key = keys[i];

            HealthDTO newHealthDTO = surveyMap.get(key);

            try {
                // days is the gap between the two records' registration dates as computed by
                // ApplicationUtil.differenceDays. Neighbouring days are copied as they are.
                days = ApplicationUtil.differenceDays(newHealthDTO.getRegistDate().toString(),
                        oneBeforeHealthDTO.getRegistDate().toString());

                System.out.println(" days=" + days);

                if (days == 1) {
                    graphMap.put(key, newHealthDTO);
                    oneBeforeHealthDTO = newHealthDTO;
                    continue;
                }

                // The per-day step stays 0 unless both records have a height. If only the earlier
                // record has one, the filled days repeat the earlier height. If the earlier one
                // has none, the filled days get no height.
                uppedHeight = 0d;
                if (oneBeforeHealthDTO.getHeight() != null && newHealthDTO.getHeight() != null) {
                    uppedHeight = (newHealthDTO.getHeight() - oneBeforeHealthDTO
                            .getHeight()) / days;
                }

                uppedWeight = 0d;
                if (oneBeforeHealthDTO.getWeight() != null && newHealthDTO.getWeight() != null) {
                    uppedWeight = (newHealthDTO.getWeight() - oneBeforeHealthDTO.getWeight())
                            / days;
                }

                // Filler records start at the earlier record's date and move forward one day per
                // step. For example, 3.0 kg on day D and 3.3 kg on day D+3 gives days=3 and a step
                // of 0.1, which fills D+1=3.1, D+2=3.2 and D+3=3.3.
                Calendar calendar = Calendar.getInstance(Locale.JAPAN);
                calendar.setTime(ConvertUtil.toDate(oneBeforeHealthDTO.getRegistDate()));
                for (int j = 0; j < days; j++) {
                    HealthDTO healthDTO = new HealthDTO();

                    if (oneBeforeHealthDTO.getHeight() != null) {
                        healthDTO.setHeight(oneBeforeHealthDTO
                                .getHeight() + uppedHeight * (j + 1));
                    }

                    if (oneBeforeHealthDTO.getWeight() != null) {
                        healthDTO.setWeight(oneBeforeHealthDTO
                                .getWeight() + uppedWeight * (j + 1));
                    }

                    // Filler records copy only height, weight and weight unit. Body temperature is
                    // never set on them, so temperature graphs only get values on recorded days.
                    healthDTO.setWeightUnit(oneBeforeHealthDTO.getWeightUnit());

                    calendar.add(Calendar.DATE, 1);
                    healthDTO.setRegistDate(ConvertUtil.toYYYYMMDD(calendar.getTime()));

                    // The last pass of the loop lands on the newer record's own date. The put
                    // after the loop then overwrites it with the real record.
                    graphMap.put(ConvertUtil.toYYYYMMDD(calendar.getTime()), healthDTO);
                }

                graphMap.put(key, newHealthDTO);
                oneBeforeHealthDTO = newHealthDTO;

            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return graphMap;
    }

    /**
     * Adapter with a fixed large page count that simulates endless paging. Every page is a fresh
     * HealthGraphView built from the current mMonths and mGraphType, so changing either one only
     * takes effect once the pager rebuilds its pages.
     */
    class InfiniteAdapter extends PagerAdapter {
        /**
         * 2400 pages with the start at 1200 allow 1199 pages forward and 1200 back from the
         * current window. At 1 month per page that is about a century either way.
         */
        private static final int MAX_SIZE = 2400;
        private Context mContext;
        private int mBabyId;
        private int mGraphType;
        private int mMonths;

        public InfiniteAdapter(Context context, int babyId, int graphType, int months) {
            mContext = context;
            mBabyId = babyId;
            mGraphType = graphType;
            mMonths = months;
        }

        public void setMonths(int months) {
            mMonths = months;
        }

        public int getMonths() {
            return mMonths;
        }

        public void setGraphType(int graphType){
            mGraphType = graphType;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            LogUtil.d(TAG, "#destroyItem position=" + position);

            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is the graph view itself, so matching is by identity of that view.
            return view.equals(object);
        }

        @Override
        public int getCount() {
            return MAX_SIZE;
        }

        /**
         * Middle page, the one whose window contains today.
         */
        public int getStartPosition() {
            return MAX_SIZE / 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // This must compute the same window as instantiateItem. The end date is today plus 4
            // days, shifted by 30*months days per page of offset. The start date is 30*months-1
            // days before it. With months=1 at the start page, the window runs from today-25 to
            // today+4.
            Calendar endCalendar = Calendar.getInstance(Locale.JAPAN);
            endCalendar.add(Calendar.DATE, 4);
            endCalendar.add(Calendar.DATE, (30 * mMonths) * (position - getStartPosition()));
            Date endDate = endCalendar.getTime();

            endCalendar.add(Calendar.DATE, (30 * mMonths * -1) + 1);
            Date startDate = endCalendar.getTime();

            Calendar sCal = Calendar.getInstance(Locale.JAPAN);
            Calendar eCal = Calendar.getInstance(Locale.JAPAN);
            sCal.setTime(startDate);
            eCal.setTime(endDate);

            // The year is repeated on the end month only when the window crosses a year boundary.
            // Otherwise the title reads as year and month followed by the end month.
            if (sCal.get(Calendar.YEAR) != eCal.get(Calendar.YEAR)) {
                return String.valueOf(DateFormat.format("yyyy年MM月", sCal)) + "～"
                        + String.valueOf(DateFormat.format("yyyy年MM月", eCal));
            }

            return String.valueOf(DateFormat.format("yyyy年MM月", sCal)) + "～"
                    + String.valueOf(DateFormat.format("MM月", eCal));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LogUtil.d(TAG, "#instantiateItem position=" + position
                    + " container#getChildCount="
                    + container.getChildCount());

            HealthGraphView graphView = new HealthGraphView(mContext);
            // Point circles are drawn only in the 1-month view, where each point has the most
            // width.
            graphView.setDrawCircle(mMonths == MONTH_1);

            switch (mGraphType) {
                case GRAPH_TYPE_HEIGHT:
                    graphView.setGraphLabel("cm");
                    break;
                case GRAPH_TYPE_WEIGHT:
                    graphView.setGraphLabel("kg");
                    break;
                case GRAPH_TYPE_TEMPERATURE:
                    graphView.setGraphLabel("℃");
            }

            GraphData<Date, GraphValue> graphData;
            graphData = new GraphData<>();

            // Today's date is kept as an integer date key so it can be compared with the day keys
            // built below.
            Calendar tCal = Calendar.getInstance(Locale.JAPAN);
            int todayYMD = ConvertUtil.toYYYYMMDD(tCal.getTime());

            Calendar endCalendar = Calendar.getInstance(Locale.JAPAN);
            endCalendar.add(Calendar.DATE, 4);
            endCalendar.add(Calendar.DATE, (30 * mMonths) * (position - getStartPosition()));
            Date endDate = endCalendar.getTime();

            endCalendar.add(Calendar.DATE, (30 * mMonths * -1) + 1);
            Date startDate = endCalendar.getTime();

            LogUtil.d(TAG, DateFormat.format("yyyy/MM/dd", startDate) + "～"
                    + DateFormat.format("yyyy/MM/dd", endDate));

            // The database is opened, read and closed once per page. If any query throws, the
            // error is logged and the values not yet read stay null.
            DBOpenHelper helper = DBOpenHelper.getInstance(mContext);
            Map<Integer, HealthDTO> surveyMap = null;
            HealthDTO lastCutHealthDTO = null;
            HealthDTO nextCutHealthDTO = null;
            Double[] maxMin = null;
            InitInfoDTO initInfoDTO = null;
            try {
                SQLiteDatabase db = helper.getReadableDatabase();
                HealthDAO healthDAO = new HealthDAO();
                HealthDAO.RequiredTarget healthTarget = null;
                switch (mGraphType) {
                    case GRAPH_TYPE_WEIGHT:
                        healthTarget = HealthDAO.RequiredTarget.WEIGHT;
                        break;
                    case GRAPH_TYPE_HEIGHT:
                        healthTarget = HealthDAO.RequiredTarget.HEIGHT;
                        break;
                    case GRAPH_TYPE_TEMPERATURE:
                        healthTarget = HealthDAO.RequiredTarget.TEMPERATURE;
                        break;
                }

                surveyMap = healthDAO.getHealthMapByBetweenDate(db, mBabyId,
                        healthTarget, ConvertUtil.toYYYYMMDD(startDate), ConvertUtil.toYYYYMMDD(endDate));

                // The nearest records just before the start and just after the end are also
                // fetched. Adding them lets interpolation draw the line into and out of the
                // window's edges, even when the window itself has few or no records.
                lastCutHealthDTO = healthDAO.getHealthByLessThanDate(db, mBabyId, healthTarget, ConvertUtil.toYYYYMMDD(startDate));
                nextCutHealthDTO = healthDAO.getHealthByMoreThanDate(db, mBabyId, healthTarget, ConvertUtil.toYYYYMMDD(endDate));

                // The axis range comes from all of this baby's records for the chosen target, not
                // just this window. That keeps the scale the same while paging. Index 0 holds the
                // maximum and index 1 the minimum.
                maxMin = healthDAO.getHealthMaxMinValueByBabyId(db, mBabyId, healthTarget);

                InitInfoDAO initInfoDAO = new InitInfoDAO();
                initInfoDTO = initInfoDAO.getInitInfo(db);

            } catch (Exception e) {
                LogUtil.e(TAG, "#instantiateItem", e);
            } finally {
                helper.close();
            }

            // 開始日より前の直近データを表示範囲に加える
            if (lastCutHealthDTO != null) {
                // Records are keyed by registration date, so a record on an existing date would
                // replace that entry.
                surveyMap.put(lastCutHealthDTO.getRegistDate(), lastCutHealthDTO);
                LogUtil.d(TAG, "put past date=" + lastCutHealthDTO.getRegistDate() + " w="
                        + lastCutHealthDTO.getWeight());
            }
            // 終了日より後の直近データを表示範囲に加える
            if (nextCutHealthDTO != null) {
                surveyMap.put(nextCutHealthDTO.getRegistDate(), nextCutHealthDTO);
                LogUtil.d(TAG, "put future date=" + nextCutHealthDTO.getRegistDate() + " w="
                        + nextCutHealthDTO.getWeight());
            }
            // Weights are stored in grams and changed to kilograms in place before interpolation.
            // This way filled-in values are also in kilograms.
            if (mGraphType == GRAPH_TYPE_WEIGHT) {

                // 体重はgをKgに
                for (Integer key : surveyMap.keySet()) {
                    HealthDTO healthDTO = surveyMap.get(key);
                    healthDTO.setWeight(healthDTO.getWeight() / 1000);
                }

                // The pre-pregnancy weight reference is shown only on the mother's weight graph,
                // and only when a non-zero value was saved.
                if(mBabyId == 0 && initInfoDTO != null && initInfoDTO.getPrepregnancyWeight() != null && initInfoDTO.getPrepregnancyWeight() != 0){
                    graphView.setWeightBeforePregnancy(initInfoDTO.getPrepregnancyWeight());
                }
            }

            // The out-of-range neighbours stay in the map. They only affect the interpolated
            // values at the window edges, because the loop below reads only dates inside the
            // window.
            Map<Integer, HealthDTO> graphMap = HealthGraphFragment.this.convertMap(surveyMap, true);
            for (Integer key : graphMap.keySet()) {
                HealthDTO healthDTO = graphMap.get(key);
                LogUtil.d(TAG, "graphMap has key=" + key + " w=" + healthDTO.getWeight());
            }

            // Walks backward from the end date over exactly 30*months days. isData marks days that
            // have a real record, while val also takes interpolated values from graphMap.
            tCal.setTime(endDate);
            for (int i = 0; i < 30 * mMonths; i++) {
                GraphValue gv = new GraphValue();

                int ymd = ConvertUtil.toYYYYMMDD(tCal.getTime());
                if (surveyMap.containsKey(ymd)) {
                    gv.isData = true;
                }

                if (todayYMD == ymd) {
                    gv.isToday = true;
                }

                HealthDTO healthDTO;
                if ((healthDTO = graphMap.get(ymd)) != null) {
                    if (mGraphType == GRAPH_TYPE_HEIGHT) {
                        gv.val = healthDTO.getHeight();
                    } else if (mGraphType == GRAPH_TYPE_WEIGHT) {
                        gv.val = healthDTO.getWeight();
                    } else if (mGraphType == GRAPH_TYPE_TEMPERATURE) {
                        gv.val = healthDTO.getBodyTemperature();
                    }
                    LogUtil.d(TAG, "date=" + DateFormat.format("yyyy/MM/dd", tCal.getTime()) + " val=" + gv.val);

                } else {
                    gv.val = null;
                }

                graphData.put(tCal.getTime(), gv);

                tCal.add(Calendar.DATE, -1);
            }

            LogUtil.d(TAG, "max=" + maxMin[0] + " min=" + maxMin[1]);

            // Both extremes being 0 is treated as having no records. A fixed default range is then
            // used, chosen by mother or baby and by graph type. A height graph for the mother
            // keeps 0 and 0.
            if (maxMin[0] == 0 && maxMin[1] == 0) {
                if (mBabyId == 0) {
                    if (mGraphType == GRAPH_TYPE_WEIGHT) {
                        // 体重
                        maxMin[0] = 59d;
                        maxMin[1] = 45d;
                    } else if (mGraphType == GRAPH_TYPE_TEMPERATURE) {
                        // 体温
                        maxMin[0] = 38.5d;
                        maxMin[1] = 35d;
                    }
                } else {
                    if (mGraphType == GRAPH_TYPE_HEIGHT) {
                        // 身長
                        maxMin[0] = 65d;
                        maxMin[1] = 30d;
                    } else if (mGraphType == GRAPH_TYPE_WEIGHT) {
                        // 体重
                        maxMin[0] = 4.5d;
                        maxMin[1] = 1d;
                    } else if (mGraphType == GRAPH_TYPE_TEMPERATURE) {
                        // 体温
                        maxMin[0] = 38.5d;
                        maxMin[1] = 35d;
                    }
                }

            } else {
                // The stored extremes are in grams for weight, like the records, so they are
                // scaled to kilograms to match the plotted values.
                if (mGraphType == GRAPH_TYPE_WEIGHT) {

                    // 体重はgをKgに
                    maxMin[0] = maxMin[0] / 1000f;
                    maxMin[1] = maxMin[1] / 1000f;
                }

                // 目盛りの区切りに合うように最小値・最大値を調整する
                double x100 = 100;
                double x1 = 1;
                double temp = Math.floor(maxMin[1]);
                if (temp == maxMin[1]) {
                    if (1000 < temp) {
                        temp -= x100;
                    } else {
                        temp -= x1;
                    }
                }

                double max = maxMin[0];
                // Works in tenths: both ends start at ten times the floor. The top is raised by 1
                // for temperature, or 5 for other graphs (100 above 1000), until the span is a
                // multiple of 7 and the top covers the data maximum. For weights of 2.8 to 3.5 kg
                // this goes 20, 25 and so on up to 55, giving 2.0 to 5.5. A temperature range of
                // 36.2 to 37.1 gives 36.0 to 37.4.
                maxMin[1] = maxMin[0] = temp * 10;
                do {
                    if (mGraphType == GRAPH_TYPE_TEMPERATURE) {
                        maxMin[0]++;
                    } else {
                        if (1000 < temp) {
                            maxMin[0] += 100;
                        } else {
                            maxMin[0] += 5;
                        }
                    }

                    LogUtil.d(TAG,"bk1="+((maxMin[0] - maxMin[1]) % 7)+" currentmax="+maxMin[0]+" datamax="+max);
                } while (((maxMin[0] - maxMin[1]) % 7) != 0 || maxMin[0] / 10 < max);

                // Back from tenths to display units. The span now divides into seven equal
                // gridline steps.
                maxMin[0] = maxMin[0] / 10;
                maxMin[1] = maxMin[1] / 10;
            }

            graphView.setMaxMinValue(maxMin[0], maxMin[1]);
            // The x axis is split into one section per month of the window.
            graphView.setXAxisDivideNum(mMonths);

            graphView.addGraphData(graphData);
            // The view is added to the container here, and destroyItem removes the same object
            // when the pager discards the page.
            container.addView(graphView);

            return graphView;
        }
    }
}
