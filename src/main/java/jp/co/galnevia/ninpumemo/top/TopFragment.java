/*
 * Builds the app's home screen and refreshes it on every resume. onCreateView wires the fixed
 * navigation buttons once. onResume reads the database to fill these parts: the pregnancy
 * countdown, one card per child, today's schedule items, a milestone image dialog, the birth
 * button, and either a house banner or an ad. The countdown value, the pregnancy month and the
 * children's month ages gathered inside the database block are used after the database is closed,
 * to pick the milestone image, the birth button state and the banner. The host activity must
 * implement OnClickTopFragmentListener, which onAttach enforces and the birth button relies on.
 */
package jp.co.galnevia.ninpumemo.top;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.gms.ads.AdView;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import jp.co.galnevia.ninpumemo.R;
import jp.co.galnevia.ninpumemo.base.BaseFragment;
import jp.co.galnevia.ninpumemo.base.OnClickSafeListener;
import jp.co.galnevia.ninpumemo.calendar.CalendarActivity;
import jp.co.galnevia.ninpumemo.db.BabyDAO;
import jp.co.galnevia.ninpumemo.db.BabyDTO;
import jp.co.galnevia.ninpumemo.db.CommentInfoDAO;
import jp.co.galnevia.ninpumemo.db.DBOpenHelper;
import jp.co.galnevia.ninpumemo.db.ScheduleDAO;
import jp.co.galnevia.ninpumemo.db.ScheduleDTO;
import jp.co.galnevia.ninpumemo.dialog.ImageDialogFragment;
import jp.co.galnevia.ninpumemo.diary.DiaryInputActivity;
import jp.co.galnevia.ninpumemo.mytool.HealthListActivity;
import jp.co.galnevia.ninpumemo.mytool.PlaySoundActivity;
import jp.co.galnevia.ninpumemo.notification.NoticeManager;
import jp.co.galnevia.ninpumemo.setting.EtcActivity;
import jp.co.galnevia.ninpumemo.timeline.BabyTimelineActivity;
import jp.co.galnevia.ninpumemo.util.AnalyticsUtil;
import jp.co.galnevia.ninpumemo.util.ApplicationUtil;
import jp.co.galnevia.ninpumemo.util.BitmapUtil;
import jp.co.galnevia.ninpumemo.util.ConvertUtil;
import jp.co.galnevia.ninpumemo.util.FileUtil;
import jp.co.galnevia.ninpumemo.util.LogUtil;
import jp.co.galnevia.ninpumemo.util.PreferenceUtil;
import jp.co.galnevia.ninpumemo.util.ScreenUtil;
import jp.co.galnevia.ninpumemo.www.BrowserActivity;

/**
 * Home screen fragment. onAttach runs before onCreateView, and onCreateView runs before onResume,
 * so mContext and mRootView are both set by the time onResume fills the views.
 */
public class TopFragment extends BaseFragment {

    private static final String TAG = "TopFragment";

    /** 表示する画面
     */
    private View mRootView;

    /**
     * onAttachで設定される
     */
    private Context mContext;

    /**
     * Sets an empty argument bundle on the new fragment. Everything the screen shows comes from
     * the database and the current time, read in onResume.
     */
    public static TopFragment newInstance(Date date) {

        TopFragment topFragment = new TopFragment();

        Bundle args = new Bundle();
        topFragment.setArguments(args);

        return topFragment;
    }

