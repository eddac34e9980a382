/*
 * Shows a page in an in-app WebView, taking its title, address, a flag and a list of regular
 * expressions from the launching Intent. The flag decides whether a DM2_KBN parameter goes into
 * the map that is handed, with the patterns, to OpenBrowserWebViewClient, which sends each
 * followed link either here or to another app. The back key walks WebView history before leaving.
 */
package jp.co.galnevia.ninpumemo.www;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import java.util.HashMap;
import java.util.Map;

import jp.co.galnevia.ninpumemo.R;
import jp.co.galnevia.ninpumemo.base.BaseActionBarActivity;
import jp.co.galnevia.ninpumemo.util.AnalyticsUtil;

/**
 * アプリ内ブラウザアクティビティ
 *
 */
public class BrowserActivity extends BaseActionBarActivity {

    // インテントキー
    public static final String INTENT_KEY_TITLE = "title";
    public static final String INTENT_KEY_URL = "url";
    public static final String INTENT_KEY_ADD_DM2_KBN = "add_dm2_kbn";
    public static final String INTENT_KEY_ACCEPT_PATTERN_LIST = "accept_pattern_list";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);

        // インテント
        String title;
        String url = null;
        boolean addDm2Kbn = false;
        String[] webViewAcceptPatterns = null;
        Intent intent = getIntent();
        Map<String, String> paramMap = new HashMap<>();
        if (intent != null) {
            title = intent.getStringExtra(INTENT_KEY_TITLE);
            url = intent.getStringExtra(INTENT_KEY_URL);
            // A missing extra defaults to true, so callers must pass false explicitly to keep the
            // parameter off links.
            addDm2Kbn = intent.getBooleanExtra(INTENT_KEY_ADD_DM2_KBN, true);
            webViewAcceptPatterns = intent.getStringArrayExtra(INTENT_KEY_ACCEPT_PATTERN_LIST);
        } else {
            title = "ブラウザ";
        }
        if (addDm2Kbn) {
            // The client appends this pair to each http link followed inside the WebView unless
            // the query already has the key; an empty map adds nothing.
            paramMap.put("DM2_KBN", "mmm_app");
        }

        // セットアップアクションバー
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        setTitle(title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Webビューセットアップ
        WebView webView = findViewById(R.id.web_view);
        WebSettings wvSet = webView.getSettings();
        wvSet.setJavaScriptEnabled(true); // jsを有効にする
        wvSet.setBuiltInZoomControls(true); // ズーム操作出来るようにする
        wvSet.setLoadWithOverviewMode(true); //コンテント幅に合わせるようにする 
        wvSet.setUseWideViewPort(true); //画面幅にコンテンツ表示をあわせる
        // Passing true also deletes cached files on disk.
        webView.clearCache(true);
        // The client's shouldOverrideUrlLoading is not called for loadUrl, so the first address
        // loads as given, without the parameter or a pattern check.
        webView.setWebViewClient(new OpenBrowserWebViewClient(this, webViewAcceptPatterns, paramMap));

        // URL読み込み
        webView.loadUrl(url);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // getTitle can be null, in which case an empty string is logged.
        String title = getTitle() != null ? getTitle().toString() : "";

        // ログ管理
        AnalyticsUtil.getInstance(this).logScreen(this, title, getClass().getName());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: // 戻るアイコンタップ
                finishToActivity();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // 戻るキー押下時
    // WebViewが閉じてしまうのでオーバーライドしている
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        WebView webView = findViewById(R.id.web_view);
        if (webView != null) {
            // 「戻る」キーが押されたかどうかの判定
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // WebView で戻る履歴がある場合にはバックする
                if (webView.canGoBack()) {
                    webView.goBack(); // WebView で廻った履歴を一つ戻る
                    // Consuming the key skips the default back handling, which would finish the
                    // activity; with no history the key falls through to super.
                    return true;
                }
            }
        }

        return super.onKeyDown(keyCode, event);
    }
}
