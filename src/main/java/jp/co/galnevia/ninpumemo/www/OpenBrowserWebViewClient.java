package jp.co.galnevia.ninpumemo.www;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Iterator;
import java.util.Map;

import jp.co.galnevia.ninpumemo.util.LogUtil;

/**
 * WebViewでのクリック時に端末ブラウザを起動させるクラス
 *
 */
public class OpenBrowserWebViewClient extends WebViewClient {

    private static final String TAG = OpenBrowserWebViewClient.class.getSimpleName();

    private String[] mAcceptPatterns;
    private Activity mActivity;
    private Map<String, String> mParamMap;

    public OpenBrowserWebViewClient() {
        super();
    }

    public OpenBrowserWebViewClient(Activity activity, String[] acceptPatterns, Map<String, String> paramMap) {
        this.mActivity = activity;
        this.mAcceptPatterns = acceptPatterns;
        this.mParamMap = paramMap;
    }

    // URL選択時のメソッドをオーバーライドする
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning false lets this WebView load the URL itself. Returning true means the URL was
        // handed to another app (or dropped when no app takes it) or reloaded here.
        LogUtil.d(TAG, "#shouldOverrideUrlLoading" + " " + "url=" + url);

        // URLにパラメータを追加
        // Only web addresses get parameters, and they go before any "#fragment", which is put back
        // after the loop.
        int hash = url.indexOf('#');
        String fragment = (hash == -1) ? "" : url.substring(hash);
        String newurl = url.substring(0, url.length() - fragment.length());
        String k;
        String v;
        Iterator<String> kiter = mParamMap.keySet().iterator();
        while (kiter.hasNext() && newurl.startsWith("http")) {
            k = kiter.next();
            v = mParamMap.get(k);
            // Pairs with a null or empty key or value are never appended.
            if (k == null || "".equals(k) || v == null || "".equals(v)) {
                continue;
            }
            // Splitting on "?" decides the separator. "/p" becomes "/p?k=v", and "/p?a=1" becomes
            // "/p?a=1&k=v". A URL with more than one "?" splits into three or more parts and gets
            // nothing. Values are appended without URL encoding.
            String[] urlsp = newurl.split("\\?");
            if (1 == urlsp.length) { // クエリなし
                StringBuffer sb = new StringBuffer(newurl);
                sb.append("?").append(k).append("=").append(v);
                newurl = sb.toString();
            } else if (2 == urlsp.length) { // クエリあり
                boolean isExists = false;
                String[] qlist = urlsp[1].split("&");
                String[] kv;
                for (String q : qlist) {
                    kv = q.split("=");
                    // A key counts as present only in "key=value" form. A bare "key" or "key="
                    // does not count, so the pair is appended again.
                    if (2 == kv.length && k.equals(kv[0])) { // キーが同じ場合
                        isExists = true;
                        break;
                    }
                }
                if (!isExists) {
                    StringBuffer sb = new StringBuffer(newurl);
                    sb.append("&").append(k).append("=").append(v);
                    newurl = sb.toString();
                }
            }
        }
        newurl += fragment;

        // 許可パターンの場合はアプリブラウザで表示する
        if (mAcceptPatterns != null) {
            for (int i = 0; i < mAcceptPatterns.length; i++) {
                String pattern = mAcceptPatterns[i];
                // String.matches needs the regular expression to match the whole URL, and it is
                // tested after the parameters were added.
                if (newurl.matches(pattern)) {
                    LogUtil.d(TAG, "hit accept pattern=" + pattern + ". show my browser.");
                    // The page is reloaded only when parameters were actually added, and true keeps
                    // the WebView from going on to load the untagged URL. An unchanged URL is left
                    // for the WebView to load.
                    if (!url.equals(newurl)) {
                        LogUtil.d(TAG, "force append DM2_KBN. newurl=" + newurl);
                        view.stopLoading();
                        view.loadUrl(newurl);
                        return true;
                    }
                    return false; // アプリ内ブラウザで表示する
                }
            }
            LogUtil.d(TAG, "start browser url=" + newurl);

            // When no pattern matches, the URL with the added parameters opens in another app
            // through ACTION_VIEW.
            Uri uri = Uri.parse(newurl);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                mActivity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                LogUtil.e(TAG, "no app for url=" + newurl, e);
            }
        } else {
            // Without patterns, every followed link leaves the in-app browser.
            LogUtil.d(TAG, "start browser url=" + newurl);
            Uri uri = Uri.parse(newurl);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                mActivity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                LogUtil.e(TAG, "no app for url=" + newurl, e);
            }
        }

        // 親クラスのメソッドを呼び出さず、このメソッドでtrueを返す
        return true;
    }
}
