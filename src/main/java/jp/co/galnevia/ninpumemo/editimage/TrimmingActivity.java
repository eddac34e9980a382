/*
 * Hosts TrimmingFragment for the image path received under "file_path" and passes the fragment's
 * saved file path back to the caller. The fragment reports through OnCompleteTrimming, after which
 * the path is returned under the same key with RESULT_OK and finishToActivity is called.
 */
package jp.co.galnevia.ninpumemo.editimage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import jp.co.galnevia.ninpumemo.R;
import jp.co.galnevia.ninpumemo.base.BaseActionBarActivity;
import jp.co.galnevia.ninpumemo.util.LogUtil;

/**
 * 画像編集画面.
 */
public class TrimmingActivity
        extends BaseActionBarActivity
        implements TrimmingFragment.OnCompleteTrimming {
    private static final String TAG = "TrimmingActivity";

    public static final String INTENT_KEY_FILE_PATH = "file_path";
    private String mFilePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trimming);

        //ツールバー
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("画像編集");

        //編集対象画像のパス
        mFilePath = getIntent().getStringExtra(INTENT_KEY_FILE_PATH);

        //トリミングフラグメントを表示
        TrimmingFragment fragment = TrimmingFragment.newInstance(mFilePath);
        // Each onCreate builds a new fragment from the intent's path and replaces whatever
        // occupies trimming_container, tagged "trim".
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.trimming_container, fragment, "trim")
                .commit();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(INTENT_KEY_FILE_PATH, mFilePath);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onCreate, so this saved value overwrites the one just read from the intent,
        // while the fragment created in onCreate keeps the intent's path.
        mFilePath = savedInstanceState.getString(INTENT_KEY_FILE_PATH);
    }

    @Override
    public void onCompleteTrimming(String savedFilePath) {
        LogUtil.d(TAG, "#onCompleteTrimming savedFilePath=" + savedFilePath);

        LogUtil.d(TAG, "#onSaveFinish path=" + savedFilePath);

        //保存した画像のパスを呼び出し元に返す
        Intent intent = new Intent();
        // The fragment calls this only once its temporary file is written.
        intent.putExtra(INTENT_KEY_FILE_PATH, savedFilePath);
        setResult(Activity.RESULT_OK, intent);
        finishToActivity();
    }

}
