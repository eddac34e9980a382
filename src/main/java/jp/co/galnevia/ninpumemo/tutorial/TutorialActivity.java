/*
 * Shows the tutorial pager and, when launched in initial-registration mode, wipes the stored
 * registration and baby records before it opens the pregnancy settings screen. The boolean "init"
 * extra is read once in onCreate and kept across recreation through the saved state. It is passed
 * to the pager, which uses it to show the start button, and to the next activity. The image
 * fragments call onClickStartTutorialEntry when the start button is tapped, so this activity must
 * keep implementing their callback interface.
 */
package jp.co.galnevia.ninpumemo.tutorial;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.List;

import jp.co.galnevia.ninpumemo.R;
import jp.co.galnevia.ninpumemo.base.BaseActionBarActivity;
import jp.co.galnevia.ninpumemo.db.BabyDAO;
import jp.co.galnevia.ninpumemo.db.BabyDTO;
import jp.co.galnevia.ninpumemo.db.DBOpenHelper;
import jp.co.galnevia.ninpumemo.db.InitInfoDAO;
import jp.co.galnevia.ninpumemo.setting.PregnancyActivity;
import jp.co.galnevia.ninpumemo.util.AnalyticsUtil;
import jp.co.galnevia.ninpumemo.util.LogUtil;
import jp.co.galnevia.ninpumemo.util.TrackUtil;

public class TutorialActivity extends BaseActionBarActivity implements TutorialImageFragment.OnClickStartTutorialEntry {

    private static final String TAG = "TutorialActivity";

    public static final String INTENT_KEY_INIT = "init";

    /**
     * True only when the launching intent set the init extra; it decides the up button, the data
     * reset and the start-button visibility.
     */
    private Boolean mIsInit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tutorial);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        setTitle("まみぃメモへようこそ");

        // A missing extra gives false, so a plain launch is treated as re-reading the tutorial and
        // gets an up button.
        mIsInit = getIntent().getBooleanExtra(INTENT_KEY_INIT, false);

        if (!mIsInit) {
            //戻るボタン表示
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The flag is passed down so that only the pages in initial registration show the start
        // button. A recreated activity keeps the pager that its fragment manager restores.
        if (savedInstanceState == null) {
            TutorialPagerFragment tutorialPagerFragment = TutorialPagerFragment.newInstance(mIsInit);

            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(R.id.tutorial_container, tutorialPagerFragment);
            transaction.commit();
        }
    }

    @Override
    protected void onResume() {

        super.onResume();

        AnalyticsUtil.getInstance(this).logScreen(this, TrackUtil.PV_SCREEN.ETC_TUTORIAL.toString(), this.getClass().getName());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        // Stored under the same key as the intent extra; onRestoreInstanceState runs after
        // onCreate and overwrites the value read from the intent.
        outState.putBoolean(INTENT_KEY_INIT, mIsInit);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        super.onRestoreInstanceState(savedInstanceState);

        mIsInit = savedInstanceState.getBoolean(INTENT_KEY_INIT);
    }

    /**
     * OptionItem選択時.
     *
     * @param item OptionItem
     * @return 処理した場合true
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: // ナビゲーションボタン
                // The up button is handled by finishToActivity from the base class instead of the
                // default up navigation.
                finishToActivity();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * チュートリアル最後の画面にある「はじめる」ボタンをタップした時.
     * 初期登録時は、基本情報をリセットする
     */

    @Override
    public void onClickStartTutorialEntry() {

        // Outside initial registration the stored data is left untouched and only the navigation
        // below runs.
        if (mIsInit) {
            DBOpenHelper helper = DBOpenHelper.getInstance(getApplicationContext());
            SQLiteDatabase db = null;

            try {
                db = helper.getWritableDatabase();
                // All deletes share one transaction, so a throw before setTransactionSuccessful
                // makes endTransaction roll every delete back; the error is only logged and
                // navigation still happens.
                db.beginTransaction();

                // 初期登録情報削除
                InitInfoDAO initInfoDao = new InitInfoDAO();
                initInfoDao.deleteInitInfo(db);

                // 赤ちゃん情報削除
                BabyDAO babyDao = new BabyDAO();
                // Babies are deleted one id at a time; an empty list simply deletes nothing.
                final List<BabyDTO> babyDTOList = babyDao.getBabyList(db);
                for (BabyDTO babyDTO : babyDTOList) {
                    babyDao.deleteBabyInfo(db, babyDTO.getId());
                }

                db.setTransactionSuccessful();

            } catch (Exception e) {
                LogUtil.e(TAG, "#onClickStartTutorialEntry", e);
            } finally {
                if (db != null) {
                    db.endTransaction();
                }
                helper.close();
            }
        }

        final Intent intent = new Intent(getApplicationContext(), PregnancyActivity.class);
        // Forwarded so the pregnancy screen knows it is part of initial registration.
        intent.putExtra(INTENT_KEY_INIT, mIsInit);
        startActivity(intent);
    }
}
