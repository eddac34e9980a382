/*
 * Creates or edits one schedule entry. The launching Intent gives a schedule id, or 0 plus a start
 * date for a new entry. onCreate loads the registered babies and, when editing, the stored row
 * into the m-fields, then shows those fields on buttons. The date, time, baby, kind and reminder
 * dialogs report back through the listener methods and the nested dialogs, which update those
 * fields. The save menu item validates the fields and writes them in a transaction. A confirmation
 * dialog can either resume the save or trigger a delete through onConfirmPositive.
 */
package jp.co.galnevia.ninpumemo.schedule;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.co.galnevia.ninpumemo.R;
import jp.co.galnevia.ninpumemo.base.BaseActionBarActivity;
import jp.co.galnevia.ninpumemo.base.OnClickSafeListener;
import jp.co.galnevia.ninpumemo.db.BabyDAO;
import jp.co.galnevia.ninpumemo.db.BabyDTO;
import jp.co.galnevia.ninpumemo.db.DBOpenHelper;
import jp.co.galnevia.ninpumemo.db.ScheduleDAO;
import jp.co.galnevia.ninpumemo.db.ScheduleDTO;
import jp.co.galnevia.ninpumemo.dialog.BabyPickerDialogFragment;
import jp.co.galnevia.ninpumemo.dialog.ConfirmDialogFragment;
import jp.co.galnevia.ninpumemo.dialog.DatePickerDialogFragment;
import jp.co.galnevia.ninpumemo.dialog.TimePickerDialogFragment;
import jp.co.galnevia.ninpumemo.notification.NoticeManager;
import jp.co.galnevia.ninpumemo.util.AnalyticsUtil;
import jp.co.galnevia.ninpumemo.util.ConvertUtil;
import jp.co.galnevia.ninpumemo.util.KeyboardUtil;
import jp.co.galnevia.ninpumemo.util.LogUtil;
import jp.co.galnevia.ninpumemo.util.TrackUtil;

/**
 * The entry being edited lives only in the m-fields until it is saved. Each date or time dialog is
 * opened with the id of the button that opened it, and the callbacks use that id to decide whether
 * the start or the end changes.
 */