    /**
     * Rejects any host that is not an OnClickTopFragmentListener by throwing
     * IllegalStateException. The birth button later casts mContext to that interface without a
     * check, and this guard is what keeps that cast from failing.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof OnClickTopFragmentListener) {
            mContext = context;
        } else {
            throw new IllegalStateException();
        }

    }

    /**
     * Inflates the layout and attaches the click handlers that don't depend on data. Content that
     * changes from day to day is left to onResume, which runs again each time the user returns to
     * this screen.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mRootView = inflater.inflate(R.layout.fragment_top, container, false);

        ImageView imageView = mRootView.findViewById(R.id.top_image_calendar);
        imageView.setOnClickListener(new OnClickSafeListener() {
            public void fireOnClick(View v) {
                super.fireOnClick(v);

                Intent intent = new Intent(getContext(), CalendarActivity.class);
                startActivity(intent);
            }
        });

        imageView = mRootView.findViewById(R.id.top_image_diary);
        imageView.setOnClickListener(new OnClickSafeListener() {
            public void fireOnClick(View v) {
                super.fireOnClick(v);

                Intent intent = new Intent(getContext(),
                        DiaryInputActivity.class);
                // The diary editor opens on the current moment, taken when the user taps, not when
                // the view was built.
                intent.putExtra("diary_date", new Date());
                startActivity(intent);
            }
        });

        imageView = mRootView.findViewById(R.id.top_image_timeline);
        imageView.setOnClickListener(new OnClickSafeListener() {
            public void fireOnClick(View v) {
                super.fireOnClick(v);

                // Opens the database only for this check and closes it in finally, so a failing
                // query cannot leave the helper open.
                DBOpenHelper dbHelper = DBOpenHelper.getInstance(getContext());
                final Intent intent;
                try {
                    SQLiteDatabase db = dbHelper.getReadableDatabase();
                    // 登録されている赤ちゃんがいなければメッセージダイアログ表示
                    BabyDAO babyDao = new BabyDAO();
                    // With no registered child the timeline has nothing to show, so an explanatory
                    // dialog is shown instead of starting the activity.
                    if (babyDao.getBabyList(db).size() < 1) {
                        ErrorMessageDialog messageDialog = ErrorMessageDialog.newInstance(
                                "お世話きろく",
                                "お世話きろく機能はお子様情報を設定後に利用できます。エトセトラからお子様を設定してください。");
                        messageDialog.show(getActivity().getSupportFragmentManager(), "timelineError");
                    } else {
                        intent = new Intent(getContext(), BabyTimelineActivity.class);
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    LogUtil.e(TAG, "#onClickTimeline", e);
                } finally {
                    dbHelper.close();
                }
            }
        });

        imageView = mRootView.findViewById(R.id.top_image_mammy);
        imageView.setOnClickListener(new OnClickSafeListener() {
            public void fireOnClick(View v) {
                super.fireOnClick(v);

                final Intent intent;
                // The check is an exact match on API level 28. Every other level, older or newer,
                // uses the in-app browser branch.
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P) {
                    // API Level 28 ではアプリ内ブラウザの代わりに外部ブラウザを起動する
                    intent = new Intent(Intent.ACTION_VIEW, Uri
                            .parse("https://www.maternity-portal.example/app/html/mom/mommy/"
                                    + "?DM2_KBN=mmm_app"));

                } else {
                    // The in-app browser gets a title, the start address, a flag to add the
                    // tracking query parameter (the external-browser branch writes that parameter
                    // straight into its address), and a list of allowed URL patterns.
                    intent = new Intent(getContext(), BrowserActivity.class);
                    intent.putExtra("title", "まみぃコンテンツ");
                    intent.putExtra("url", "https://www.maternity-portal.example/app/html/mom/mommy/");
                    intent.putExtra("add_dm2_kbn", true);

                    // The regex allows http or https addresses on the same host with any path.
                    // Whether other links are handled differently is up to BrowserActivity.
                    intent.putExtra("accept_pattern_list",
                            new String[] {"http(s)?:\\/\\/www\\.maternity-portal\\.example\\/.*"});

                }
                startActivity(intent);
            }
        });

        imageView = mRootView.findViewById(R.id.top_image_tool);
        imageView.setOnClickListener(new OnClickSafeListener() {
            public void fireOnClick(View v) {
                super.fireOnClick(v);

                Intent  intent = new Intent(getContext(),
                        HealthListActivity.class);
                startActivity(intent);
            }
        });

        imageView = mRootView.findViewById(R.id.top_image_etc);
        imageView.setOnClickListener(new OnClickSafeListener() {
            public void fireOnClick(View v) {
                super.fireOnClick(v);

                Intent  intent = new Intent(getContext(),
                        EtcActivity.class);
                startActivity(intent);
            }
        });


        // メニューを開閉するボタン
        imageView = mRootView.findViewById(R.id.top_image_menu);
        // The menu toggle uses a plain OnClickListener rather than OnClickSafeListener. It flips
        // the row container between GONE and VISIBLE. INVISIBLE is treated like VISIBLE, so a tap
        // in that state hides the rows.
        final ViewGroup containerMenu = mRootView.findViewById(R.id.top_container_menu_rows);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (containerMenu.getVisibility() == View.GONE) {
                    containerMenu.setVisibility(View.VISIBLE);
                } else {
                    containerMenu.setVisibility(View.GONE);
                }
            }
        });


        imageView = mRootView.findViewById(R.id.top_image_sound);
        imageView.setOnClickListener(new OnClickSafeListener() {
            public void fireOnClick(View v) {
                super.fireOnClick(v);

                Intent intent = new Intent(getContext(),
                        PlaySoundActivity.class);
                startActivity(intent);
            }
        });

        imageView = mRootView.findViewById(R.id.top_image_onamae);
        imageView.setOnClickListener(new OnClickSafeListener() {
            public void fireOnClick(View v) {
                super.fireOnClick(v);

                // Opens the page in an external app through ACTION_VIEW, with no in-app browser on
                // any API level.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                        .parse("https://www.maternity-portal.example/fc/onamaeuranai/?app=mmm"));
                startActivity(intent);
            }
        });

        return mRootView;
    }

    /**
     * Rebuilds all date-dependent content each time the fragment resumes. The countdown, the child
     * cards and the schedule are all computed against one "now" read at the start. The containers
     * are cleared before they are filled, so repeated resumes don't stack duplicate rows.
     */
    @Override
    public void onResume() {
        super.onResume();

        int[] resourceScrollviewChild = {
                R.id.top_container_timeline,
                R.id.top_container_schedule
        };
        final AnalyticsUtil analyticsUtil = AnalyticsUtil.getInstance(getActivity());
        LayoutInflater inflater = LayoutInflater.from(getContext());
        Date targetDate = new Date();
        DBOpenHelper dbHelper = DBOpenHelper.getInstance(getContext());
        // Both stay null when no due date is set. Later code uses that null to hide the milestone
        // button and the birth button, and passes it on to the banner selector.
        Integer monthOfPregnancy = null;
        Integer countDown = null;
        // バナー選択に使う子どもの月齢（子どもごとに設定されるのでリスト）
        List<Integer> kinenMonthList = new ArrayList<>();
        // No catch here: a database failure propagates out of onResume, and finally still closes
        // the helper.
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();


            // 出産予想日が設定されていればカウントダウン日数を表示する
            Map<String, Long> countdownData = ApplicationUtil.getCountdownData(db, DateFormat.format("yyyyMMdd", targetDate).toString());
            ViewGroup containerPregnancy = mRootView.findViewById(R.id.top_container_pregnancy);
            // A null map means no due date is stored, so the whole pregnancy block is hidden and
            // the analytics profile is set to "off".
            if (countdownData != null) {

                countDown = countdownData.get("countDown").intValue();
                // Every day past the due date collapses to -1. For example, a countDown of -5
                // becomes -1, which the milestone switch below maps to its own image. The label
                // shows 0 for that case.
                if (countDown < 0) {
                    countDown = -1;
                }

                // データがあれば表示
                containerPregnancy.setVisibility(View.VISIBLE);

                TextView textView = mRootView.findViewById(R.id.top_text_baby_count);
                TextView textWeeks = mRootView.findViewById(R.id.top_text_pregnancy_weeks);
                TextView textDays = mRootView.findViewById(R.id.top_text_pregnancy_days);
                TextView textMonths = mRootView.findViewById(R.id.top_text_pregnancy_months);

                // 0未満の値の時 0に変更して表示
                textView.setText(countDown.intValue() < 0 ? "0" : countDown.toString());
                textWeeks.setText(countdownData.get("weekCount").toString());
                textDays.setText(countdownData.get("weekDateCount").toString());
                textMonths.setText(countdownData.get("monthCount").toString());
                // The pregnancy month read here decides whether the birth button appears (at month
                // 8 or later) and is also passed to the banner selector.
                monthOfPregnancy = countdownData.get("monthCount").intValue();
                analyticsUtil.setUserProfile("preg", "on");
            } else {
                containerPregnancy.setVisibility(View.GONE);
                analyticsUtil.setUserProfile("preg", "off");
            }


            BabyDAO babyDao = new BabyDAO();
            List<BabyDTO> babyList = babyDao.getBabyList(db);
            Calendar cal = Calendar.getInstance(Locale.JAPAN);

            // The loop walks both containers. Each branch checks which id it has, so the order of
            // resourceScrollviewChild has no effect on what ends up in either container.
            for (int i = 0; i < resourceScrollviewChild.length; i++) {
                // お世話きろく・スケジュールそれぞれのコンテナ
                ViewGroup container = mRootView
                        .findViewById(resourceScrollviewChild[i]);

                if (resourceScrollviewChild[i] == R.id.top_container_timeline) {
                    container.removeAllViews();
                    // お世話きろく
                    CommentInfoDAO commentInfoDAO = new CommentInfoDAO();
                    for (BabyDTO baby : babyList) {

                        // 生年月日よりも前の日付なら除外
                        if (ConvertUtil.toYYYYMMDD(cal.getTime()) < baby.getBirthDate().intValue()) {
                            continue;
                        }

                        View itemView;

                        // ageMonth[0] is read as whole years and ageMonth[1] as the extra months,
                        // based on how the card and the month-age list below use them.
                        int[] ageMonth = ApplicationUtil.getAgeMonth(baby.getBirthDate().toString(),
                                DateFormat.format("yyyyMMdd", cal).toString());

                        // On the child's birthday a separate layout is used, and it skips the
                        // month and day counters. That layout must still contain the name, age and
                        // picture ids looked up further down.
                        if (ApplicationUtil.isBirthday(baby.getBirthDate().toString())) {
                            // 誕生日当日の場合
                            itemView = inflater.inflate(R.layout.parts_top_child_birthday, container, false);

                        } else {

                            itemView = inflater.inflate(R.layout.parts_top_child, container, false);


                            TextView textChildMonth = itemView.findViewById(R.id.top_child_month);
                            TextView textChildDays = itemView.findViewById(R.id.top_child_days);

                            textChildMonth.setText(String.valueOf(ageMonth[1]));

                            String dateString = DateFormat.format("yyyyMMdd", cal).toString();

                            // If the date cannot be parsed, the day count shows 0 and the error is
                            // only logged.
                            Integer difference = 0;
                            try {
                                difference = ApplicationUtil.differenceDays(dateString, baby.getBirthDate().toString());

                            } catch (ParseException pe) {
                                LogUtil.e(TAG, "#onResume calculate days from born", pe);
                            }
                            textChildDays.setText(String.valueOf(difference));
                        }

                        TextView textBabyName = itemView.findViewById(R.id.top_child_name);
                        TextView textChildAge = itemView.findViewById(R.id.top_child_age);
                        ImageView imageBg = itemView.findViewById(R.id.top_child_picture_bg);
                        ImageView imagePicture = itemView.findViewById(R.id.top_child_picture);

                        // 月齢（年齢 * 12 + 月）
                        kinenMonthList.add(ageMonth[0] * 12 + ageMonth[1]);

                        // 赤ちゃん名をセット
                        textBabyName.setText(baby.getName());

                        // 年齢
                        textChildAge.setText(String.valueOf(ageMonth[0]));

                        // 背景の設定
                        if ("m".equals(baby.getSex())) {

                            imageBg.setImageResource(R.drawable.photo_bg_boy);

                        } else if ("f".equals(baby.getSex())) {

                            imageBg.setImageResource(R.drawable.photo_bg_girl);

                        } else {
                            imageBg.setImageResource(R.drawable.photo_bg_unknown);

                        }

                        // 写真の設定
                        if (baby.getImageName() != null) {

                            // Babyのディレクトリから写真を読み込む
                            File imageFile = new File(FileUtil
                                    .getBabyDirectoryPath(getContext()),
                                    baby.getImageName());

                            // The photo is decoded at about 90dp in both dimensions, matching the
                            // card's picture size, instead of full resolution. This keeps memory
                            // down when there are several children.
                            Bitmap bitmap = BitmapUtil.decodeSampleBitmapFromFile(
                                    imageFile.getAbsolutePath(),
                                    ScreenUtil.dip2px(getContext(), 90),
                                    ScreenUtil.dip2px(getContext(), 90));

                            imagePicture.setImageBitmap(bitmap);

                        } else {
                            imagePicture.setImageResource(R.drawable.noimage);
                        }

                        container.addView(itemView);

                    }

                } else if (resourceScrollviewChild[i] == R.id.top_container_schedule) {
                    container.removeAllViews();
                    // スケジュール
                    ScheduleDAO scheduleDao = new ScheduleDAO();
                    // The schedules are fetched for today's yyyyMMdd date, and how that date is
                    // matched is up to the DAO.
                    List<ScheduleDTO> scheduleList = scheduleDao.getScheduleList(db,
                            DateFormat.format("yyyyMMdd", targetDate).toString());
                    for (ScheduleDTO scheduleDto : scheduleList) {
                        LogUtil.d(TAG, "schedule id=" + scheduleDto.getId() + " title=" + scheduleDto.getTitle());

                        View itemView = inflater.inflate(
                                R.layout.parts_calendar_daily_schedule, container, false);

                        TextView textTitle = itemView
                                .findViewById(R.id.calendar_daily_view_schedule_title);
                        ImageView imageIcon = itemView
                                .findViewById(R.id.calendar_daily_view_schedule_icon);

                        // 通常アイコン表示
                        if (scheduleDto.getKind().intValue() == 0) {
                            imageIcon.setImageResource(R.drawable.icon_schedule_normal);
                            textTitle.setText(scheduleDto.getTitle());
                            // ワクチンの場合 子供の名前とスケジュールのタイトルの2項目を表示
                        } else {
                            // ワクチンアイコン表示
                            imageIcon.setImageResource(R.drawable.icon_schedule_vaccine);
                            // 子供の名前取得
                            String babyName = null;
                            // A vaccination with no matching child, for example one belonging to a
                            // child who is no longer in the list, falls back to showing only the
                            // title.
                            for (BabyDTO baby : babyList) {
                                if (baby.getId().equals(scheduleDto.getBabyId())) {
                                    babyName = baby.getName();
                                    break;
                                }
                            }
                            if (babyName != null) {
                                textTitle.setText(babyName + " " + scheduleDto.getTitle());
                            } else {
                                textTitle.setText(scheduleDto.getTitle());
                            }
                        }

                        // 終日でなく、終了日がきょうで終了時間が0:00の場合は表示しない
                        if (scheduleDto.getAlldayFlag().intValue() != 1
                                && ConvertUtil.toYYYYMMDD(cal.getTime()) == scheduleDto.getEndDate().intValue()
                                && scheduleDto.getEndTime().intValue() == 0) {
                            continue;
                        }

                        TextView textTime = itemView
                                .findViewById(R.id.calendar_daily_view_schedule_time);
                        LogUtil.d(TAG, scheduleDto.toString());
                        String timeString = ConvertUtil.getScheduleTimeLabel(scheduleDto, cal);
                        LogUtil.d(TAG, "timeString=" + timeString);
                        textTime.setText(timeString);
                        container.addView(itemView);

                    }
                }
            }

            ViewGroup containerTimeline = mRootView
                    .findViewById(R.id.top_container_timeline);
            ViewGroup containerSchedule = mRootView
                    .findViewById(R.id.top_container_schedule);

            // カウントダウンもお世話きろくもスケジュールも無いときメッセージ表示
            if (containerPregnancy.getVisibility() != View.VISIBLE
                    && containerTimeline.getChildCount() == 0 && containerSchedule.getChildCount() == 0) {
                ViewGroup containerNoData = mRootView.findViewById(R.id.top_container_nodata);
                containerNoData.setVisibility(View.VISIBLE);
            } else {
                mRootView.findViewById(R.id.top_container_nodata).setVisibility(View.GONE);
            }
            // Alarms are rebuilt here because the database is still open. It closes in finally
            // right after.
            NoticeManager.createAlarm(mContext, db);
        } finally {
            dbHelper.close();
        }

