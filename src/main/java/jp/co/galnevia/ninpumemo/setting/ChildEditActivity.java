/*
 * Hosts the child add/edit form. ChildEditFragment gathers the input and calls back into this
 * activity, which validates the name, writes the child row and photo in one database transaction,
 * and then routes on by register type. The register type and child id come from the launching
 * intent and are saved across recreation; a child id of 0 means a new record. The toolbar shows
 * Skip during first-run registration and Save otherwise, and Save simply presses the fragment's
 * own register button. Deletion runs fragment, onConfirmDeleteChild, ConfirmDeleteDialog,
 * deleteChild, fragment, and the fragment reports back through onDeletedChild.
 */
package jp.co.galnevia.ninpumemo.setting;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.util.Date;

import jp.co.galnevia.ninpumemo.MyApplication;
import jp.co.galnevia.ninpumemo.R;
import jp.co.galnevia.ninpumemo.base.BaseActionBarActivity;
import jp.co.galnevia.ninpumemo.db.BabyDAO;
import jp.co.galnevia.ninpumemo.db.BabyDTO;
import jp.co.galnevia.ninpumemo.db.DBOpenHelper;
import jp.co.galnevia.ninpumemo.db.InitInfoDAO;
import jp.co.galnevia.ninpumemo.dialog.OKDialogFragment;
import jp.co.galnevia.ninpumemo.top.TopActivity;
import jp.co.galnevia.ninpumemo.util.AnalyticsUtil;
import jp.co.galnevia.ninpumemo.util.ApplicationUtil;
import jp.co.galnevia.ninpumemo.util.ConvertUtil;
import jp.co.galnevia.ninpumemo.util.FileUtil;
import jp.co.galnevia.ninpumemo.util.LogUtil;
import jp.co.galnevia.ninpumemo.util.PreferenceUtil;
import jp.co.galnevia.ninpumemo.util.TrackUtil;

public class ChildEditActivity extends BaseActionBarActivity implements ChildEditFragment.Callback, OKDialogFragment.Callback {

    /**
     * Only one of these two items is added, depending on the register type.
     */
    private static final int MENU_SAVE = Menu.FIRST;
    private static final int MENU_SKIP = Menu.FIRST + 1;

    public static final String INTENT_KEY_REGISTER_TYPE = "register_type"; // Integer
    public static final String INTENT_KEY_BABY_ID = "babyId";  // Integer

    /**
     * Register types set by the launching screen: first-run setup, normal add/edit, and
     * registration from a birth report. Each selects its own menu item and its own route after
     * saving.
     */
    public static final Integer REGISTER_TYPE_INIT = 1; // 起動時初回
    public static final Integer REGISTER_TYPE_NORMAL = 2;
    public static final Integer REGISTER_TYPE_BIRTH = 3; // 出産報告

    private Integer mRegisterType = REGISTER_TYPE_NORMAL;
    private Integer mBabyId = null;

