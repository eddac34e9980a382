/*
 * Builds the detail view for one day: a pregnancy countdown card, then three collapsible sections
 * listing each baby's timeline summary, that day's schedules and that day's diary entries.
 * newInstance stores the day as epoch milliseconds in the arguments, onViewCreated reads them into
 * mTargetTimestamp, and every onResume reopens the database, rebuilds all three section containers
 * from scratch and closes the helper in a finally block. Row clicks are forwarded to the host
 * activity through OnSelectedDailyItemListener, which onAttach insists on. Header clicks flip
 * per-section flags in mSectionCollapsed that the fade-out callbacks read back, and IconImageSpan
 * draws a span image aligned to the text baseline.
 */
package jp.co.galnevia.ninpumemo.calendar;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.co.galnevia.ninpumemo.R;
import jp.co.galnevia.ninpumemo.base.OnClickSafeListener;
import jp.co.galnevia.ninpumemo.db.BabyDAO;
import jp.co.galnevia.ninpumemo.db.BabyDTO;
import jp.co.galnevia.ninpumemo.db.CommentInfoDAO;
import jp.co.galnevia.ninpumemo.db.CommentInfoDTO;
import jp.co.galnevia.ninpumemo.db.DBOpenHelper;
import jp.co.galnevia.ninpumemo.db.DiaryInfoDAO;
import jp.co.galnevia.ninpumemo.db.DiaryInfoDTO;
import jp.co.galnevia.ninpumemo.db.MstTLIconDAO;
import jp.co.galnevia.ninpumemo.db.MstTLIconDTO;
import jp.co.galnevia.ninpumemo.db.ScheduleDAO;
import jp.co.galnevia.ninpumemo.db.ScheduleDTO;
import jp.co.galnevia.ninpumemo.util.ApplicationUtil;
import jp.co.galnevia.ninpumemo.util.BitmapUtil;
import jp.co.galnevia.ninpumemo.util.ConvertUtil;
import jp.co.galnevia.ninpumemo.util.FileUtil;
import jp.co.galnevia.ninpumemo.util.LogUtil;
import jp.co.galnevia.ninpumemo.util.ScreenUtil;

/**
 * カレンダ。
 * 一日表示画面。
 */
public class CalendarDailyFragment extends Fragment {

    private static final String TAG = CalendarDailyFragment.class.getSimpleName();

    /**
     * Key under which newInstance stores the day's epoch milliseconds and onViewCreated reads them
     * back.
     */
    private static final String BUNDLE_KEY_CURRENT_TIMESTAMP = "current_timestamp";

    private Context mContext;

    private View mRootView;
    /**
     * Epoch milliseconds of the shown day, read from the arguments in onViewCreated; if the key
     * were absent Bundle.getLong would yield 0.
     */
    private long mTargetTimestamp;
    /**
     * One flag per section in the fixed order timeline, schedule, diary (indices 0 to 2); true
     * means collapsed. Header clicks flip a flag, and the fade-out end callback checks it again
     * before hiding the container.
     */
    private final boolean[] mSectionCollapsed = {false, false, false};
    /**
     * Container heights taken in onResume right after rows are added; no layout pass has run by
     * then, so each value reflects the previous layout rather than the new rows.
     */
    private int[] mDataContainerHeights = {0, 0, 0};

    /**
     * Callbacks the host activity must implement, enforced in onAttach. Timeline rows reach it
     * through getActivity(), while schedule and diary rows cast mContext directly.
     */
    interface OnSelectedDailyItemListener {
        void onSelectedTimeline(int babyId, Date targetDate);
        void onSelectedSchedule(long id);
        void onSelectedDiary(long id);

        void onNewSchedule();
        void onNewDiary();
    }

    public CalendarDailyFragment() {
    }

