/*
 * Runs the home screen and, while no import is in progress, decides on each resume whether data
 * still needs importing, as judged by DataImporter and the import flags in PreferenceUtil. If so,
 * it shows a non-cancelable horizontal progress dialog, stores the importer in the static
 * sImporter and runs it on a new thread. Messages sent to mProgressHandler then update the dialog
 * or the clipboard. A CLOSE message clears sImporter and swaps in TopFragment with a result
 * dialog; if the app is in the background it instead sets mImportDoneInSleep, and onResume resends
 * CLOSE later. If the activity is recreated mid-import, onCreate hands its new handler to the
 * running importer, and handlers of destroyed instances forward their messages to it.
 */
package jp.co.galnevia.ninpumemo.top;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import java.util.Date;

import jp.co.galnevia.ninpumemo.DataImporter;
import jp.co.galnevia.ninpumemo.MyApplication;
import jp.co.galnevia.ninpumemo.R;
import jp.co.galnevia.ninpumemo.base.BaseActionBarActivity;
import jp.co.galnevia.ninpumemo.dialog.ConfirmDialogFragment;
import jp.co.galnevia.ninpumemo.setting.ChildEditActivity;
import jp.co.galnevia.ninpumemo.util.AnalyticsUtil;
import jp.co.galnevia.ninpumemo.util.LogUtil;
import jp.co.galnevia.ninpumemo.util.PreferenceUtil;
import jp.co.galnevia.ninpumemo.util.TrackUtil;

