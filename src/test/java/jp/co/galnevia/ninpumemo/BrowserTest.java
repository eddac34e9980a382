/*
 * Robolectric tests of the browser opened by the top screen's content button. Links on the content
 * site stay in the WebView with DM2_KBN=mmm_app added once. Other links are sent out as an
 * ACTION_VIEW intent with the same tag. A link no installed app can handle leaves the screen and
 * its page unchanged. follow() acts like a tap by asking the WebViewClient before loading.
 */
package jp.co.galnevia.ninpumemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;

import jp.co.galnevia.ninpumemo.top.TopActivity;
import jp.co.galnevia.ninpumemo.www.BrowserActivity;

/** In-app browser opened from the top screen's content button, and the links followed in it. */
public class BrowserTest extends AppTestSupport {

    private static final String SITE = "https://www.maternity-portal.example/app/html/mom/";

    @Test
    public void followedLinksAreTaggedInAppOrOpenedOutside() {
        TopActivity top = open(TopActivity.class);
        // Runs pending main-looper work so the top screen is ready before the tap.
        idle(0);
        top.findViewById(R.id.top_image_mammy).performClick();
        BrowserActivity browser = open(next(top));
        assertEquals("まみぃコンテンツ", browser.getTitle().toString());
        WebView web = browser.findViewById(R.id.web_view);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(SITE + "mommy/"));

        // The three links cover the ways the tag is added: with no query it is added after "?",
        // after an existing query it is added with "&", and when it is already there the URL is
        // unchanged.
        follow(web, SITE + "a.html");
        assertEquals(SITE + "a.html?DM2_KBN=mmm_app", shadowOf(web).getLastLoadedUrl());
        follow(web, SITE + "b.html?x=1");
        assertEquals(SITE + "b.html?x=1&DM2_KBN=mmm_app", shadowOf(web).getLastLoadedUrl());
        follow(web, SITE + "c.html?DM2_KBN=mmm_app");
        assertEquals(SITE + "c.html?DM2_KBN=mmm_app", shadowOf(web).getLastLoadedUrl());
        assertNull(next(browser));

        // A link off the content site is not loaded in the WebView; it leaves as an intent, so the
        // last loaded page stays c.html.
        follow(web, "https://other.example/p");
        Intent outside = next(browser);
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://other.example/p?DM2_KBN=mmm_app", outside.getDataString());
        assertEquals(SITE + "c.html?DM2_KBN=mmm_app", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void linkNoAppTakesLeavesTheBrowserOpen() {
        TopActivity top = open(TopActivity.class);
        idle(0);
        top.findViewById(R.id.top_image_mammy).performClick();
        BrowserActivity browser = open(next(top));
        WebView web = browser.findViewById(R.id.web_view);
        String page = shadowOf(web).getLastLoadedUrl();
        // With checking on, startActivity fails when no activity resolves the intent, which makes
        // the browser's own handling of that failure visible.
        shadowOf(app()).checkActivities(true);  // no app here opens a market: link
        follow(web, "market://details?id=jp.example.app");
        assertNull(next(browser));
        assertFalse(browser.isFinishing());
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
    }

    /** A tapped link, as the WebView handles it: it loads the URL itself unless the client takes it over. */
    @SuppressWarnings("deprecation")
    private static void follow(WebView web, String url) {
        // A true result means the client dealt with the URL itself, so only a false result loads
        // the page in the WebView, as the platform does.
        if (!shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url)) {
            web.loadUrl(url);
        }
    }
}