        // 切り番の日は画像ダイアログを表示する
        ImageView imageView = mRootView.findViewById(R.id.top_btn_ex);
        // With no due date the milestone button stays hidden. Otherwise the switch maps milestone
        // day counts to an image, and any other count gives 0, which hides the button.
        if (countDown != null) {
            final int bgResourceId;
            switch (countDown) {
            case 0:
                bgResourceId = R.drawable.bg_000;
                break;
            case 10:
                bgResourceId = R.drawable.bg_010;
                break;
            case 20:
                bgResourceId = R.drawable.bg_020;
                break;
            case 28:
                bgResourceId = R.drawable.bg_028;
                break;
            case 30:
                bgResourceId = R.drawable.bg_030;
                break;
            case 40:
                bgResourceId = R.drawable.bg_040;
                break;
            case 50:
                bgResourceId = R.drawable.bg_050;
                break;
            case 56:
                bgResourceId = R.drawable.bg_056;
                break;
            case 60:
                bgResourceId = R.drawable.bg_060;
                break;
            case 80:
                bgResourceId = R.drawable.bg_080;
                break;
            case 84:
                bgResourceId = R.drawable.bg_084;
                break;
            case 100:
                bgResourceId = R.drawable.bg_100;
                break;
            case 112:
                bgResourceId = R.drawable.bg_112;
                break;
            case 130:
                bgResourceId = R.drawable.bg_130;
                break;
            case 140:
                bgResourceId = R.drawable.bg_140;
                break;
            case 150:
                bgResourceId = R.drawable.bg_150;
                break;
            case 168:
                bgResourceId = R.drawable.bg_168;
                break;
            case 180:
                bgResourceId = R.drawable.bg_180;
                break;
            case 196:
                bgResourceId = R.drawable.bg_196;
                break;
            case 200:
                bgResourceId = R.drawable.bg_200;
                break;
            case 224:
                bgResourceId = R.drawable.bg_224;
                break;
            case 245:
                bgResourceId = R.drawable.bg_245;
                break;
            // This is the clamped past-due value from above, so every overdue day shows the same
            // "ready" image.
            case -1:
                bgResourceId = R.drawable.bg_ready_top;
                break;
            default:
                bgResourceId = 0;
            }
            PreferenceUtil preferenceUtil = PreferenceUtil.getInstance(mContext);
            if (bgResourceId != 0) {

                final ImageDialogFragment kiribanFragment = ImageDialogFragment.newInstance(R.layout.fragment_image_dialog, bgResourceId);
                kiribanFragment.setCancelable(false);

                imageView.setVisibility(View.VISIBLE);
                // ダイアログを連続で表示されないように一度表示した切り番は保持して
                // 次回表示時抑制する
                if (preferenceUtil.getLastShowedKiribanPregnancy() !=  countDown.intValue()) {
                    preferenceUtil.setLastShowedKiribanPregnancy(countDown);
                    // The tag lookup stops a second copy of the dialog from being stacked when one
                    // is already showing.
                    if (getActivity().getSupportFragmentManager().findFragmentByTag("kiribanDialog") == null) {
                        kiribanFragment.show(getActivity().getSupportFragmentManager(), "kiribanDialog");
                    }
                }

                // The button reshows the same milestone dialog on demand, even after the automatic
                // showing has been suppressed.
                imageView.setOnClickListener(new OnClickSafeListener() {
                    @Override
                    public void fireOnClick(View v) {
                        super.fireOnClick(v);

                        kiribanFragment.show(getActivity().getSupportFragmentManager(), "kiribanDialog");
                    }
                });
            } else {

                // 非表示に戻す
                imageView.setVisibility(View.GONE);
            }
        } else {
            imageView.setVisibility(View.GONE);
        }

