/*
 * Splash screen shown at launch that, after a 1.5-second delay, opens either the tutorial or the
 * top screen. It counts as a first launch only when neither database reports completed
 * initialization and no initialized version is stored. onDestroy removes the pending runnable, so
 * leaving early opens nothing. MyApplication skips this activity when deciding whether to show the
 * passcode lock.
 */
package jp.co.galnevia.ninpumemo;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import jp.co.galnevia.ninpumemo.base.BaseActionBarActivity;
import jp.co.galnevia.ninpumemo.db.DBOpenHelper;
import jp.co.galnevia.ninpumemo.dbnmp.NMPDBOpenHelper;
import jp.co.galnevia.ninpumemo.top.TopActivity;
import jp.co.galnevia.ninpumemo.tutorial.TutorialActivity;
import jp.co.galnevia.ninpumemo.util.ApplicationUtil;
import jp.co.galnevia.ninpumemo.util.LogUtil;
import jp.co.galnevia.ninpumemo.util.PreferenceUtil;

/**
 * スプラッシュ画面.
 * アプリ起動時に表示され、1.5秒後に遷移する
 *
 */
public class SplashActivity extends BaseActionBarActivity {

    private static final String TAG = "SplashActivity";

    private Handler handler = null;
    private SplashHandler runnable = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash);

        runnable = new SplashHandler(this);
        // Created on the main thread, so the delayed run, including its database reads, also runs
        // on the main thread.
        handler = new Handler();
        // 1.5秒後にHandlerにpostする
        handler.postDelayed(runnable, 1500);
    }

    @Override
    protected void onDestroy() {
        // If the 1.5 seconds have not passed yet, removing the callback means the next screen
        // never opens.
        super.onDestroy();
        // 1.5秒経つ前に閉じられたら、次の画面を開かない
        handler.removeCallbacks(runnable);
    }

    /**
     * ハンドラー.
     */
    class SplashHandler implements Runnable {

        private BaseActionBarActivity activity;

        public SplashHandler(BaseActionBarActivity activity) {
            this.activity = activity;
        }

        public void run() {

            Intent intent = null;
            DBOpenHelper dbHelper = DBOpenHelper.getInstance(getApplicationContext());

            NMPDBOpenHelper nmpDBOpenHelper = NMPDBOpenHelper
                    .getInstance(getApplicationContext());

            // Starts as true, so an exception during the check sends the user to the top screen,
            // not to the tutorial.
            boolean initialized = true;

            try {

                // Both databases are opened. initialized becomes false only when both checks fail
                // and the stored version is 0.
                SQLiteDatabase db = dbHelper.getReadableDatabase();
                SQLiteDatabase nmpDB = nmpDBOpenHelper.getReadableDatabase();

                // 初期化が終了しているか
                if (!ApplicationUtil.isInitialized(db)
                		&& !ApplicationUtil.isInitializedNMP(nmpDB)) {
                    // 初回起動時または初回更新時
                	if (PreferenceUtil.getInstance(getApplicationContext())
                			.getInitializedVersion() == 0) {
                		// バージョン識別が存在しない場合初期起動とみなす
                		initialized = false;
                	}
                }
            } catch (Exception e) {
                LogUtil.e(TAG, "#initialized check error", e);
            } finally {

                // Runs on every path, errors included, so both helpers are closed before the next
                // screen starts.
                dbHelper.close();
                nmpDBOpenHelper.close();
            }

            if (!initialized) {

	            // 次のアクティビティを指定
                intent = new Intent(getApplication(),
                        TutorialActivity.class);
                // Tells the tutorial it is opened for a first launch.
                intent.putExtra("init", true);
                // With no history, the tutorial is dropped from the back stack once the user moves
                // on from it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            } else {
	            // 次のアクティビティを指定
                intent = new Intent(getApplication(),
                        TopActivity.class);
                // Clears any activities above an existing top screen, so the top screen opens as
                // the base of the task.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }

            startActivity(intent);
            // このActivityを閉じる
            finish();
        }
    }
}
