package jp.co.galnevia.ninpumemo.base;

import androidx.appcompat.app.AppCompatActivity;

/**
 * 画面の基底クラス.
 * 各画面は自分でレイアウトとToolbarを設定する。
 */
public class BaseActionBarActivity extends AppCompatActivity {

    /**
     * この画面を閉じる.
     */
    protected void finishToActivity() {
        finish();
    }
}
