/*
 * Hosts the mother's data form (expected date, its date kind and pre-pregnancy weight) in one of
 * two modes chosen by the init extra: first-run setup or editing. The form fragment calls back
 * into onClickRegistPregnancyInfo, which replaces the single stored record inside a transaction.
 * In setup mode it then either records setup as finished and jumps to TopActivity when hasBBMData
 * is true, or opens child registration. Editing simply closes the screen. The toolbar offers Skip
 * during setup, which takes the same branch without saving, and Register otherwise, which presses
 * the fragment's own button. The mode flag survives recreation through the saved-state bundle.
 */
package jp.co.galnevia.ninpumemo.setting;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import java.util.Date;

import jp.co.galnevia.ninpumemo.DataImporter;
import jp.co.galnevia.ninpumemo.R;
import jp.co.galnevia.ninpumemo.base.BaseActionBarActivity;
import jp.co.galnevia.ninpumemo.db.DBOpenHelper;
import jp.co.galnevia.ninpumemo.db.InitInfoDAO;
import jp.co.galnevia.ninpumemo.db.InitInfoDTO;
import jp.co.galnevia.ninpumemo.top.TopActivity;
import jp.co.galnevia.ninpumemo.util.AnalyticsUtil;
import jp.co.galnevia.ninpumemo.util.ApplicationUtil;
import jp.co.galnevia.ninpumemo.util.ConvertUtil;
import jp.co.galnevia.ninpumemo.util.LogUtil;
import jp.co.galnevia.ninpumemo.util.PreferenceUtil;
import jp.co.galnevia.ninpumemo.util.TrackUtil;

public class PregnancyActivity extends BaseActionBarActivity implements PregnancyFragment.OnClickRegistPregnancyInfo {

    private final static String TAG = "PregnancyActivity";

    /**
     * Used both as the intent extra key and as the saved-state key.
     */
    public static final String INTENT_KEY_INIT = "init";

    /**
     * Custom menu ids, chosen so they do not clash with android.R.id.home in
     * onOptionsItemSelected.
     */
    private static final int MENU_SAVE = 1;
    private static final int MENU_SKIP = 2;

