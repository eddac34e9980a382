/*
 * Creates or edits one care-record comment for a baby. initComponent picks the mode from the
 * launching Intent. With a commentId extra it loads the existing CommentInfoDTO from the database;
 * without one it builds a new DTO from the commentDate, iconIndex, iconDefaultComment and babyId
 * extras. In either mode it finishes early when that data is missing. The shared _CommentInfo then
 * holds a 14-digit yyyyMMddkkmmss number that the time button, onTimeSet and checkInputValues all
 * slice at fixed offsets. The save menu item validates the record, writes it inside a transaction
 * and finishes; the delete button goes through ConfirmDeleteDialog, which calls back into
 * deleteCommentInfo.
 */
package jp.co.galnevia.ninpumemo.timeline;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import java.util.Date;

import jp.co.galnevia.ninpumemo.R;
import jp.co.galnevia.ninpumemo.base.BaseActionBarActivity;
import jp.co.galnevia.ninpumemo.base.OnClickSafeListener;
import jp.co.galnevia.ninpumemo.db.CommentInfoDAO;
import jp.co.galnevia.ninpumemo.db.CommentInfoDTO;
import jp.co.galnevia.ninpumemo.db.DBOpenHelper;
import jp.co.galnevia.ninpumemo.db.MstTLIconDAO;
import jp.co.galnevia.ninpumemo.db.MstTLIconDTO;
import jp.co.galnevia.ninpumemo.dialog.TimePickerDialogFragment;
import jp.co.galnevia.ninpumemo.filter.NoBrInputFilter;
import jp.co.galnevia.ninpumemo.util.AnalyticsUtil;
import jp.co.galnevia.ninpumemo.util.ApplicationUtil;
import jp.co.galnevia.ninpumemo.util.ConvertUtil;
import jp.co.galnevia.ninpumemo.util.KeyboardUtil;
import jp.co.galnevia.ninpumemo.util.LogUtil;
import jp.co.galnevia.ninpumemo.util.TrackUtil;

/**
 * お世話記録の新規登録及び更新を行うアクティビティです．
 *
 */
public class TLEditActivity extends BaseActionBarActivity implements TimePickerDialogFragment.OnTimeSetListener {

	/* ==============================================================================
	 *  定数/列挙型
	 * ============================================================================== */
    private static final String TAG = "TLEditActivity";

    /**
     * メニュー ID : 登録
     */
    private static final int MENU_SAVE = 1;

	/**
	 * ダイアログ ID : 時刻選択ダイアログ
	 */
    public static final int DIALOG_ID_TIME_PICKER_BIRTHDAY = 0;

	/**
	 * ダイアログ ID : バリデーションエラーダイアログ(時間)
	 */
    public static final int DIALOG_ID_VALID_ERROR_TIME = 1;

	/**
	 * ダイアログ ID : バリデーションエラーダイアログ(コメント)
	 */
    public static final int DIALOG_ID_VALID_ERROR_COMMENT = 2;

	/**
	 * ダイアログ ID : お世話記録登録失敗ダイアログ
	 */
    public static final int DIALOG_ID_REGIST_RESULT_NG = 3;

    /**
     * ダイアログ ID : お世話記録削除確認ダイアログ
     */
    public static final int DIALOG_ID_DELETE_CONFIRM = 4;

    /**
     * ダイアログ ID : お世話記録削除失敗ダイアログ
     */
    public static final int DIALOG_ID_DELETE_RESULT_NG = 5;


    /**
     * 共通エラーダイアログ
     *
     */
    public static class ErrorMessageDialog extends DialogFragment {