    /**
     * Only targetDate.getTime() is kept, so later changes to the Date object don't affect the
     * fragment; a null date throws NullPointerException here.
     */
    public static CalendarDailyFragment newInstance(Date targetDate) {
        CalendarDailyFragment fragment = new CalendarDailyFragment();

        Bundle args = new Bundle();
        args.putLong(BUNDLE_KEY_CURRENT_TIMESTAMP, targetDate.getTime());
        fragment.setArguments(args);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LogUtil.d(TAG, "#onCreateView");

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mRootView = inflater.inflate(R.layout.fragment_calendar_daily_1day, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        LogUtil.d(TAG, "#onViewCreated");

        Bundle bundle = this.getArguments();
        // The fragment lifecycle runs onViewCreated before onResume, so the timestamp is always
        // set by the time onResume builds the sections.
        mTargetTimestamp = bundle.getLong(BUNDLE_KEY_CURRENT_TIMESTAMP);
        // A new view shows every section open, so the toggle states start over with it.
        Arrays.fill(mSectionCollapsed, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // 親アクティビティが所定のインターフェースを実装していないときは落とす。
        if (!(context instanceof OnSelectedDailyItemListener)) {
            throw new IllegalStateException();
        }
        // Kept for the schedule and diary click handlers, which cast it to
        // OnSelectedDailyItemListener; the check above means those casts can't throw
        // ClassCastException.
        mContext = context;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Locale.JAPAN only sets the week rules; the time zone is the device default, so every
        // yyyyMMdd string below is the target instant's date in that zone.
        Calendar targetDateCal = Calendar.getInstance(Locale.JAPAN);
        targetDateCal.setTimeInMillis(mTargetTimestamp);
        LogUtil.d(TAG, "#onResume mTargetTimestamp=" + mTargetTimestamp + " date=" + DateFormat.format("yyyy/MM/dd", targetDateCal));


        // TLアイコンマスタ
        MstTLIconDAO mstTLIconDAO = new MstTLIconDAO();

        //
        // 各セクションから取得した要素を複数表示するためのレイアウト
        // セクション数 = 3
        //
        final int[] dataSections = new int[] {R.id.daily_view_section_timeline, R.id.daily_view_section_schedule, R.id.daily_view_section_diary};
        // セクションの矢印
        final int[] sectionArrows = new int[] {R.id.daily_view_timeline_section_arrow, R.id.daily_view_schedule_section_arrow, R.id.daily_view_diary_section_arrow};
        // 各セクションのデータコンテナ
        final int[] dataContainers = new int[] {R.id.daily_view_data_container_timeline, R.id.daily_view_data_container_schedule, R.id.daily_view_data_container_diary};

        LayoutInflater inflater = LayoutInflater.from(getContext());

        // The helper is closed in the finally block at the end of this method, so it is released
        // even when a query or view lookup throws.
        DBOpenHelper dbOpenHelper = DBOpenHelper.getInstance(getContext());
        try {
            SQLiteDatabase db = dbOpenHelper.getReadableDatabase();

            // TLアイコンマスタをリストにしておく
            List<MstTLIconDTO> mstTLIconDTOList = mstTLIconDAO.getMstIconList(db);
            // Stays null when the master list is null or empty; the summary loop reads it only for
            // nonzero counts, which can only exist after the seeding loop has added master ids.
            Map<Integer, MstTLIconDTO> iconIdToMstTLIconDTOMap = null;
            if (mstTLIconDTOList != null && mstTLIconDTOList.size() > 0) {
                int listSize = mstTLIconDTOList.size();
                iconIdToMstTLIconDTOMap = new HashMap<>();
                for (int i = 0; i < listSize; i++) {
                    iconIdToMstTLIconDTOMap.put(mstTLIconDTOList.get(i).getId(), mstTLIconDTOList.get(i));
                }
            }

            // 予定日のお知らせ（妊娠中）
            Map<String, Long> ninpuData = ApplicationUtil.getCountdownData(db, DateFormat.format("yyyyMMdd", targetDateCal).toString());
            ViewGroup ninpuDailyView = (ViewGroup) mRootView.findViewById(R.id.diary_view_data_container_pregnancy);
            if (ninpuData == null) {
                ninpuDailyView.setVisibility(View.GONE);
            } else {
                ninpuDailyView.setVisibility(View.VISIBLE);
                TextView targetDateWeeks = (TextView) mRootView.findViewById(R.id.daily_view_text_pregnancy_weeks);
                TextView targetDateDays = (TextView) mRootView.findViewById(R.id.daily_view_text_pregnancy_days);
                TextView targetDateMonths = (TextView) mRootView.findViewById(R.id.daily_view_text_pregnancy_months);
                targetDateWeeks.setText(ninpuData.get("weekCount").toString());
                targetDateDays.setText(ninpuData.get("weekDateCount").toString());
                targetDateMonths.setText(ninpuData.get("monthCount").toString());
            }

            // ベビーのリストを取得
            BabyDAO babyDAO = new BabyDAO();
            // Shared by the timeline section, which builds one row per baby, and the schedule
            // section, which looks up names for vaccine-type entries.
            List<BabyDTO> babyList = babyDAO.getBabyList(db);


            // セクション毎の表示
            for (int sectionIndex=0; sectionIndex<3; sectionIndex++) {

                // The loop bound 3 must match the lengths of the three id arrays and of
                // mSectionCollapsed, all indexed in the same order. idx is a final copy so the click
                // listener can capture it.
                final int idx = sectionIndex;

                // セクションヘッダレイアウト
                ViewGroup sectionLayout = (ViewGroup) mRootView.findViewById(dataSections[idx]);
                // セクションの右にあるプルダウンマーク
                final ImageView sectionArrow = (ImageView) sectionLayout.findViewById(sectionArrows[idx]);
                // セクション表示時・非表示時のアニメーションを持つデータコンテナ
                final ViewGroup dataContainer = (ViewGroup) mRootView.findViewById(dataContainers[idx]);

                // The branch is picked by comparing the section's layout id, not the loop index,
                // so reordering dataSections also reorders what each position shows.
                int dataId = dataSections[idx];
                if (dataId == R.id.daily_view_section_timeline) {
                    // タイムライン
                    dataContainer.removeAllViews();

                    CommentInfoDAO commentInfoDAO = new CommentInfoDAO();
                    // ベビー別にTLアイコン毎の件数を取得
                    for (final BabyDTO babyDTO : babyList) {
                        // 対象日より後に生まれたベビーは表示しない
                        if (ConvertUtil.toYYYYMMDD(targetDateCal.getTime()) < babyDTO.getBirthDate()) {
                            continue;
                        }

                        // カレンダー日別レイアウトの行
                        View timelineView = inflater.inflate(R.layout.parts_calendar_daily_timeline, dataContainer, false);

                        StringBuffer sb = new StringBuffer();
                        List<CommentInfoDTO> commentInfoList = commentInfoDAO.getCommentInfoFromBabyIdAndDate(db, babyDTO.getId(), DateFormat.format("yyyyMMdd", targetDateCal).toString());
                        // Every master icon starts at 0 so the increments below have a base. Each
                        // comment's icon index must be a master id, because an unknown key yields
                        // null and fails when unboxed.
                        Map<Integer , Integer> iconCountMap = new HashMap<>();
                        for (int i=0; i<mstTLIconDTOList.size(); i++) {
                            iconCountMap.put(mstTLIconDTOList.get(i).getId(), 0);
                        }
                        for (int i=0; i<commentInfoList.size(); i++) {
                            int newIconCount = iconCountMap.get(commentInfoList.get(i).getIconIndex()) + 1;
                            iconCountMap.put(commentInfoList.get(i).getIconIndex(), newIconCount);
                        }
                        // 件数の多い順にソート
                        List<Map.Entry<Integer, Integer>> entries = new ArrayList<>(iconCountMap.entrySet());
                        // Sorted by count, highest first. The sort is stable, but the HashMap
                        // hands out entries in no defined order, so icons with equal counts can
                        // appear in any order.
                        Collections.sort(entries, new Comparator<Map.Entry<Integer, Integer>>() {
                            @Override
                            public int compare(Map.Entry<Integer, Integer> lhs, Map.Entry<Integer, Integer> rhs) {
                                return rhs.getValue().compareTo(lhs.getValue());
                            }
                        });
                        // 件数のある上位4件までをサマリにする
                        int itemIndexCounter = 0;
                        for (Map.Entry<Integer, Integer> entry : entries) {
                            Integer iconId = entry.getKey();
                            Integer iconCount = entry.getValue();
                            if (4 <= itemIndexCounter) {
                                break;
                            }
                            if (iconCount == 0) {
                                break;
                            }
                            if (itemIndexCounter != 0) {
                                sb.append(" | ");
                            }
                            sb.append(iconIdToMstTLIconDTOMap.get(iconId).getIconName());
                            sb.append("(").append(iconCount.toString()).append(")");
                            itemIndexCounter++;
                        }

                        TextView nameView = (TextView) timelineView.findViewById(R.id.calendar_daily_view_timeline_name);
                        TextView ageYearView = (TextView) timelineView.findViewById(R.id.calendar_daily_view_timeline_age);
                        TextView ageMonthView = (TextView) timelineView.findViewById(R.id.calendar_daily_view_timeline_month);
                        TextView summaryView = (TextView) timelineView.findViewById(R.id.calendar_daily_view_timeline_summary);
                        ImageView pictureFrameView = (ImageView) timelineView.findViewById(R.id.calendar_daily_view_timeline_picture_bg);
                        ImageView pictureView = (ImageView) timelineView.findViewById(R.id.calendar_daily_view_timeline_picture);

                        // 月齢を取得
                        int[] ageMonth = ApplicationUtil.getAgeMonth(babyDTO.getBirthDate().toString(),DateFormat.format("yyyyMMdd", targetDateCal).toString());

                        // -- 画面描画化
                        // 名前
                        nameView.setText(babyDTO.getName());
                        // 年齢
                        ageYearView.setText(String.valueOf(ageMonth[0]));
                        // 月齢
                        ageMonthView.setText(String.valueOf(ageMonth[1]));
                        // サマリ
                        summaryView.setText(sb);
                        // 男女看板
                        LogUtil.d(TAG, "sex=" + babyDTO.getSex() + " name=" + babyDTO.getName());
                        // Sex codes "m" and "f" pick the boy and girl frames; any other value,
                        // including null, gets the unknown frame.
                        if ("m".equals(babyDTO.getSex())) {
                            pictureFrameView.setImageResource(R.drawable.photo_bg_boy);
                        } else if ("f".equals(babyDTO.getSex())) {
                            pictureFrameView.setImageResource(R.drawable.photo_bg_girl);
                        } else {
                            pictureFrameView.setImageResource(R.drawable.photo_bg_unknown);
                        }
                        // 写真
                        if (babyDTO.getImageName() != null) {
                            File pictureFile = new File(FileUtil.getBabyDirectoryPath(getContext()), babyDTO.getImageName());
                            int size = ScreenUtil.dip2px(getContext(), 90);
                            Bitmap bitmap = BitmapUtil.decodeSampleBitmapFromFile(pictureFile.getAbsolutePath(), size, size);
                            pictureView.setImageBitmap(bitmap);
                        } else {
                            pictureView.setImageResource(R.drawable.noimage);
                        }
                        // クリック時のイベントリスナ
                        timelineView.setOnClickListener(new OnClickSafeListener() {
                            @Override
                            public void fireOnClick(View v) {
                                FragmentActivity activity = getActivity();
                                if (activity instanceof OnSelectedDailyItemListener) {
                                    ((OnSelectedDailyItemListener) activity).onSelectedTimeline(babyDTO.getId(), targetDateCal.getTime());
                                }
                            }
                        });

                        // コンテナに行を追加。
                        dataContainer.addView(timelineView);
                    }
                }
                else if (dataId == R.id.daily_view_section_schedule){
                    // スケジュール
                    dataContainer.removeAllViews();

                    ScheduleDAO scheduleDAO = new ScheduleDAO();
                    // Schedules are fetched by the day's yyyyMMdd string; whether an entry belongs
                    // on this day is further filtered below.
                    List<ScheduleDTO> scheduleList = scheduleDAO.getScheduleList(db, DateFormat.format("yyyyMMdd", targetDateCal).toString());
                    for (final ScheduleDTO schedule: scheduleList) {
                        LogUtil.d(TAG, "schedule id=" + schedule.getId() + " title=" + schedule.getTitle());

                        // カレンダー日別レイアウトの行
                        View scheduleView = inflater.inflate(R.layout.parts_calendar_daily_schedule, dataContainer, false);

                        scheduleView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ((OnSelectedDailyItemListener) mContext).onSelectedSchedule(schedule.getId());
                            }
                        });

                        TextView timeView = (TextView) scheduleView.findViewById(R.id.calendar_daily_view_schedule_time);
                        TextView titleView = (TextView) scheduleView.findViewById(R.id.calendar_daily_view_schedule_title);
                        ImageView iconView = (ImageView) scheduleView.findViewById(R.id.calendar_daily_view_schedule_icon);

                        // 通常のスケジュールか、それとも予防接種などの情報か
                        if (schedule.getKind() != 0) {
                            // 予防接種などの場合は、子供の名前を頭につける
                            iconView.setImageResource(R.drawable.icon_schedule_vaccine);
                            String babyName = null;
                            for (BabyDTO baby : babyList) {
                                if (baby.getId().equals(schedule.getBabyId())) {
                                    babyName = baby.getName();
                                    break;
                                }
                            }
                            if (babyName != null) {
                                titleView.setText(babyName + " " + schedule.getTitle());
                            } else {
                                titleView.setText(schedule.getTitle());
                            }
                        } else {
                            iconView.setImageResource(R.drawable.icon_schedule_normal);
                            titleView.setText(schedule.getTitle());
                        }

                        // その日の 0:00 に終了する予定は表示しない
                        if (schedule.getAlldayFlag() == 1 ||
                                ConvertUtil.toYYYYMMDD(targetDateCal.getTime()) != schedule.getEndDate() ||
                                schedule.getEndTime() != 0){
                            LogUtil.d(TAG, schedule.toString());
                            // 表示ラベル
                            String timeString = ConvertUtil.getScheduleTimeLabel(schedule, targetDateCal);
                            LogUtil.d(TAG, "timeString=" + timeString);
                            timeView.setText(timeString);

                            // コンテナに行を追加。
                            dataContainer.addView(scheduleView);
                        }
                    }
                }
                else if (dataId == R.id.daily_view_section_diary){
                    // 日記
                    dataContainer.removeAllViews();

                    DiaryInfoDAO diaryInfoDAO = new DiaryInfoDAO();
                    // Every diary entry returned for the day gets a row, and there is no further
                    // filtering.
                    List<DiaryInfoDTO> diaryInfoList = diaryInfoDAO.getDiaryInfoList(db, DateFormat.format("yyyyMMdd", targetDateCal).toString());

                    for (final DiaryInfoDTO diaryInfo: diaryInfoList) {

                        // カレンダー日別レイアウトの行
                        View diaryView = inflater.inflate(R.layout.parts_calendar_daily_diary, dataContainer, false);

                        // クリック時は日記の選択を通知する。
                        diaryView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ((OnSelectedDailyItemListener) mContext).onSelectedDiary(diaryInfo.getId());
                            }
                        });

                        TextView memoView = (TextView) diaryView.findViewById(R.id.calendar_daily_view_diary_memo);
                        memoView.setText(diaryInfo.getMemo());

                        ImageView imageView = (ImageView) diaryView.findViewById(R.id.calendar_daily_view_diary_image);
                        // 日記の画像。
                        if (diaryInfo.getImageName() == null || "".equals(diaryInfo.getImageName())) {
                            imageView.setImageResource(R.drawable.noimage);

                        } else {
                            File pictureFile = new File(FileUtil.getDiaryDirectoryPath(getContext()), diaryInfo.getImageName());
                            int size = ScreenUtil.dip2px(getContext(), 112);
                            Bitmap bitmap = BitmapUtil.decodeSampleBitmapFromFile(pictureFile.getAbsolutePath(), size, size);
                            imageView.setImageBitmap(bitmap);
                        }

                        // アイコン
                        ImageView iconView = (ImageView) diaryView.findViewById(R.id.calendar_daily_view_diary_icon);

                        if (diaryInfo.getIconIndex() != 0) {
                            // その他又は未設定以外
                            int iconIndex = diaryInfo.getIconIndex();
                            // The drawable is looked up by name with a two-digit, zero-padded
                            // index, so index 7 resolves "l_icon_07". getIdentifier returns 0 when
                            // no such drawable exists.
                            int resourceId = getResources().getIdentifier("l_icon_" +  String.format(Locale.JAPAN, "%02d", iconIndex), "drawable", getContext().getPackageName());
                            iconView.setImageResource(resourceId);
                            iconView.setVisibility(ViewGroup.VISIBLE);
                        } else {
                            // その他又は未設定
                            iconView.setVisibility(ViewGroup.GONE);
                        }

                        // コンテナに行を追加。
                        dataContainer.addView(diaryView);
                    }

                }

                // Recorded per section on every resume; the click animations below don't use it.
                mDataContainerHeights[idx] = dataContainer.getHeight();
                LogUtil.d(TAG, "dataContaier[" + idx + "] height=" + mDataContainerHeights[idx]);

                // セクションのタッチイベント
                sectionLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LogUtil.d(TAG,"clicked  section");

                        ObjectAnimator anim;
                        ObjectAnimator anim2;

                        // アニメーションで各データコンテナを表示/非表示
                        mSectionCollapsed[idx] = !mSectionCollapsed[idx];
                        if (mSectionCollapsed[idx]) {
                            // 非表示アニメーション
                            anim = ObjectAnimator.ofFloat(sectionArrow, "rotation", 0, 180f);
                            anim2 = ObjectAnimator.ofFloat(dataContainer, "alpha", 1f, 0f);
                            anim2.addListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animator) {
                                }

                                @Override
                                public void onAnimationEnd(Animator animator) {
                                    // GONE is set only after the fade ends so the fade stays
                                    // visible; the space collapses at the end, unless the section
                                    // was opened again meanwhile.
                                    if (mSectionCollapsed[idx]) dataContainer.setVisibility(View.GONE);
                                }

                                @Override
                                public void onAnimationCancel(Animator animator) {
                                }

                                @Override
                                public void onAnimationRepeat(Animator animator) {
                                }
                            });
                        } else {
                            // 表示アニメーション
                            anim = ObjectAnimator.ofFloat(sectionArrow, "rotation", 180f,   0f);
                            anim2 = ObjectAnimator.ofFloat(dataContainer, "alpha", 0f, 1f);
                            anim2.addListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animator) {
                                    dataContainer.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onAnimationEnd(Animator animator) {
                                }

                                @Override
                                public void onAnimationCancel(Animator animator) {
                                }

                                @Override
                                public void onAnimationRepeat(Animator animator) {
                                }
                            });
                        }
                        // Both animators use the same 200 ms accelerate curve and start together,
                        // so the arrow and the content stay in step.
                        anim.setDuration(200);
                        anim.setInterpolator(new AccelerateInterpolator());
                        anim.start();
                        anim2.setDuration(200);
                        anim2.setInterpolator(new AccelerateInterpolator());
                        anim2.start();
                    }
                });
            }
        } finally {
            // Runs whether the section building finished or threw.
            dbOpenHelper.close();
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    // 画像位置の調整用
    class IconImageSpan extends ImageSpan {
        /**
         * A weak reference lets the drawable be reused across draws while still allowing it to be
         * garbage-collected; getCachedDrawable fetches it again when cleared.
         */
        private WeakReference<android.graphics.drawable.Drawable> mDrawableRef;

        public IconImageSpan(@NonNull Context context, @NonNull Bitmap b) {
            super(context, b);
        }

        public IconImageSpan(@NonNull Context context, @NonNull Bitmap b, int verticalAlignment) {
            super(context, b, verticalAlignment);
        }

        @Override
        public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
            Drawable b = getCachedDrawable();
            canvas.save();

            // y : 元の文字のテキストのベースライン (文字の土台となる線) を受け取ります
            int transY = y - b.getBounds().bottom + paint.getFontMetricsInt().descent;
            canvas.translate(x, transY);
            b.draw(canvas);
            canvas.restore();
        }

        private Drawable getCachedDrawable() {
            WeakReference<android.graphics.drawable.Drawable> wr = mDrawableRef;
            Drawable d = null;

            if (wr != null)
                d = wr.get();

            // The reference is null before the first draw and may be cleared by the garbage
            // collector later, so getDrawable() is called again and the new drawable is cached.
            if (d == null) {
                d = getDrawable();
                mDrawableRef = new WeakReference<>(d);
            }

            return d;
        }
    }
}