    private Boolean mIsInit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pregnancy);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("ママデータ入力");

        // A missing extra means edit mode.
        mIsInit = getIntent().getBooleanExtra(INTENT_KEY_INIT, false);

        // On recreation the fragment manager restores the form, so it is only added on first creation.
        if (savedInstanceState == null) {
            PregnancyFragment fragment = PregnancyFragment.newInstance(mIsInit);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, fragment)
                    .commit();
        }

        // The up arrow appears only when editing; during setup there is no back-navigation arrow.
        if (!mIsInit) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A nonzero initialized version means setup has already been recorded, for example after
        // child registration, so the setup screen closes on return; the early return also skips
        // the screen-view log.
        if (mIsInit && PreferenceUtil.getInstance(getApplicationContext()).getInitializedVersion() != 0) {
            // もぅ初期化は完了しているので
            finishToActivity();
            return;
        }

        /* Sends a screen view.*/
        AnalyticsUtil.getInstance(PregnancyActivity.this).logScreen(PregnancyActivity.this,
                TrackUtil.PV_SCREEN.ETC_MOMMY.toString(), getClass().getName());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Mirrored in onRestoreInstanceState, which runs after onCreate and overrides the value
        // read from the intent.
        outState.putBoolean(INTENT_KEY_INIT, mIsInit);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mIsInit = savedInstanceState.getBoolean(INTENT_KEY_INIT);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Setup shows only Skip and editing shows only Register.
        if (mIsInit) {
            menu.add(0, MENU_SKIP, 0, "スキップ").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        } else {
            menu.add(0, MENU_SAVE, 0, "登録").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                finishToActivity();
                return true;

            case MENU_SAVE:
                // フラグメントの登録ボタンを押下する
                PregnancyFragment fragment = (PregnancyFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                View view = fragment.getView();
                Button button = (Button) view.findViewById(R.id.btn_regist);
                button.performClick();
                return true;

            case MENU_SKIP:
                // Skip saves no form data but follows the same routing as a successful save during
                // setup.
                boolean bbmFlg = new DataImporter(getApplicationContext(), null).hasBBMData();
                if (bbmFlg) {
                    // 初期化完了
                    int versionCode = ApplicationUtil.getVersionCode(getApplicationContext());
                    PreferenceUtil.getInstance(getApplicationContext()).setInitializedVersion(versionCode);
                    LogUtil.d(TAG, "#onOptionsItemSelected" + " initialized versionCode=" + versionCode);
                    Intent intent = new Intent(getApplication(), TopActivity.class);
                    // CLEAR_TOP removes any screens stacked above an existing TopActivity, so
                    // setup screens do not stay behind it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finishToActivity();
                } else {
                    // お子様登録画面を起動
                    Intent intent = new Intent(getApplicationContext(), ChildEditActivity.class);
                    // This activity stays underneath child registration; the onResume check
                    // finishes it once setup is recorded.
                    intent.putExtra("register_type", ChildEditActivity.REGISTER_TYPE_INIT);
                    startActivity(intent);
                }
                return true;

            default:
                return super.onOptionsItemSelected(item);

        }
    }

    @Override
    public void onClickRegistPregnancyInfo(int dateKind, java.util.Date expectedDate, Double prepregnancyWeight) {
        DBOpenHelper helper = DBOpenHelper.getInstance(getApplicationContext());
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
            // Delete and insert share one transaction, so the table keeps a single row; if the
            // insert throws, the delete is rolled back and the old record stays.
            db.beginTransaction();
            InitInfoDTO initInfoDTO = new InitInfoDTO();
            // A null weight leaves the DTO's weight unset rather than storing a value.
            if (prepregnancyWeight != null) {
                initInfoDTO.setPrepregnancyWeight(prepregnancyWeight);
            }
            initInfoDTO.setExpectedDate(ConvertUtil.toYYYYMMDD(expectedDate));
            initInfoDTO.setDateKind(dateKind);
            InitInfoDAO initInfoDAO = new InitInfoDAO();
            initInfoDAO.deleteInitInfo(db);    // DELETE => INSERT
            initInfoDAO.insertInitInfo(db, initInfoDTO);
            // Without this mark, endTransaction in finally rolls everything back.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            // A failed save keeps the form open, so the flow below does not run.
            LogUtil.d(TAG, "init_info save error", e);
            Toast.makeText(this, "ママデータを登録できませんでした。", Toast.LENGTH_SHORT).show();
            return;
        } finally {
            if (db != null) {
                // db is still null if opening the database threw, so there is no transaction to
                // end.
                db.endTransaction();
            }
            // Also runs on the early return from the catch block, so the helper is closed on both
            // paths.
            helper.close();
        }
        // Runs only after a successful save. Edit mode simply closes the screen.
        if (mIsInit) {
            // 以下、ママデータ入力が初めての場合
            boolean bbmStatus = new DataImporter(getApplicationContext(), null).hasBBMData();
            // Same decision as Skip: with this data present, setup finishes immediately; otherwise
            // the user continues to child registration.
            if (bbmStatus) {
                // 初期化データあり => 初期化済みフラグをセットして Top へ(finish)
                int versionCode = ApplicationUtil.getVersionCode(getApplicationContext());
                PreferenceUtil.getInstance(getApplicationContext()).setInitializedVersion(versionCode);
                LogUtil.d(TAG, "#onClickRegistPregnancyInfo" + " initialized versionCode=" + versionCode);
                Intent intent = new Intent(getApplication(), TopActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finishToActivity();
            } else {
                // お子様登録画面を起動
                Intent intent = new Intent(getApplicationContext(), ChildEditActivity.class);
                intent.putExtra("register_type", ChildEditActivity.REGISTER_TYPE_INIT);
                startActivity(intent);
            }

        } else {
            // 以下、編集モード
            finishToActivity();
        }
    }
}