public class TopActivity extends BaseActionBarActivity implements TopFragment.OnClickTopFragmentListener,
        ConfirmDialogFragment.Callback {

    private static final String TAG = "TopActivity";

    /**
     * These are the what codes that mProgressHandler dispatches on. MESSAGE and CLIP_TEXT accept
     * any obj and use its toString(), while MAX and PROGRESS need an Integer obj or the cast
     * throws ClassCastException.
     */
    public final static int IMPORT_MESSAGE_WHAT_MESSAGE = 2;
    public final static int IMPORT_MESSAGE_WHAT_MAX = 3;
    public final static int IMPORT_MESSAGE_WHAT_PROGRESS = 4;
    public final static int IMPORT_MESSAGE_WHAT_CLOSE = 5;
    public final static int IMPORT_MESSAGE_WHAT_CLIP_TEXT = 6;


    /**
     * Set in onResume when an import starts, or restored by onCreate from the fragment tagged
     * dialog_loading.
     */
    private LoadingProgressDialog mProgress;

    /**
     * The import that is running, or null. Static, so that an instance recreated while it runs
     * (after rotation, for example) takes it over instead of starting another.
     */
    private static DataImporter sImporter;

    /**
     * Set when CLOSE arrives while MyApplication reports the app as not in the foreground;
     * onResume clears it and resends CLOSE once the user is back.
     */
    private boolean mImportDoneInSleep = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil.d(TAG, "#onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_top);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // タイトルバー非表示
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        // 移行中に再生成された場合は、復元されたプログレスと移行のメッセージを引き継ぐ。
        // 移行がもう終わっていれば、プログレスを閉じる
        mProgress = (LoadingProgressDialog) getSupportFragmentManager().findFragmentByTag("dialog_loading");
        // The restored dialog is kept only while the static importer still exists; pointing the
        // importer at this instance's handler sends later updates to the dialog this instance
        // holds.
        if (mProgress != null && sImporter != null) {
            sImporter.setProgressHandler(mProgressHandler);
        } else if (mProgress != null) {
            mProgress.dismiss();
            mProgress = null;
        }
    }

    /**
     * Created on the main thread while the activity is constructed, so the no-argument Handler
     * binds to the main looper and handleMessage runs on the UI thread, where the dialog and
     * fragment are changed.
     */
    private Handler mProgressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // A message left for an instance already destroyed goes on to the instance that took
            // over the import; with none, it is dropped.
            if (isDestroyed()) {
                if (sImporter != null && sImporter.getProgressHandler() != this) {
                    // Message.obtain(msg) sends a copy, because the original is recycled once this
                    // call returns and cannot be sent on.
                    sImporter.getProgressHandler().sendMessage(Message.obtain(msg));
                } else if (msg.what == IMPORT_MESSAGE_WHAT_CLOSE) {
                    sImporter = null;
                }
                return;
            }

            switch(msg.what) {
                case IMPORT_MESSAGE_WHAT_CLOSE:
                    // Cleared first, so an instance recreated after this point finds no import and
                    // dismisses any restored dialog.
                    sImporter = null;
                    MyApplication app = (MyApplication) getApplication();
                    // In the background only the flag is set and the dialog stays up until
                    // onResume resends CLOSE, which then takes this branch.
                    if (app.isForeground()) {
                        if (mProgress != null) {
                            mProgress.dismiss();
                        }
                        showFragment(true);
                    } else {
                        LogUtil.d(TAG, "移行完了したが、アプリが寝てたため後でプログレスを閉じる");
                        mImportDoneInSleep = true;
                    }
                    break;
                case IMPORT_MESSAGE_WHAT_MESSAGE:
                    // These three cases need mProgress and its inner ProgressDialog to exist
                    // already, meaning the dialog was created before the message arrives.
                    mProgress.setMessage(msg.obj.toString());
                    break;
                case IMPORT_MESSAGE_WHAT_MAX:
                    mProgress.setMax((Integer) msg.obj);
                    break;
                case IMPORT_MESSAGE_WHAT_PROGRESS:
                    mProgress.setProgress((Integer) msg.obj);
                    break;
                case IMPORT_MESSAGE_WHAT_CLIP_TEXT:
                    ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    // Replaces the whole primary clip with the text of msg.obj.
                    cm.setPrimaryClip(ClipData.newPlainText("label", msg.obj.toString()));
                    break;
            }
        }
    };

    /**
     * Replaces whatever is in top_container with a TopFragment built for the current time, then
     * shows the import-finished dialog if asked. commitAllowingStateLoss avoids the
     * IllegalStateException that a plain commit throws after onSaveInstanceState, at the cost that
     * the change may be lost on restore.
     */
    private void showFragment(boolean isShowResultMessage) {
        // fragment表示
        TopFragment fragment = TopFragment.newInstance(new Date());
        getSupportFragmentManager().beginTransaction().replace(R.id.top_container, fragment)
                .commitAllowingStateLoss();

        // データ移行結果を表示
        if (isShowResultMessage) {
            DataImportResultDialog.newInstance("データ移行完了", "データ移行が完了しました。").show(getSupportFragmentManager(), "resultMessage");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.d(TAG, "#onResume");
        // ANALYTICS: ログ取得
        AnalyticsUtil.getInstance(this).logScreen(this, TrackUtil.PV_SCREEN.HOME.toString(), getClass().getName());

        // mProgress is never cleared once an import has started (here or in an instance this one
        // took over from), so this block is skipped for the rest of this instance. With nothing to
        // import it stays null, and every resume checks again and replaces the fragment.
        if (mProgress == null) {
            // Built here only for its data checks. It is started on a thread only when there is
            // something to import and is otherwise dropped.
            DataImporter importer = new DataImporter(getApplicationContext(), mProgressHandler);
            // 移行済み判定
            PreferenceUtil pref = PreferenceUtil.getInstance(getApplicationContext());
            LogUtil.d(TAG, "imported ninpu=" + pref.isImportedFromNinpuMemo() + " baby=" + pref.isImportedFromBabyMemo()
                    + " hasBBMData = " + importer.hasBBMData());
            boolean hasNinpuMemoData = false;
            boolean hasBabyBookData = false;
            if (!pref.isImportedFromNinpuMemo()) {
                // データ移行を実行するかどうか判定する
                if (importer.hasNMPData()) {
                    hasNinpuMemoData = true;
                } else {
                    // データが存在しなければ移行済みとする
                    PreferenceUtil.getInstance(getApplicationContext()).setImportedFromNinpuMemo(true);
                }
            }
            // When the second source has no data its flag is left unchanged, so this check repeats
            // on every such resume.
            if (!pref.isImportedFromBabyMemo() && importer.hasBBMData()) {
                hasBabyBookData = true;
            }
            if (hasNinpuMemoData || hasBabyBookData) {
                // データ移行プログレスバー実行
                mProgress = LoadingProgressDialog.newInstance("データ移行処理中");
                // Not cancelable, so Back cannot dismiss the dialog while the import thread runs.
                mProgress.setCancelable(false);
                mProgress.show(getSupportFragmentManager(), "dialog_loading");
                // 移行スタート
                sImporter = importer;
                new Thread(importer).start();
            } else {
                // 通常画面表示
                showFragment(false);
            }
        } else {
            // バックグラウンド中に移行が完了していた場合
            if (mImportDoneInSleep) {
                mImportDoneInSleep = false;
                // Replays the deferred CLOSE through the handler; now in the foreground, it
                // dismisses the dialog and shows the fragment with the result message.
                mProgressHandler.sendEmptyMessage(IMPORT_MESSAGE_WHAT_CLOSE);
            }
        }
    }

    @Override
    protected void finishToActivity() {
        finish();
    }

    // インポート結果確認ダイアログ
    public static class DataImportResultDialog extends DialogFragment {

        /**
         * Title and message go into the arguments, so the dialog can be rebuilt from them after
         * recreation.
         */
        public static DataImportResultDialog newInstance(String title, String message) {
            DataImportResultDialog dialog = new DataImportResultDialog();
            Bundle args = new Bundle();
            args.putString("title", title);
            args.putString("message", message);
            dialog.setArguments(args);
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);
            Bundle args = getArguments();
            builder.setTitle(args.getString("title"))
                    .setMessage(args.getString("message"));
            // The only button just dismisses the dialog; nothing is reported back.
            builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            return builder.create();
        }
    }


    // データ移行用ローディングプログレス
    public static class LoadingProgressDialog extends DialogFragment {

        /**
         * Null until onCreateDialog runs, and setMessage, setMax and setProgress call into it
         * directly, so they throw NullPointerException if used before then.
         */
        private ProgressDialog progressDialog;

        public static LoadingProgressDialog newInstance(String message) {
            LoadingProgressDialog fragment = new LoadingProgressDialog();
            Bundle args = new Bundle();
            args.putString("message", message);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            String message = getArguments().getString("message");
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(message);
            // Horizontal style gives a bar that setMax and setProgress drive.
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            return progressDialog;
        }

        public void setMessage(String message) {
            progressDialog.setMessage(message);
        }

        public void setMax(int max) {
            progressDialog.setMax(max);
        }

        public void setProgress(int progress) {
            progressDialog.setProgress(progress);
        }


    }

    /**
     * Passed to ConfirmDialogFragment and checked in onConfirmPositive to tell this dialog's
     * answer apart from others.
     */
    private static final int REQUEST_CODE_BIRTH = 1000;

    /**
     * Asks for confirmation first; the answer comes back through the
     * ConfirmDialogFragment.Callback methods below.
     */
    @Override
    public void onClickBorn() {
        ConfirmDialogFragment.newInstance(REQUEST_CODE_BIRTH, "お子様のデータ入力", getResources().getString(R.string.born), "登録する", "登録しない").show(getSupportFragmentManager(), "birthDialog");
    }

    /**
     * Only the birth confirmation acts: it opens ChildEditActivity in birth-registration mode
     * through the register_type extra.
     */
    @Override
    public void onConfirmPositive(int requestCode) {
        if (requestCode == REQUEST_CODE_BIRTH) {
            // 登録実行
            Intent intent = new Intent(getApplicationContext(), ChildEditActivity.class);
            intent.putExtra("register_type", ChildEditActivity.REGISTER_TYPE_BIRTH);
            startActivity(intent);
        }
    }

    @Override
    public void onConfirmNegative(int requestCode) {
        // nop
    }
}