        // 妊娠8ヶ月以降は出産ボタン表示+背景切り替え
        imageView = mRootView.findViewById(R.id.top_btn_birth);
        // Pregnancy month 8 or later (for example 8 or 9) switches the frame to the large version
        // and shows the birth button. Below 8, or with no due date, the default frame is restored,
        // so an earlier resume cannot leave the large frame in place.
        if (monthOfPregnancy != null && 8 <= monthOfPregnancy) {
            ViewGroup containerPregnancy = mRootView.findViewById(R.id.top_container_pregnancy);
            // 額縁画像を変更し表示
            containerPregnancy.setBackgroundResource(R.drawable.frame_today_large);

            imageView.setVisibility(View.VISIBLE);
            imageView.setOnClickListener(new OnClickSafeListener() {
                @Override
                public void fireOnClick(View v) {
                    super.fireOnClick(v);
                    // This cast is safe only because onAttach rejected any host that does not
                    // implement the interface.
                    OnClickTopFragmentListener listener = (OnClickTopFragmentListener) mContext;
                    listener.onClickBorn();
                }
            });
        } else {
            ViewGroup containerPregnancy = mRootView.findViewById(R.id.top_container_pregnancy);
            containerPregnancy.setBackgroundResource(R.drawable.frame_today_top);
            // まだ出産前の妊娠該当期間ではない
            imageView.setVisibility(View.GONE);
        }