        /**
         * Title and message go into the arguments so that onCreateDialog can rebuild the same
         * dialog after the fragment is recreated.
         */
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
            // Use the Builder class for convenient dialog construction
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),R.style.MyAlertDialogStyle);
            Bundle args = getArguments();
            builder.setTitle(args.getString("title")).setMessage(args.getString("message"));
            // Add action buttons
            builder.setNegativeButton("OK", new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });

            // Create the AlertDialog object and return it
            return builder.create();
        }
    }


    /**
     * お世話記録削除確認ダイアログです．
     *
     */
    public static class ConfirmDeleteDialog extends DialogFragment {

        /**
         * The message travels in the arguments, as in ErrorMessageDialog, so it survives
         * recreation of the fragment.
         */
        public static ConfirmDeleteDialog newInstance(String message) {
            ConfirmDeleteDialog frag = new ConfirmDeleteDialog();
            Bundle args = new Bundle();
            args.putString("message", message);
            frag.setArguments(args);
            return frag;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the Builder class for convenient dialog construction
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);
            Bundle args = getArguments();
            builder.setMessage(args.getString("message"));
            // Add action buttons
            builder.setNegativeButton("いいえ", new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            // The positive button reaches its host by casting getActivity() to TLEditActivity, so
            // this dialog works only when shown from that activity. deleteCommentInfo also
            // finishes the screen.
            builder.setPositiveButton("はい", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    ((TLEditActivity)getActivity()).deleteCommentInfo();
                    dialog.dismiss();
                }
            });

            // Create the AlertDialog object and return it
            return builder.create();
        }
    }
	/* ==============================================================================
	 *  フィールド
	 * ============================================================================== */

    private ImageView _ImgIcon;
	private TextView _TxtComment;
	private TextView _TxtCommentDate;
	private EditText _EditComment;
    private Button _BtnDelete;
    private Button _BtnComp;
	/**
	 * The record being edited, null until initComponent loads or builds it. It holds the chosen
	 * date, time, icon and baby id until saving; the comment text itself is read from _EditComment
	 * only at save time.
	 */
	private CommentInfoDTO _CommentInfo = null;

	/** 設定済みのベビーID **/
	private Integer mBabyId;


	/* ==============================================================================
	 *  Public / Static / Protected メソッド
	 * ============================================================================== */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timeline_edit);

        Toolbar toolbar = (Toolbar) findViewById(R.id.timeline_edit_toolbar);
        // setSupportActionBar must run before getSupportActionBar below, which would otherwise
        // have no action bar on which to enable the up arrow.
        setSupportActionBar(toolbar);

        initComponent();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
    @Override
	protected void onResume() {
		super.onResume();

        // アナリティクス設定
        final Intent intent = getIntent();

        AnalyticsUtil analytics = AnalyticsUtil.getInstance(this);
        // The same commentId test that initComponent uses picks the screen name, so edit and new
        // views are logged separately.
        if (intent.getExtras().containsKey("commentId")){
            analytics.logScreen(this, TrackUtil.PV_SCREEN.TIMELINE_EDIT.toString(), getClass().getName());
        } else {
            analytics.logScreen(this, TrackUtil.PV_SCREEN.TIMELINE_NEW.toString(), getClass().getName());
        }
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_SAVE, Menu.NONE, "登録").setShowAsAction(
                MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id){
            case MENU_SAVE:
                // The screen finishes only when validation passes; on a failed check the error
                // dialog opens and the screen stays. Once validation passes, finishToActivity runs
                // whatever saveCommentInfo returns.
                if (checkInputValues()) {
                    saveCommentInfo();
                    finishToActivity();
                }
                return true;
            case android.R.id.home:
                // The up arrow leaves without saving any change.
                finishToActivity();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	/* ==============================================================================
	 *  Private メソッド
	 * ============================================================================== */
	/**
	 * コンポーネント初期化
	 */
	private void initComponent() {

		// コントロール設定
        _ImgIcon = (ImageView) findViewById(R.id.comment_icon);
        _TxtComment = (TextView) findViewById(R.id.comment_body);
        _TxtCommentDate = (TextView) findViewById(R.id.comment_date);
		_EditComment = (EditText) findViewById(R.id.edit_comment);
        _BtnDelete = (Button) findViewById(R.id.timeline_edit_btn_delete);
		final Button btnTime = (Button)findViewById(R.id.timeline_edit_btn_time);

		// 改行の入力を除外するフィルタを設定
        InputFilter[] filter = new InputFilter[1];
        // setFilters replaces the whole filter array, so NoBrInputFilter becomes the only filter
        // on the field.
        filter[0] = new NoBrInputFilter();
        _EditComment.setFilters(filter);


		// インテントから情報を抜き出す
		Intent intent = getIntent();

		if (intent.getExtras().containsKey("commentId")) {
	        // 更新の場合
		    setTitle("お世話きろく編集");

            // The database is opened only for this single read and is closed in finally, even when
            // the lookup throws.
            Integer commentId = (Integer) intent.getExtras().get("commentId");
            DBOpenHelper helper = DBOpenHelper.getInstance(this);
            try {
                SQLiteDatabase db = helper.getReadableDatabase();
                CommentInfoDAO dao = new CommentInfoDAO();
                _CommentInfo = dao.getCommentInfoFromId(db, commentId);
            } catch (Exception e) {
                LogUtil.e(TAG, "#initComponent", e);
            } finally {
                helper.close();
            }

            // A failed lookup or an exception above leaves _CommentInfo null, and the screen
            // closes instead of showing an empty record.
            if (_CommentInfo == null) {
                finishToActivity();
                return;
            }

            String iconIndex = "";
            // Same two-digit padding as the icon grid but with the tlicon_ prefix: index 5 gives
            // tlicon_05 and index 14 gives tlicon_14.
            if (_CommentInfo.getIconIndex() < 10) {
                iconIndex = "0" + _CommentInfo.getIconIndex();
            } else {
                iconIndex = String.valueOf(_CommentInfo.getIconIndex());
            }
            int iconId = getResources().getIdentifier("tlicon_" + iconIndex, "drawable", getPackageName());

            // A missing drawable falls back to tlicon_00. If that one is missing too, iconId stays
            // 0 and setBackgroundResource(0) clears the background.
            if (iconId == 0) {
                iconIndex = "00";
                iconId = getResources().getIdentifier("tlicon_" + iconIndex, "drawable", getPackageName());
                _ImgIcon.setBackgroundResource(iconId);
            } else {
                _ImgIcon.setBackgroundResource(iconId);
            }
            _TxtComment.setText(_CommentInfo.getComment());
            // The decimal digits of the stored long are sliced by position: 0-4 year, 4-6 month,
            // 6-8 day, 8-10 hour, 10-12 minute. This relies on the value printing as 14 digits.
            String commentDate = _CommentInfo.getCommentDate().toString();
            // The string resource holds $COND_YEAR$, $COND_MONTH$ and $COND_DAY$ placeholders that
            // are replaced with the sliced digits.
            _TxtCommentDate.setText(getString(R.string.timeline_edit_comment_date)
                    .replace("$COND_YEAR$", commentDate.substring(0, 4))
                    .replace("$COND_MONTH$", commentDate.substring(4, 6))
                    .replace("$COND_DAY$", commentDate.substring(6, 8)));
            // Hour and minute come from digits 8-10 and 10-12 and fill the $COND_HOUR$ and
            // $COND_MINUTE$ placeholders of the time button text.
            String hourStr = commentDate.substring(8, 10);
            String minuteStr = commentDate.substring(10, 12);
            btnTime.setText(getString(R.string.timeline_edit_comment_time)
                    .replace("$COND_HOUR$", new StringBuffer()
                            .append((1 == hourStr.length() ? "0" : ""))
                            .append(hourStr)
                            .toString())
                    .replace("$COND_MINUTE$", new StringBuffer()
                            .append((1 == minuteStr.length() ? "0" : ""))
                            .append(minuteStr)
                            .toString())
            );
            _EditComment.setText(_CommentInfo.getComment());

		} else {
		    // 登録の場合
            setTitle("お世話きろく登録");

			// intentから必要な情報があるかチェック
	        if (intent.getExtras().containsKey("commentDate")
				&& intent.getExtras().containsKey("iconIndex")
				&& intent.getExtras().containsKey("iconDefaultComment")
				&& intent.getExtras().containsKey("babyId")) {
	        	// The baby id for a new record comes from the Intent and is copied into the new
	        	// DTO further down, so saveCommentInfo can write it.
	        	mBabyId = intent.getIntExtra("babyId", -1);

	        	// 削除ボタンを非表示にする
	            _BtnDelete.setVisibility(View.GONE);

	        	// 編集対象のインスタンス作成
				_CommentInfo = new CommentInfoDTO();
	            // Six zeros are appended to the day string from the extra, so a yyyyMMdd value
	            // becomes a 14-digit number at 00:00:00. Long.valueOf throws NumberFormatException
	            // if the combined text is not a number.
	            _CommentInfo.setCommentDate(Long.valueOf(intent.getExtras()
						.getString("commentDate") + "000000"));
	            _CommentInfo.setComment(intent.getExtras().getString("iconDefaultComment"));
	            _CommentInfo.setIconIndex(intent.getExtras().getInt("iconIndex"));

	            String iconIndex = "";
	            if (_CommentInfo.getIconIndex() < 10) {
	                iconIndex = "0" + _CommentInfo.getIconIndex();
	            } else {
	                iconIndex = String.valueOf(_CommentInfo.getIconIndex());
	            }
	            int iconId = getResources().getIdentifier("tlicon_" + iconIndex, "drawable", getPackageName());

	            if (iconId == 0) {
	                iconIndex = "00";
	                iconId = getResources().getIdentifier("tlicon_" + iconIndex, "drawable", getPackageName());
	                _ImgIcon.setBackgroundResource(iconId);
	            } else {
	                _ImgIcon.setBackgroundResource(iconId);
	            }
	            _CommentInfo.setBabyId(mBabyId);
	            _TxtComment.setText(_CommentInfo.getComment());

                String commentDate = _CommentInfo.getCommentDate().toString();
	            _TxtCommentDate.setText(getString(R.string.timeline_edit_comment_date)
	                    .replace("$COND_YEAR$", commentDate.substring(0, 4))
	                    .replace("$COND_MONTH$", commentDate.substring(4, 6))
	                    .replace("$COND_DAY$", commentDate.substring(6, 8)));
	            // The time button shows 00:00 here, matching the zeros appended to the date above.
	            btnTime.setText(getString(R.string.timeline_edit_comment_time)
	                    .replace("$COND_HOUR$", new StringBuffer()
	                            .append("")
	                            .append("00")
	                            .toString())
	                    .replace("$COND_MINUTE$", new StringBuffer()
	                            .append("")
	                            .append("00")
	                            .toString())
	            );
	            _EditComment.setText(_CommentInfo.getComment());
	            _BtnDelete.setVisibility(View.GONE);
	        } else {
				// With any of the four extras absent, the screen closes and returns before the
				// button listeners below are attached.
				finishToActivity();
				return;
			}
		}

		// ボタン登録
		btnTime.setOnClickListener(new OnClickSafeListener() {
			@Override
			public void fireOnClick(View v) {
				super.fireOnClick(v);
				// 日付処理
	            Date d = ConvertUtil.toDate(
	                    ConvertUtil.toInt(_CommentInfo.getCommentDate().toString().substring(0, 8)),
	                    ConvertUtil.toInt(_CommentInfo.getCommentDate().toString().substring(8, 12)));

				// The keyboard is hidden first so it does not cover the time picker.
				KeyboardUtil.hideKeyboard(v, (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
				TimePickerDialogFragment dialog = TimePickerDialogFragment.newInstance(v.getId(), d);
				dialog.show(getSupportFragmentManager(), "timePicker");
			}
		});

		// This listener can only fire in edit mode, because both mode branches that build a new
		// record hide the delete button.
		_BtnDelete.setOnClickListener(new OnClickSafeListener() {
			@Override
			public void fireOnClick(View v) {
				super.fireOnClick(v);
				KeyboardUtil.hideKeyboard(v, (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
				// 確認ダイアログ表示
				ConfirmDeleteDialog dialog = ConfirmDeleteDialog.newInstance("お世話きろくを削除しますか？");
				dialog.show(getSupportFragmentManager(), "deleteTimeline");
			}
        });
    }

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * コメントをDBに登録します．
	 * @return 登録に成功した場合 true
	 */
	private boolean saveCommentInfo() {

        AnalyticsUtil analytics = AnalyticsUtil.getInstance(this);

        long ret = -1;
        // A fresh DTO is filled from _CommentInfo plus the current EditText text, so edits to the
        // text field are picked up only here.
        DBOpenHelper helper = DBOpenHelper.getInstance(this);
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
            db.beginTransaction();
            CommentInfoDAO dao = new CommentInfoDAO();
            CommentInfoDTO commentInfo = new CommentInfoDTO();
            // ベビーIDは新規はIntentから、更新は既存の情報から取得済み
			commentInfo.setBabyId(_CommentInfo.getBabyId());
			commentInfo.setCommentDate(_CommentInfo.getCommentDate());
            commentInfo.setComment(_EditComment.getText().toString());
			commentInfo.setIconIndex(_CommentInfo.getIconIndex());

			LogUtil.d(TAG, "commentInfo date=" + commentInfo.getCommentDate());

            MstTLIconDAO mstTlIconDao = new MstTLIconDAO();
            // The icon master row is read only to name the icon in analytics; a null result is
            // logged as unknown.
            MstTLIconDTO mstTlIcon = mstTlIconDao.getMstIcon(db, _CommentInfo.getIconIndex());
            // The commentId extra again decides the mode: an update also sets the existing comment
            // id, while an insert leaves it unset.
            if (getIntent().getExtras().containsKey("commentId")) {
                // 更新の場合
                commentInfo.setCommentId(_CommentInfo.getCommentId());
                ret = dao.updateCommentInfo(db, commentInfo);
                // A negative DAO result becomes an exception, so the catch returns false and the
                // transaction ends without setTransactionSuccessful, which rolls it back.
                if (ret < 0) {
                    throw new Exception("Failed to update baby info. ret = " + String.valueOf(ret));
                }

                // アナリティクス
                analytics.logTimelineUpdate(mstTlIcon != null ? mstTlIcon.getIconName() : "unknown");
            } else {
                // 登録の場合
                ret = dao.insertCommentInfo(db, commentInfo);
                if (ret < 0) {
                    throw new Exception("Failed to regist baby info. ret = " + String.valueOf(ret));
                }

                // アナリティクス
                analytics.logTimelineRegist(mstTlIcon != null ? mstTlIcon.getIconName() : "unknown");
            }
            // Reached only when the write succeeded, so the endTransaction call in finally commits
            // instead of rolling back.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtil.e(TAG, "#saveCommentInfo", e);
            return false;
        } finally {
            // db stays null if getWritableDatabase threw, and then no transaction was begun that
            // would need ending.
            if (db != null) {
                db.endTransaction();
            }
            helper.close();
        }

        return true;
    }

	/**
	 * 編集対象のお世話きろくを削除します．
	 */
	private boolean deleteCommentInfo() {

		// In new mode nothing is stored yet, so the block below is skipped and the method only
		// finishes the screen and returns true.
		boolean ret = true;
        // 更新の場合は削除する
        if (getIntent().getExtras().containsKey("commentId")) {

            DBOpenHelper helper = DBOpenHelper.getInstance(this);
            SQLiteDatabase db = null;
            try {
                db = helper.getWritableDatabase();
                db.beginTransaction();
                CommentInfoDAO dao = new CommentInfoDAO();
                dao.deleteCommentInfo(db, _CommentInfo.getCommentId());
                db.setTransactionSuccessful();
            } catch (Exception e) {
                ret = false;
                LogUtil.e(TAG, "#deleteCommentInfo", e);
            } finally {
                if (db != null) {
                    db.endTransaction();
                }
                helper.close();
            }
        }

        // The screen finishes whether or not the delete succeeded; a failure shows only in the log
        // and in the false return value.
        finishToActivity();
        return ret;
    }

	@Override
	public void onTimeSet(int id, int h, int m) {

		// The day digits are kept and only the time changes: h=9 and m=30 give 930 as the HHmm
		// value passed to ConvertUtil.toDate.
		Date date = ConvertUtil.toDate(
				ConvertUtil.toInt(_CommentInfo.getCommentDate().toString().substring(0, 8)), h * 100 + m);
		LogUtil.d(TAG, "#onTimeSet hourOfDay=" + h
				+ " minute=" + m
				+ " date=" + date
				+ " fmt=" + DateFormat.format("kk:mm", date));

		// The date is written back in the 14-digit yyyyMMddkkmmss layout that checkInputValues and
		// saveCommentInfo slice at fixed offsets.
		_CommentInfo.setCommentDate(Long.valueOf(DateFormat.format("yyyyMMddkkmmss", date).toString()));
		((Button)findViewById(R.id.timeline_edit_btn_time)).setText(DateFormat.format("kk:mm", date));
	}

	private boolean checkInputValues() {

		Integer dialogId = null;

		/** バリデーション(現在時刻) **/
		String commentDate = _CommentInfo.getCommentDate().toString();
		// Only year through minute are compared with the current time, and a future time selects
		// the time error.
		if (ApplicationUtil.isFutureDateTime(commentDate.substring(0, 4),
				commentDate.substring(4, 6),
				commentDate.substring(6, 8),
				commentDate.substring(8, 10),
				commentDate.substring(10, 12))) {
			dialogId = DIALOG_ID_VALID_ERROR_TIME;
		}

		// dialogId stays null unless a check above set it, and null means the input is accepted.
		if (dialogId == null) {
			// バリデーションOK
			return true;
        }

		String message = null;
		// The dialog id picks the message resource. The dialog is then shown with the tag
		// tlinputError, and returning false stops onOptionsItemSelected from saving.
		switch (dialogId) {
			// エラー：現在時刻
			case DIALOG_ID_VALID_ERROR_TIME:
				message = getString(R.string.valid_future_comment_time);
				break;
			// エラー：コメント文字数
			case DIALOG_ID_VALID_ERROR_COMMENT:
				message = getString(R.string.valid_length_comment);
				break;
        }

        ErrorMessageDialog dialog = ErrorMessageDialog.newInstance("入力エラー", message);
        dialog.show(getSupportFragmentManager(), "tlinputError");
        return false;
	}
}
