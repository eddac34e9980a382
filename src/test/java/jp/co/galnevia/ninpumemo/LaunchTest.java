/*
 * Checks where SplashActivity sends the user. launch() builds the splash, lets 1500 ms of looper
 * time pass and returns the intent it started. A first launch goes to TutorialActivity with init
 * set; once a mother is stored, the same path leads to TopActivity. The second test recreates the
 * tutorial and counts its pagers.
 */
package jp.co.galnevia.ninpumemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import jp.co.galnevia.ninpumemo.top.TopActivity;
import jp.co.galnevia.ninpumemo.tutorial.TutorialActivity;

/** The start: the splash screen routes a first run to the tutorial and a set-up app to the top screen. */
public class LaunchTest extends AppTestSupport {

    private Intent launch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle(1500);
        return next(splash);
    }

    @Test
    public void launchRoutesFirstRunToTutorialAndSetUpAppToTop() {
        Intent first = launch();
        assertEquals(TutorialActivity.class.getName(), first.getComponent().getClassName());
        assertTrue(first.getBooleanExtra("init", false));

        storeMother(20270301, 52.5);
        assertEquals(TopActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void recreatedTutorialShowsOnePager() {
        ActivityController<TutorialActivity> tutorial = Robolectric.buildActivity(TutorialActivity.class,
                new Intent(app(), TutorialActivity.class).putExtra("init", true)).setup();
        tutorial.recreate(); // e.g. rotated
        // One child after recreate means the restored screen did not add a second pager beside the
        // restored one.
        assertEquals(1, ((ViewGroup) tutorial.get().findViewById(R.id.tutorial_container)).getChildCount());
    }
}