    private static final String TAG = ChildEditActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_child_edit);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        mRegisterType = intent.getIntExtra(INTENT_KEY_REGISTER_TYPE, REGISTER_TYPE_NORMAL);
        mBabyId = intent.getIntExtra(INTENT_KEY_BABY_ID, 0); // 0は新規登録

        // On recreation the fragment manager restores the existing fragment, so adding it again
        // here would stack a second form.
        if (savedInstanceState == null) {
            ChildEditFragment childEditFragment = ChildEditFragment.newInstance(mRegisterType, mBabyId);
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, childEditFragment).commit();
        }

        // When an existing child is edited, the keyboard stays hidden at start, because the form
        // is already filled in.
        if (mBabyId != 0) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            setTitle("お子様データ編集");
        } else {
            setTitle("お子様データ入力");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        AnalyticsUtil analyticsUtil = AnalyticsUtil.getInstance(this);
        // The screen is logged as an edit or as a new entry, using the same babyId rule as the
        // title.
        if (mBabyId != 0) {
            analyticsUtil.logScreen(this, TrackUtil.PV_SCREEN.ETC_CHILD_EDIT.toString(), getClass().getName());
        } else {
            analyticsUtil.logScreen(this, TrackUtil.PV_SCREEN.ETC_CHILD_NEW.toString(), getClass().getName());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(INTENT_KEY_REGISTER_TYPE, mRegisterType);
        outState.putInt(INTENT_KEY_BABY_ID, mBabyId);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mRegisterType = savedInstanceState.getInt(INTENT_KEY_REGISTER_TYPE);
        mBabyId = savedInstanceState.getInt(INTENT_KEY_BABY_ID, 0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Skip appears only during first-run setup; every other type gets the register item
        // instead.
        if (mRegisterType == REGISTER_TYPE_INIT) {
            menu.add(0, MENU_SKIP, 0, "スキップ").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        } else {
            menu.add(0, MENU_SAVE, 0, "登録").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            case android.R.id.home:
                finishToActivity();
                return true;
            case MENU_SAVE:
                // Clicking the fragment's button sends Save through the same validation and save
                // path as a direct tap, so this relies on the fragment and its view already
                // existing.
                ChildEditFragment fragment = (ChildEditFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                View view = fragment.getView();
                Button registButton = view.findViewById(R.id.btn_regist);
                registButton.performClick();
                return true;
            case MENU_SKIP:
                // Skipping stores the current version code as the initialized version, which marks
                // first-run setup as done. It then returns to an existing TopActivity, clearing
                // the activities above it.
                int version = ApplicationUtil.getVersionCode(getApplicationContext());
                PreferenceUtil.getInstance(getApplicationContext()).setInitializedVersion(version);
                LogUtil.d(TAG, "#onOptionsItemSelected initialized versionCode=" + version);

                Intent intent = new Intent(getApplication(), TopActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

                finishToActivity();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * お子様の情報を登録するコールバックを実装。
     *
     * @param babyId    登録の場合は0
     * @param imagePath 登録した写真の絶対パス
     */
    @Override
    public void onClickRegistChildInfo(Integer babyId, String imagePath, String name, String sex, Date birthDate) {
        // Names are rejected when empty or longer than 9 characters. A 10-character name shows an
        // error dialog and returns before any database work.
        LogUtil.d(TAG, "#onClickRegistChildInfo babyId=" + babyId + " name=" + name);

        OKDialogFragment errorDialog = null;
        if (TextUtils.isEmpty(name)) {
            errorDialog = OKDialogFragment.newInstance(0, "入力エラー", "お名前を入力してください。");
        } else if (9 < name.length()) {
            errorDialog = OKDialogFragment.newInstance(0, "入力エラー", "お名前は9文字以内で入力してください。");
        }

        if (errorDialog != null) {
            errorDialog.show(getSupportFragmentManager(), "input_error");
            return;
        }

        BabyDTO babyDTO = new BabyDTO();

        DBOpenHelper dbHelper = DBOpenHelper.getInstance(getApplicationContext());
        SQLiteDatabase db = null;

        String srcImagePath = null;
        try {
            BabyDAO babyDao = new BabyDAO();

            db = dbHelper.getWritableDatabase();
            // The insert or update and the birth-report cleanup are committed together;
            // endTransaction in finally rolls them back unless setTransactionSuccessful was
            // reached.
            db.beginTransaction();

            if (babyId != 0) {
                // On update, the stored row is loaded first, so fields not on this form keep their
                // saved values and the previous image name is known.
                babyDTO = babyDao.getBabyById(db, babyId);
            }
            babyDTO.setName(name);
            babyDTO.setSex(sex);
            babyDTO.setBirthDate(ConvertUtil.toYYYYMMDD(birthDate));

            String imgPathBabyDir = FileUtil.getBabyDirectoryPath(getApplicationContext());
            File babyDir = new File(imgPathBabyDir);

            // A new image is adopted only when its file name differs from the stored one. It is
            // renamed into the baby directory with a name following the yyyyMMdd_kkmmss.png
            // pattern, also copied to external storage, and the old name is kept for deletion.
            if (imagePath != null) {// 新しい画像?

                File file = new File(imagePath);
                if (babyDTO.getImageName() == null || !babyDTO.getImageName().equals(file.getName())) {
                    srcImagePath = babyDTO.getImageName();
                    File outputFile = new File(babyDir, DateFormat.format("yyyyMMdd_kkmmss.png", new Date()).toString());
                    // ファイル名を変更
                    FileUtil.renameFile(imagePath, outputFile.getCanonicalPath());
                    String imageName = outputFile.getName();
                    // 外部ディレクトリにも保存
                    ApplicationUtil.saveImageAtExternalDirectory(getApplicationContext(), outputFile.getCanonicalPath(), imageName);
                    babyDTO.setImageName(imageName);
                }
            } else { // 写真なし
                // With no photo, the stored image name is cleared and the previous file is marked
                // for deletion.
                srcImagePath = babyDTO.getImageName();
                babyDTO.setImageName(null);
            }

            LogUtil.d(TAG, "babyDTO=" + babyDTO);

            // babyId 0 means a new child, so the row is inserted; otherwise the loaded row is
            // updated.
            if (babyId == 0) {
                babyDao.insertBaby(db, babyDTO);
            } else {
                babyDao.updateBabyInfo(db, babyDTO);
            }

            // Deleting the init info inside the same transaction means it is removed only if the
            // child row is also saved.
            if (mRegisterType == REGISTER_TYPE_BIRTH) {
                // 出産報告から登録したときは予備知識削除
                InitInfoDAO initInfoDAO = new InitInfoDAO();
                initInfoDAO.deleteInitInfo(db);
            }

            db.setTransactionSuccessful();

            // The old file is deleted only once the new data is saved. It is looked up in babyDir
            // by its stored name; if it is absent, nothing is deleted.
            if (srcImagePath != null) { // 前回データの画像があれば削除
                File file = new File(babyDir, srcImagePath);
                if (file.exists()) {
                    file.delete();
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "#onClickRegistChildInfo", e);
            // Nothing was saved, so the screen stays open and says so.
            OKDialogFragment.newInstance(0, "エラー", "お子様データを登録できませんでした。").show(getSupportFragmentManager(), "regist_error");
            return;
        } finally {
            // db stays null when getWritableDatabase throws, and then there is no transaction to
            // end.
            if (db != null) {
                db.endTransaction();
            }
            dbHelper.close();
        }


        // After a save, first-run setup moves on to ChildListActivity with the init flag set, and
        // a birth report logs the sex and opens a web page in another app. A normal save does
        // neither, and every case then closes this screen.
        if (mRegisterType == REGISTER_TYPE_INIT) {
            Intent intent = new Intent(getApplication(), ChildListActivity.class);
            intent.putExtra("init", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else if (mRegisterType == REGISTER_TYPE_BIRTH) {
            AnalyticsUtil.getInstance(this).logBorn(sex); // 出産報告で出産を登録
            Uri uri = Uri.parse("https://www.maternity.example/app/html/mom/umareta/");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }

        finishToActivity();
    }

    @Override
    public void onConfirmDeleteChild(Integer id) {
        // This only asks for confirmation; the deletion itself runs from the dialog's positive
        // button through deleteChild.
        DialogFragment dialog = ConfirmDeleteDialog.newInstance("このデータを削除しますか？");
        dialog.show(getSupportFragmentManager(), "deleteChild");
    }

    /**
     * The message travels in the arguments bundle, so it is still there when the dialog is
     * recreated. The positive button expects the host activity to be ChildEditActivity.
     */
    public static class ConfirmDeleteDialog extends DialogFragment {

        public static ConfirmDeleteDialog newInstance(String message) {
            ConfirmDeleteDialog dialog = new ConfirmDeleteDialog();
            Bundle args = new Bundle();
            args.putString("message", message);
            dialog.setArguments(args);
            return dialog;
        }

        @Override
        @NonNull
        public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);
            builder.setMessage(getArguments().getString("message"))
                    .setNegativeButton("いいえ", (dialog, which) -> dialog.dismiss())
                    .setPositiveButton("はい", (confirmDialog, which) -> {
                        ((ChildEditActivity) getActivity()).deleteChild();
                        confirmDialog.dismiss();
                    });
            return builder.create();
        }
    }


    /**
     * The call is forwarded only when the container holds a ChildEditFragment; otherwise nothing
     * is deleted.
     */
    protected void deleteChild() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment instanceof ChildEditFragment) {
            ((ChildEditFragment) fragment).deleteChild();
        }
    }

    @Override
    public void onDeletedChild() {
        finishToActivity();
    }

    @Override
    public void onBackFromOtherApplication() {
        ((MyApplication) getApplication()).setSkipPassCode();   // 他アプリから復帰時にはパスコードロックを行わない
    }

    @Override
    public void onOKDialogOK(int requestCode) {
    }

}