        // 広告・バナー処理
        // The banner is chosen from the pregnancy month, which may be null, and from the month
        // ages of the children shown today.
        final BannerData bannerData = TopBannerSelector.getBannerData(monthOfPregnancy,
                                                                      kinenMonthList.toArray(new Integer[0]));

        final ImageView bannerImageView = mRootView.findViewById(R.id.top_image_banner);
        // The banner's image, target URL and analytics title all come from the same BannerData, so
        // tapping opens the page that matches the picture shown.
        bannerImageView.setImageResource(bannerData.resourceId);

        bannerImageView.setOnClickListener(new OnClickSafeListener() {

            @Override
            public void fireOnClick(View v) {
                Uri uri = Uri.parse(bannerData.url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);

                // バナータップのアクセス統計
                analyticsUtil.logClickBanner(bannerData.title);
            }
        });

        // AdMobのバナー表示の判定(50%)
        boolean isAdmob = new Random().nextInt(100) < (50) ? true : false;
        AdView adView = mRootView.findViewById(R.id.ad_view);
        // AdMob用のラップ 可変とするので
        LinearLayout adWrap = mRootView.findViewById(R.id.banner_wrap);
        ViewGroup.LayoutParams adParams = adWrap.getLayoutParams();
        // 端末の画面サイズを取得
        Display display = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point realSize = new Point();
        // 4.2以上
        if (Build.VERSION.SDK_INT >= 17) {
            display.getRealSize(realSize);
        } else {
            display.getSize(realSize);
        }