public class ScheduleInputActivity extends BaseActionBarActivity
        implements
        TimePickerDialogFragment.OnTimeSetListener,
        DatePickerDialogFragment.OnDateSetListener,
        BabyPickerDialogFragment.OnSelectBabyListener,
        ConfirmDialogFragment.Callback {

    /**
     * Tag passed to every LogUtil call in this class.
     */
    private static final String TAG = ScheduleInputActivity.class.getSimpleName();

    /* Bundle Keys */
    private static final String BUNDLE_KEY_SCHEDULE_ID = "schedule_id";
    /**
     * Keys used by onSaveInstanceState and onRestoreInstanceState. The baby list is stored too, so
     * a restore can relabel the child button without querying the database again.
     */
    private static final String BUNDLE_KEY_SCHEDULE_KIND = "kind";
    private static final String BUNDLE_KEY_START_DATE = "start_date";
    private static final String BUNDLE_KEY_END_DATE = "end_date";
    private static final String BUNDLE_KEY_NOTIFICATION = "notification";
    private static final String BUNDLE_KEY_BABY_ID = "baby_id";
    private static final String BUNDLE_KEY_BABY_LIST = "baby_list";

    /* MenuItems */
    private static final int MENU_SAVE = 1;

    /* Extra Keys */
    public static final String INTENT_KEY_SCHEDULE_ID = "schedule_id";
    /**
     * When the schedule id extra is absent or 0, this extra must hold a Date, because onCreate
     * passes it straight to Calendar.setTime.
     */
    public static final String INTENT_KEY_SCHEDULE_DATE = "schedule_date";

    /**
     * In android.text.format.DateFormat, 'kk' is the hour of day from 1 to 24, so midnight is
     * shown as 24 rather than 00.
     */
    private static final String DF_TIME = "kk:mm";
    /**
     * Zero-padded year, month and day, each followed by its Japanese unit character.
     */
    private static final String DF_DATE = "yyyy年MM月dd日";

    /** 削除処理のリクエストコード */
    private static final int REQUEST_CODE_CONFIRM_DIALOG_DELETE = 1;
    /** 保存時の予防接種の間隔チェック時のリクエストコード */
    private static final int REQUEST_CODE_CONFIRM_DIALOG_INJECTION = 2;

    /** スケジュールID */
    private Long mScheduleId;
    /** ベビーID */
    private Integer mBabyId;
    /** 開始日 */
    private Date mScheduleStartDate;
    /** 終了日 */
    private Date mScheduleEndDate;
    /** スケジュール種別 */
    private int mScheduleKind;
    /** 通知設定 */
    private int mScheduleNotification;

    /** ベビー情報一覧 */
    private List<BabyDTO> mBabyList;

    /**
     * Single-choice list whose item position is the stored kind value: 0 is a regular schedule, 1
     * a vaccination with live vaccine, 2 a vaccination without. It reads and writes the kind
     * through the hosting activity, so it must be shown from ScheduleInputActivity.
     */
    public static class ScheduleKindDialog extends DialogFragment {
        /** 項目名 */
        private static final String[] items = new String[] {
            "通常スケジュール", "予防接種（生ワクチンあり）", "予防接種（生ワクチンなし）"
        };
        
        /**
         * Out-of-range kinds fall back to the regular label. For example, kind 3 or -1 shows
         * items[0], while mScheduleKind itself keeps the out-of-range value.
         */
        protected static String getItemName(int kind) {
            if (0 <= kind && kind < items.length) {
                return items[kind];
            } else {
                return items[0];
            }
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);

            // The current kind is pre-checked, and because the array position equals the kind
            // value, no mapping is needed.
            int checked = ((ScheduleInputActivity)getActivity()).getScheduleKind();
            // Tapping an item applies it at once through selectScheduleKind and closes the dialog;
            // there is no separate OK step.
            builder.setSingleChoiceItems(items, checked, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ((ScheduleInputActivity)getActivity()).selectScheduleKind(which);
                    dialog.dismiss();
                }
            });

            // Closing without a choice leaves the kind unchanged.
            builder.setNegativeButton("閉じる", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            return builder.create();
        }
    }

    /**
     * Reminder choices held as parallel arrays. Each value is minutes before the event, with 0 for
     * no reminder and 1 for at the event's time. For example, the fourth label maps to 15, and the
     * last maps to 1440, one day.
     */
    public static class NotificationDialog extends DialogFragment {
        
        /** 項目名 */
        private static final String[] items = new String[] {
            "なし", "予定の時刻", "5分前", "15分前", "30分前", "1時間前", "2時間前", "1日前"
        };

        /** 項目値 */
        private static final int[] values = new int[] {
            0, 1, 5, 15, 30, 60, 120, 1440
        };

        /**
         * Maps a stored minute value to its label through its position in values; for example, 60
         * is at position 5 and gets the sixth label.
         */
        protected static String getItemName(int minute) {
            return items[indexFromValue(minute)];
        }

        /**
         * Linear search over the values array; the first match wins.
         */
        private static int indexFromValue(int minute) {
            for (int i=0; i<values.length; i++) {
                if (values[i] == minute) return i;
            }
            return values.length;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);

            // 現在の選択を取得
            int checked = indexFromValue(((ScheduleInputActivity)getActivity()).getScheduleNotification());
            // Selecting an item updates both the button label and the activity field, since
            // nothing else refreshes the button. The value stored is values[which], not the
            // position.
            builder.setSingleChoiceItems(items, checked, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // 画面に表示
                    ((Button)((ScheduleInputActivity)getActivity()).findViewById(R.id.schedule_btn_notification)).setText(items[which]);
                    ((ScheduleInputActivity)getActivity()).setScheduleNotification(values[which]);
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton("閉じる", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            return builder.create();
        }
    }

    /**
     * Read by ScheduleKindDialog to pre-check the current kind.
     */
    protected int getScheduleKind() {
        return mScheduleKind;
    }

    /**
     * Kind 0 hides the child container; every other kind shows it. This is called from onCreate,
     * onRestoreInstanceState and ScheduleKindDialog.
     */
    protected void selectScheduleKind(int kind) {
        mScheduleKind = kind;
        Button btn = (Button)findViewById(R.id.schedule_btn_kind);
        btn.setText(ScheduleKindDialog.getItemName(kind));

        ViewGroup viewChild = (ViewGroup)findViewById(R.id.schedule_container_chlid);
        if (kind == 0) {
            // 通常スケジュール
            viewChild.setVisibility(View.GONE);
        } else {
            // 予防接種
            viewChild.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Read by NotificationDialog to pre-check the current reminder.
     */
    protected int getScheduleNotification() {
        return mScheduleNotification;
    }

    /**
     * minuteBefore holds one of NotificationDialog.values; it is saved as the schedule's notice
     * flag.
     */
    protected void setScheduleNotification(int minuteBefore) {
        mScheduleNotification = minuteBefore;
    }

    /**
     * Builds the screen in a fixed order: load the babies; set default times for a new entry or
     * load the stored row for an edit; apply the kind, baby, all-day switch, date labels and
     * reminder; then attach the click listeners. The kind and baby steps must follow the loads,
     * because they depend on mBabyList and mBabyId.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_input);

        Toolbar toolbar = (Toolbar) findViewById(R.id.schedule_toolbar);
        setSupportActionBar(toolbar);
        setTitle("スケジュール");

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        final Intent i = getIntent();

        // A missing extra gives 0, and 0 marks a new schedule everywhere in this class.
        mScheduleId = i.getLongExtra(INTENT_KEY_SCHEDULE_ID, 0);
        final EditText editTitle = (EditText)findViewById(R.id.schedule_title);
        final Button btnKind = (Button)findViewById(R.id.schedule_btn_kind);
        final Button btnChild = (Button)findViewById(R.id.schedule_btn_child);
        final Button btnRepeat = (Button)findViewById(R.id.schedule_btn_repeat);
        final SwitchCompat switchAllday = (SwitchCompat)findViewById(R.id.schedule_switch_allday);
        final Button btnStartDate = (Button)findViewById(R.id.schedule_btn_start_date);
        final Button btnStartTime = (Button)findViewById(R.id.schedule_btn_start_time);
        final Button btnEndDate = (Button)findViewById(R.id.schedule_btn_end_date);
        final Button btnEndTime = (Button)findViewById(R.id.schedule_btn_end_time);
        final Button btnNotify = (Button)findViewById(R.id.schedule_btn_notification);
        final EditText editMemo = (EditText)findViewById(R.id.schedule_memo);
        final Button btnDelete = (Button)findViewById(R.id.schedule_btn_delete);

        // Local because, after onCreate, the all-day state lives only in the switch, and
        // registerSchedule reads it back from there.
        boolean allday = false;

        // OpenHelper取得
        DBOpenHelper helperDb = DBOpenHelper.getInstance(getApplicationContext());
        // ベビー情報取得
        try {
            // The baby list is loaded for both new and edited entries. It decides whether
            // vaccination kinds can be chosen and which child is preselected.
            SQLiteDatabase dbRead = helperDb.getReadableDatabase();
            BabyDAO daoBaby = new BabyDAO();
            mBabyList = daoBaby.getBabyList(dbRead);

        } finally {
            // The helper is closed after this read; the edit branch calls getReadableDatabase on
            // it again.
            helperDb.close();
        }
        
        if (mScheduleId == 0) {
            // 新規登録
            Date date = (Date)i.getSerializableExtra(INTENT_KEY_SCHEDULE_DATE);

            // Calendar.getInstance with a locale still uses the device's default time zone, so
            // hours are local time.
            Calendar cal = Calendar.getInstance(Locale.JAPAN);
            cal.setTime(date);
            // Only the minutes are cleared; seconds and milliseconds stay as in the passed Date.
            // For example, a date at 14:37 gives a start at 14:00 and an end at 15:00.
            cal.set(Calendar.MINUTE, 0);

            mScheduleStartDate = cal.getTime();

            // Adding an hour can move into the next day; for example, a 23:00 start gives an end
            // at 00:00 on the following day.
            cal.add(Calendar.HOUR_OF_DAY, 1);

            mScheduleEndDate = cal.getTime();

            // 削除ボタン非表示
            btnDelete.setVisibility(View.GONE);
        } else {
            // 更新
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            // データ取得
            try {
                SQLiteDatabase db = helperDb.getReadableDatabase();
                ScheduleDAO dao = new ScheduleDAO();
                ScheduleDTO schedule = dao.getScheduleById(db, mScheduleId);
                // When a row is found, its stored date and time integers are combined back into
                // Date objects through ConvertUtil. Its kind, baby, reminder and all-day flag
                // replace the defaults.
                if (schedule != null) {
                    editTitle.setText(schedule.getTitle());
                    mScheduleStartDate = ConvertUtil.toDate(schedule.getStartDate(), schedule.getStartTime());
                    mScheduleEndDate = ConvertUtil.toDate(schedule.getEndDate(), schedule.getEndTime());
                    allday = schedule.getAlldayFlag() == 1;
                    mScheduleKind = schedule.getKind();
                    mBabyId = schedule.getBabyId();
                    mScheduleNotification = schedule.getNoticeFlag();
                    editMemo.setText(schedule.getMemo());
                }

            } finally {
                helperDb.close();
            }
        }

        // 種別
        selectScheduleKind(mScheduleKind);

        // ベビー情報設定
        BabyDTO baby = null;
        if (mBabyList != null && mBabyList.size() != 0) {
            // ベビーIDが未設定か無効な場合は、最後に取得したベビーを選択しておく
            if (mBabyId != null) {
                // Looks for the stored baby among the registered ones. A baby that is no longer in
                // the list doesn't match, so the fallback below applies.
                for (BabyDTO babyTmp : mBabyList) {
                    if (babyTmp.getId() == mBabyId) {
                        baby = babyTmp;
                        break;
                    }
                }
            }
            if (baby == null) {
                // The fallback takes the last element in the order BabyDAO returned the list.
                baby = mBabyList.get(mBabyList.size() - 1);
            }
        }

        if (baby == null) {
            // 赤ちゃん情報未登録の場合は、強制的に「通常」扱い
            selectScheduleKind(0);
        } else {
            btnChild.setText(baby.getName());
            // mBabyId is overwritten with the chosen baby. A new entry is therefore saved with
            // this baby unless the picker changes it.
            mBabyId = baby.getId();
        }

        // 終日フラグ
        switchAllday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int visibility = View.VISIBLE;
                // Hides both time buttons while all-day is on. The times stay in the Date fields
                // and are still stored on save.
                if (isChecked) {
                    visibility = View.GONE;
                }
                btnStartTime.setVisibility(visibility);
                btnEndTime.setVisibility(visibility);
            }
        });
        // The listener is attached before setChecked, so loading an all-day entry changes the
        // switch state and hides the time buttons. A false state changes nothing, and the time
        // buttons keep their current visibility.
        switchAllday.setChecked(allday);

        // 日時
        btnStartDate.setText(DateFormat.format(DF_DATE, mScheduleStartDate));
        // The same Date feeds both the date and time labels; all four are refreshed again in
        // onRestoreInstanceState and in the dialog callbacks.
        btnStartTime.setText(DateFormat.format(DF_TIME, mScheduleStartDate));
        btnEndDate.setText(DateFormat.format(DF_DATE, mScheduleEndDate));
        btnEndTime.setText(DateFormat.format(DF_TIME, mScheduleEndDate));

        // リマインダ
        btnNotify.setText(NotificationDialog.getItemName(mScheduleNotification));

        // 種類
        if (mBabyList == null || mBabyList.size() == 0) {
            // 赤ちゃん未登録の時はエラーダイアログを表示するだけ
            btnKind.setOnClickListener(new OnClickSafeListener() {
                @Override
                public void fireOnClick(View v) {
                    super.fireOnClick(v);
                    // Every button here hides the soft keyboard before opening a dialog, because
                    // the title or memo field may still hold focus.
                    InputMethodManager imManager =
                            (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    KeyboardUtil.hideKeyboard(v, imManager);

                    // With no babies, this button only explains why vaccination kinds are
                    // unavailable. mScheduleKind therefore stays at the 0 forced earlier in
                    // onCreate.
                    ErrorMessageDialog.newInstance("エラー", "お子様情報が未登録のため「通常スケジュール」以外を選択できません。「予防接種」を選択するにはお子様を1人以上登録してください。")
                            .show(getSupportFragmentManager(), "scheduleKind");
                }
            });
        } else {
            // 通常
            btnKind.setOnClickListener(new OnClickSafeListener() {
                @Override
                public void fireOnClick(View v) {
                    super.fireOnClick(v);
                    InputMethodManager imManager =
                            (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    KeyboardUtil.hideKeyboard(v, imManager);
                    new ScheduleKindDialog().show(getSupportFragmentManager(), "scheduleKind");
                }
            });
        }
        
        // ベビー
        btnChild.setOnClickListener(new OnClickSafeListener() {
            @Override
            public void fireOnClick(View v) {
                super.fireOnClick(v);
                InputMethodManager imManager =
                        (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                KeyboardUtil.hideKeyboard(v, imManager);
                // The picker receives the current baby id to mark the selection; its result
                // returns through onSelectBaby.
                BabyPickerDialogFragment.newInstance(mBabyId)
                    .show(getSupportFragmentManager(), "babyPicker");
            }
        });

        // 開始日付
        btnStartDate.setOnClickListener(new OnClickSafeListener() {
            @Override
            public void fireOnClick(View v) {
                super.fireOnClick(v);
                InputMethodManager imManager =
                        (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                KeyboardUtil.hideKeyboard(v, imManager);
                // The button's own id goes to the dialog and comes back to onDateSet, which uses
                // it to tell start from end.
                DatePickerDialogFragment.newInstance(v.getId(), mScheduleStartDate)
                        .show(getSupportFragmentManager(), "datePicker");
            }
        });
        
        // 開始時刻
        btnStartTime.setOnClickListener(new OnClickSafeListener() {
            @Override
            public void fireOnClick(View v) {
                super.fireOnClick(v);
                InputMethodManager imManager =
                        (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                KeyboardUtil.hideKeyboard(v, imManager);
                // A start time picked here also shifts the end in onTimeSet, so the duration is
                // kept.
                TimePickerDialogFragment.newInstance(v.getId(), mScheduleStartDate)
                        .show(getSupportFragmentManager(), "timePicker");
            }
        });
        
        // 終了日付
        btnEndDate.setOnClickListener(new OnClickSafeListener() {
            @Override
            public void fireOnClick(View v) {
                super.fireOnClick(v);
                InputMethodManager imManager =
                        (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                KeyboardUtil.hideKeyboard(v, imManager);
                DatePickerDialogFragment.newInstance(v.getId(), mScheduleEndDate)
                        .show(getSupportFragmentManager(), "datePicker");
            }
        });
        
        // 終了時刻
        btnEndTime.setOnClickListener(new OnClickSafeListener() {
            @Override
            public void fireOnClick(View v) {
                super.fireOnClick(v);
                InputMethodManager imManager =
                        (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                KeyboardUtil.hideKeyboard(v, imManager);
                // Picking an end time changes only the end; the start never moves.
                TimePickerDialogFragment.newInstance(v.getId(), mScheduleEndDate)
                        .show(getSupportFragmentManager(), "timePicker");
            }
        });

        // 通知
        btnNotify.setOnClickListener(new OnClickSafeListener() {
            @Override
            public void fireOnClick(View v) {
                super.fireOnClick(v);
                InputMethodManager imManager =
                        (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                KeyboardUtil.hideKeyboard(v, imManager);
                // NotificationDialog writes the chosen value and label back itself, so nothing is
                // handled here after show.
                new NotificationDialog().show(getSupportFragmentManager(), "scheduleNotice");
            }
        });
        
        // The delete listener exists only for saved entries; for a new entry the button was hidden
        // above.
        if (mScheduleId != 0) {
            // 削除
            btnDelete.setOnClickListener(new OnClickSafeListener() {
                @Override
                public void fireOnClick(View v) {
                    super.fireOnClick(v);
                    InputMethodManager imManager =
                            (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    KeyboardUtil.hideKeyboard(v, imManager);

                    // A positive answer comes back through onConfirmPositive with
                    // REQUEST_CODE_CONFIRM_DIALOG_DELETE.
                    ConfirmDialogFragment
                            .newInstance(REQUEST_CODE_CONFIRM_DIALOG_DELETE, "削除確認", "スケジュールを削除しますか？")
                            .show(getSupportFragmentManager(), "deleteSchedule");
                }
            });
        }
    }

    /**
     * Logs a screen view on every resume, naming it as an edit when mScheduleId is nonzero and as
     * a new entry otherwise.
     */
    @Override
    protected void onResume() {
        super.onResume();
        //Tracker
        AnalyticsUtil tracker = AnalyticsUtil.getInstance(this);
        if(mScheduleId != 0) {
            // 更新
            tracker.logScreen(this, TrackUtil.PV_SCREEN.SCHEDULE_EDIT.toString(), getClass().getName());
        } else {
            // 登録
            tracker.logScreen(this,TrackUtil.PV_SCREEN.SCHEDULE_NEW.toString(), getClass().getName());
        }
    }
    
    /**
     * mScheduleId is skipped when null, while mBabyId may be null and is stored as is. The cast on
     * the baby list requires BabyDAO to return an ArrayList or null.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mScheduleId != null) outState.putSerializable(BUNDLE_KEY_SCHEDULE_ID, mScheduleId);
        outState.putSerializable(BUNDLE_KEY_BABY_ID, mBabyId);
        outState.putSerializable(BUNDLE_KEY_START_DATE, mScheduleStartDate);
        outState.putSerializable(BUNDLE_KEY_END_DATE, mScheduleEndDate);
        // The kind and notification ints are boxed here and read back with getInt.
        outState.putSerializable(BUNDLE_KEY_SCHEDULE_KIND, mScheduleKind);
        outState.putSerializable(BUNDLE_KEY_NOTIFICATION, mScheduleNotification);
        outState.putSerializable(BUNDLE_KEY_BABY_LIST, (ArrayList<BabyDTO>)mBabyList);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // This runs after onCreate, so these fields replace what onCreate loaded, and the buttons
        // and the child container are refreshed from them below.
        mScheduleId = (Long)savedInstanceState.getSerializable(BUNDLE_KEY_SCHEDULE_ID);
        mBabyId = (Integer)savedInstanceState.getSerializable(BUNDLE_KEY_BABY_ID);
        mScheduleStartDate = (Date)savedInstanceState.getSerializable(BUNDLE_KEY_START_DATE);
        mScheduleEndDate = (Date)savedInstanceState.getSerializable(BUNDLE_KEY_END_DATE);
        mScheduleKind = savedInstanceState.getInt(BUNDLE_KEY_SCHEDULE_KIND, 0);
        mScheduleNotification = savedInstanceState.getInt(BUNDLE_KEY_NOTIFICATION, 0);
        mBabyList = (List<BabyDTO>)savedInstanceState.getSerializable(BUNDLE_KEY_BABY_LIST);

        selectScheduleKind(mScheduleKind);
        // Only the child button label is refreshed from the list. The ids are compared with
        // equals, so when nothing matches, the label set by onCreate stays.
        for (BabyDTO baby : mBabyList) {
            if (baby.getId().equals(mBabyId)) ((Button)findViewById(R.id.schedule_btn_child)).setText(baby.getName());
        }
        ((Button)findViewById(R.id.schedule_btn_start_date)).setText(DateFormat.format(DF_DATE, mScheduleStartDate));
        ((Button)findViewById(R.id.schedule_btn_start_time)).setText(DateFormat.format(DF_TIME, mScheduleStartDate));
        ((Button)findViewById(R.id.schedule_btn_end_date)).setText(DateFormat.format(DF_DATE, mScheduleEndDate));
        ((Button)findViewById(R.id.schedule_btn_end_time)).setText(DateFormat.format(DF_TIME, mScheduleEndDate));
        ((Button)findViewById(R.id.schedule_btn_notification)).setText(NotificationDialog.getItemName(mScheduleNotification));
    }

    /**
     * A single always-visible save action; its id MENU_SAVE is matched in onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem item = menu.add(Menu.NONE, MENU_SAVE, Menu.NONE, "登録");
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return true;
    }

    /**
     * The save checks run as an else-if chain, so only the first failing check shows a dialog:
     * empty title, end before start, end time before start time on the same day, then vaccination
     * spacing. Any failure clears registerCheck. In the spacing case, a positive answer in the
     * confirmation calls registerSchedule later.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case MENU_SAVE:
            boolean registerCheck = true;

            // 入力チェック後登録

            final DBOpenHelper helperDb = DBOpenHelper.getInstance(getApplicationContext());
            SQLiteDatabase db = helperDb.getWritableDatabase();
            ScheduleDAO daoSchedule = new ScheduleDAO();

            EditText titleEdit = (EditText)findViewById(R.id.schedule_title);

            // Integer forms of the start and end date and time, used by the same-day comparison
            // below.
            final int newStartDate = ConvertUtil.toYYYYMMDD(mScheduleStartDate);
            final int newStartTime = ConvertUtil.toHHMM(mScheduleStartDate);
            final int newEndDate = ConvertUtil.toYYYYMMDD(mScheduleEndDate);
            final int newEndTime = ConvertUtil.toHHMM(mScheduleEndDate);

            // タイトル未入力チェック
            if (TextUtils.isEmpty(titleEdit.getText())) {
                registerCheck = false;
                String title = "入力エラー";
                String message = "タイトルを入力してください。";
                ErrorMessageDialog.newInstance(title, message)
                    .show(getSupportFragmentManager(), "scheduleKind");
            } else

            // 開始>終了チェック
            if (mScheduleEndDate.getTime() < mScheduleStartDate.getTime()) {
                registerCheck = false;
                String title = "入力エラー";
                String message = "開始日は終了日より前に設定してください。";
                ErrorMessageDialog.newInstance(title, message)
                    .show(getSupportFragmentManager(), "scheduleKind");
            } else 

            // 同日内の開始終了時刻チェック
            if (newEndTime < newStartTime && newStartDate == newEndDate) {
                registerCheck = false;
                String title = "入力エラー";
                String message = "開始時刻は終了時刻より前に設定してください。";
                ErrorMessageDialog.newInstance(title, message)
                    .show(getSupportFragmentManager(), "scheduleKind");
            } else

            // 予防接種の場合は、間隔チェック
            if (mScheduleKind != 0) {
                // The DAO receives the start date, kind, current id and baby. Any returned row is
                // treated as a vaccination that is too close, and only the first one is reported.
                List<ScheduleDTO> scheduleList = daoSchedule.getScheduleListForInjection(db, mScheduleStartDate, mScheduleKind, mScheduleId, mBabyId);
                if (scheduleList.size() != 0) {
                    registerCheck = false;

                    ScheduleDTO schedule = scheduleList.get(0);
                    Calendar calInjection = Calendar.getInstance(Locale.JAPAN);
                    // The one-argument ConvertUtil.toDate turns the earlier row's stored start
                    // date into a Date for the message.
                    calInjection.setTime(ConvertUtil.toDate(schedule.getStartDate()));

                    // 生ワクチンありは27日、なしは6日
                    int itv = schedule.getKind() == 1 ? 27 : 6;
                    StringBuilder sb = new StringBuilder()
                        .append("前回(")
                        .append(DateFormat.format("yyyy/MM/dd", calInjection))
                        .append(")の予防接種から")
                        .append(itv)
                        .append("日以上経過していませんが、予防接種の予定を登録しますか？");
                    ConfirmDialogFragment.newInstance(REQUEST_CODE_CONFIRM_DIALOG_INJECTION, "エラー", sb.toString())
                        .show(getSupportFragmentManager(), "scheduleKind");
                }
            }

            // Closed before registerSchedule, which gets its own writable database from the same
            // helper.
            helperDb.close();

            // When the spacing confirmation is shown, registerCheck is false, so the save waits
            // for onConfirmPositive.
            if (registerCheck) registerSchedule();
            return true;

        case android.R.id.home:
            // Up navigation leaves without saving.
            finishToActivity();
            return true;

        default:
            return super.onOptionsItemSelected(item);
        }
    }

    /** 通常登録処理 */
    private void registerSchedule() {
        //Tracker
        AnalyticsUtil tracker = AnalyticsUtil.getInstance(this);

        // Copies the screen state into a new ScheduleDTO, or into one reloaded by id, inside a
        // single transaction. It then rebuilds the notification alarms from the database and
        // closes the screen. It is called after validation passes or after the vaccination spacing
        // confirmation.
        final TextView txtTitle = (TextView)findViewById(R.id.schedule_title);
        final TextView txtMemo = (TextView)findViewById(R.id.schedule_memo);

        final SwitchCompat switchAllday = (SwitchCompat)findViewById(R.id.schedule_switch_allday);

        final DBOpenHelper helperDb = DBOpenHelper.getInstance(getApplicationContext());
        SQLiteDatabase db = helperDb.getWritableDatabase();
        ScheduleDAO daoSchedule = new ScheduleDAO();

        // 保存処理開始
        db.beginTransaction();
        try {

            ScheduleDTO schedule;

            if (mScheduleId == 0) {
                // 新規登録
                schedule = new ScheduleDTO();
            } else {
                // 更新
                schedule = daoSchedule.getScheduleById(db, mScheduleId);
                // A missing row returns early. The finally block still ends the transaction
                // without marking success, so nothing is written and the screen stays open.
                if (schedule == null) {
                    // 更新対象なし
                    LogUtil.e(TAG, "更新対象の予定データが存在しない");
                    return;
                }
            }

            schedule.setTitle(txtTitle.getText().toString());
            schedule.setKind(mScheduleKind);
            schedule.setBabyId(mBabyId);
            // Repeat is stored as 0 on every save.
            schedule.setRepeatFlag(0);
            int allday = 0;
            if (switchAllday.isChecked()) allday = 1;
            schedule.setAlldayFlag(allday);
            // The start and end times are stored even for all-day entries.
            schedule.setStartDate(ConvertUtil.toYYYYMMDD(mScheduleStartDate));
            schedule.setStartTime(ConvertUtil.toHHMM(mScheduleStartDate));
            schedule.setEndDate(ConvertUtil.toYYYYMMDD(mScheduleEndDate));
            schedule.setEndTime(ConvertUtil.toHHMM(mScheduleEndDate));
            schedule.setNoticeFlag(mScheduleNotification);
            schedule.setMemo(txtMemo.getText().toString());

            LogUtil.d(TAG, "save schedule=" + schedule);

            // Label sent to analytics: kind 0 counts as regular, and any other kind counts as
            // vaccination.
            String scheduleKind = "通常";
            if(mScheduleKind == 0)
                scheduleKind = "通常";
            else
                scheduleKind = "予防接種";
            // For a new entry, the value returned by insertSchedule becomes mScheduleId.
            if (mScheduleId == 0) {
                // 新規登録
                mScheduleId = daoSchedule.insertSchedule(db, schedule);
                //Analytics
                tracker.logScheduleRegist(scheduleKind);
            } else {
                // 更新
                daoSchedule.updateSchedule(db, schedule);
                //Analytics
                tracker.logScheduleUpdate(scheduleKind);
            }

            // Once this is marked, the insert or update commits in endTransaction even if
            // createAlarm below throws. In that case the catch logs the error and the screen stays
            // open.
            db.setTransactionSuccessful();

            // 通知設定処理
            NoticeManager.createAlarm(getApplicationContext(), db);

        } catch (Exception e) {
            LogUtil.e(TAG, "schedule save error", e);
            // The screen stays open, as when the schedule to update is missing.
            return;
        } finally {
            // Runs on every path, including the early returns, and commits only when
            // setTransactionSuccessful was reached.
            if (db != null) db.endTransaction();
            helperDb.close();
        }

        // Reached only after the try block completes, so a failed save never closes the screen.
        finishToActivity();
    }

    /** 日付Dialog選択時処理 */
    @Override
    public void onDateSet(int id, int year, int month, int day) {
        // Replaces only the year, month and day of the start or end and keeps its time of day. The
        // month goes straight into Calendar.MONTH, so the caller must pass it zero-based.
        Date scheduleDate;
        Calendar cal = Calendar.getInstance(Locale.JAPAN);

        Button btnDate = (Button)findViewById(id);
        
        switch (id) {
        case R.id.schedule_btn_start_date:
            cal.setTime(mScheduleStartDate);
            break;

        case R.id.schedule_btn_end_date:
            cal.setTime(mScheduleEndDate);
            break;
        }

        // Unlike a start time change, a start date change doesn't move the end. Moving the start
        // date past the end date therefore makes the save check report that the end is before the
        // start.
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.DAY_OF_MONTH, day);

        scheduleDate = cal.getTime();
        btnDate.setText(DateFormat.format(DF_DATE, scheduleDate));

        switch (id) {
        case R.id.schedule_btn_start_date:
            mScheduleStartDate = cal.getTime();
            break;

        case R.id.schedule_btn_end_date:
            mScheduleEndDate = cal.getTime();
            break;
        }
    }

    /** 時刻Dialog選択時処理 */
    @Override
    public void onTimeSet(int id, int hour, int minute) {
        // Replaces the hour and minute of the start or end. When the start changes, the end moves
        // by the same amount, so the duration is kept. For example, with start 10:00 and end
        // 11:30, a new start of 13:15 gives a difference of 11700 seconds, and the end becomes
        // 14:45.
        Date scheduleDate;
        Calendar cal = Calendar.getInstance(Locale.JAPAN);
        Button btnDate = null;
        Button btnTime = (Button)findViewById(id);
        
        switch(id) {
        case R.id.schedule_btn_start_time:
            cal.setTime(mScheduleStartDate);
            break;

        case R.id.schedule_btn_end_time:
            cal.setTime(mScheduleEndDate);
            break;
        }

        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        
        // 開始時刻が変更された場合に開始日時と終了日時の差分を保持
        int diffInSec = (int)((cal.getTimeInMillis() - mScheduleStartDate.getTime()) / 1000);

        scheduleDate = cal.getTime();
        btnTime.setText(DateFormat.format(DF_TIME, scheduleDate));
        
        switch(id) {
        case R.id.schedule_btn_start_time:
            mScheduleStartDate = cal.getTime();

            // cal is reused here and now shifts the old end. The end date label is refreshed as
            // well, because the shift can cross midnight.
            cal.setTime(mScheduleEndDate);
            cal.add(Calendar.SECOND, diffInSec);
            mScheduleEndDate = cal.getTime();

            btnDate = (Button)findViewById(R.id.schedule_btn_end_date);
            btnDate.setText(DateFormat.format(DF_DATE, mScheduleEndDate));
            btnTime = (Button)findViewById(R.id.schedule_btn_end_time);
            btnTime.setText(DateFormat.format(DF_TIME, mScheduleEndDate));
            break;

        case R.id.schedule_btn_end_time:
            mScheduleEndDate = cal.getTime();
            break;
        }
        
        // Debug logs of the two time button ids and the id the dialog returned.
        LogUtil.d(TAG, "startTimeId=" + R.id.schedule_btn_start_time);
        LogUtil.d(TAG, "  endTimeId=" + R.id.schedule_btn_end_time);
        LogUtil.d(TAG, "   callerId=" + id);
    }

    /**
     * Simple alert with only an OK button that dismisses it. The title and message travel in the
     * argument Bundle, so the fragment manager can recreate the dialog with the same text.
     */
    public static class ErrorMessageDialog extends DialogFragment {

        public static ErrorMessageDialog newInstance(String title, String message) {
            ErrorMessageDialog frag = new ErrorMessageDialog();
            Bundle args = new Bundle();
            args.putString("title", title);
            args.putString("message", message);
            frag.setArguments(args);
            return frag;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);
            Bundle args = getArguments();

            builder.setTitle(args.getString("title"))
            .setMessage(args.getString("message"));

            builder.setNegativeButton("OK", new Dialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            return builder.create();
        }
    }

    /** ベビーピッカー選択時イベント */
    @Override
    public void onSelectBaby(int babyId, String name) {
        // The picker result sets the baby saved with the schedule and its button label; the kind
        // is left as it is.
        mBabyId = babyId;
        Button btn = (Button)findViewById(R.id.schedule_btn_child);
        btn.setText(name);
    }

    /** 予定の削除 */
    protected void deleteSchedule() {
        // Deletes the row with mScheduleId. In this class it is called from onConfirmPositive
        // after the delete confirmation, which is offered only when mScheduleId is nonzero.
        DBOpenHelper helperDb = DBOpenHelper.getInstance(getApplicationContext());
        // Errors are logged and the screen stays open, as when saving fails.
        try {
            SQLiteDatabase db = helperDb.getWritableDatabase();
            ScheduleDAO daoSchedule = new ScheduleDAO();
            daoSchedule.deleteSchedule(db, mScheduleId);
        } catch (Exception e) {
            LogUtil.e(TAG, "#deleteSchedule", e);
            return;
        } finally {
            helperDb.close();
        }

        finishToActivity();
    }
    
    /**
     * Dispatches on the request code: the delete confirmation deletes, and the vaccination spacing
     * confirmation saves without repeating the other checks.
     */
    @Override
    public void onConfirmPositive(int requestCode) {
        switch (requestCode) {
        case REQUEST_CODE_CONFIRM_DIALOG_DELETE:
            deleteSchedule();
            break;
        case REQUEST_CODE_CONFIRM_DIALOG_INJECTION:
            registerSchedule();
            break;
        }
    }

    /**
     * Declining either confirmation leaves the fields and the screen unchanged.
     */
    @Override
    public void onConfirmNegative(int requestCode) {
        
    }
}