        // Screen height in dp is heightPixels / density. Example: 1920px at density 3.0 gives
        // 640dp, which falls in the middle band, so the wrapper is 50 * 3.0 = 150px tall.
        DisplayMetrics realMetrics = getResources().getDisplayMetrics();
        float density = realMetrics.density;
        int realHeight = realMetrics.heightPixels;
        int height = (int)((float)realHeight / density);

        // 上から下の順に高い画面での条件
        if (720 < height) {
            adParams.height = (int) (90 * density);

        } else if (400 < height && height <= 720) {
            adParams.height = (int) (50 * density);
        } else {

            adParams.height = (int) (32 * density);
        }

        LogUtil.d(TAG, "height=" + height + " ADheight=" + adParams.height + " metrics=" + realMetrics + " realSize=" + realSize);
        adWrap.setLayoutParams(adParams);

        // 判定結果からバナー画像と広告の片方を非表示にする
        if (isAdmob) {
            bannerImageView.setVisibility(View.GONE);
            adView.setVisibility(View.VISIBLE);
        } else {

            bannerImageView.setVisibility(View.VISIBLE);
            adView.setVisibility(View.GONE);
        }

    }

    /**
     * This dialog is a public static nested class and takes its text through arguments, so the
     * fragment system can rebuild it after recreation with the same title and message.
     */
    public static class ErrorMessageDialog extends DialogFragment {

        /**
         * Title and message go into the argument bundle, which is kept when the dialog is
         * recreated. Plain fields would be lost.
         */
        public static ErrorMessageDialog newInstance(String title, String message) {
            ErrorMessageDialog dialog = new ErrorMessageDialog();

            Bundle args = new Bundle();
            args.putString("title", title);
            args.putString("message", message);
            dialog.setArguments(args);

            return (dialog);
        }

        /**
         * Builds a themed alert from the stored arguments, with one OK button whose handler
         * dismisses the dialog.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);
            Bundle setData = getArguments();
            String title = setData.getString("title");
            String message = setData.getString("message");
            dialog.setTitle(title).setMessage(message);

            dialog.setNegativeButton("OK",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {

                            dialog.dismiss();
                        }
                    });
            return (dialog.create());
        }
    }

    /**
     * 出産ボタンのクリックを受け取るリスナー
     */
    interface OnClickTopFragmentListener {
        /**
         * Called when the user taps the birth button, which only appears at pregnancy month 8 or
         * later. The host activity decides what happens next.
         */
        void onClickBorn();
    }
}
