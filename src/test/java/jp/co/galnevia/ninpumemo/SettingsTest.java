/*
 * Runs the setup and settings screens as a user would. One path goes from the launcher through the
 * tutorial, mother and child forms to TopActivity; the other goes from TopActivity's Etc button to
 * each Etc row. Helpers turn a gesture into the intent it starts: row() clicks an Etc list
 * position, photo() and trim() walk through picture choice and trimming, and q() reads the first
 * result row from db(). start() stores a mother and the initialized version the first time it
 * runs, so screens that need a finished setup open directly.
 */
package jp.co.galnevia.ninpumemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import jp.co.galnevia.ninpumemo.top.TopActivity;
import jp.co.galnevia.ninpumemo.util.FileUtil;

/** First-run setup; the Etc screen's rows, the passcode lock, the children and their photos. */
public class SettingsTest extends AppTestSupport {

    /**
     * Positions of rows in the Etc list, used by row() and passcodeSwitch. The two rows after RULE
     * are privacy and inquiry, as the browser test walks them.
     */
    private static final int MOTHER = 0, CHILDREN = 1, TUTORIAL = 2, RULE = 3, PASSCODE = 6;

    @Test
    public void firstRunSetupStoresMotherAndChildrenAndEndsOnTop() {
        // Starting from the package's launcher intent also checks which activity the app declares
        // as its entry.
        Activity splash = open(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
        idle(1500);
        Intent intent = next(splash);
        assertTrue(intent.getBooleanExtra("init", false));
        Activity tutorial = open(intent);
        storeBaby("old", "m", 20200101);  // left from an earlier setup
        tap(lastTutorialPage(tutorial));
        // Reaching the tutorial's start button removes children left from an earlier setup.
        assertEquals("0", q("SELECT count(*) FROM baby"));

        Activity mother = open(next(tutorial));
        tap(mother.findViewById(R.id.radio_period));
        // month0 is zero-based: 2025, 5, 15 is stored as 20250615. With radio_period chosen,
        // date_kind is 0.
        form(mother, R.id.text_weight, "52.5", 2025, 5, 15);
        tap(mother.findViewById(R.id.btn_regist));
        assertEquals("0 20250615 52.5", q("SELECT date_kind, expected_date, prepregnancy_weight FROM init_info"));

        intent = next(mother);
        // In first-run setup the mother form opens the child form with register_type 1.
        assertEquals(1, intent.getIntExtra("register_type", 0));
        FragmentActivity child = open(intent);
        tap(child.findViewById(R.id.btn_regist));  // no name: refused
        DialogFragment error = (DialogFragment) child.getSupportFragmentManager().findFragmentByTag("input_error");
        assertTrue(error.getDialog().isShowing());
        // A refused entry starts no screen.
        assertNull(next(child));

        Activity list = open(addChild(child, "はな", R.id.radio_female, 2024, 2, 10));
        shadowOf(list).clickMenuItem(Menu.FIRST);  // "+"
        list = open(addChild(open(next(list)), "たろう", R.id.radio_male, 2022, 7, 20));
        // Both added children are listed.
        assertEquals(2, ((ListView) list.findViewById(R.id.list_view)).getCount());
        tap(list.findViewById(R.id.btn_initialize_done));
        assertEquals(BuildConfig.VERSION_CODE, prefs().getInitializedVersion());
        // Each month shifts by one when stored: 2 becomes 03 and 7 becomes 08. The rows follow
        // insertion order.
        assertEquals("はな f 20240310 たろう m 20220820", q("SELECT group_concat(name||' '||sex||' '||birth_date, ' ') FROM baby"));
        intent = next(list);
        assertEquals(TopActivity.class.getName(), intent.getComponent().getClassName());
        // TopActivity shows the first child added.
        assertEquals("はな", text(open(intent), R.id.top_child_name));
    }

    @Test
    public void tutorialReadAgainHasNoStartButtonAndKeepsData() {
        Activity etc = etc().get();
        storeBaby("はな", "f", 20240310);
        Intent intent = row(etc, TUTORIAL);
        // Opened from Etc, the tutorial has no init extra, so its last page hides the start button
        // and no stored data is cleared.
        assertFalse(intent.hasExtra("init"));
        assertEquals(View.INVISIBLE, lastTutorialPage(open(intent)).getVisibility());
        assertEquals("1 1", q("SELECT (SELECT count(*) FROM init_info), (SELECT count(*) FROM baby)"));
    }

    @Test
    public void lockOnReturnTakesOnlyTheStoredCode() {
        // The code is stored after TopActivity has started, so only the later return can trigger
        // the lock.
        ActivityController<Activity> top = start(new Intent(app(), TopActivity.class));
        prefs().setPassCodeLock("2580");
        top.pause().stop();  // the app leaves the screen
        top.restart().resume();  // and comes back
        // Coming back after stop opens InputPassActivity.
        Intent intent = next(top.get());
        assertEquals(InputPassActivity.class.getName(), intent.getComponent().getClassName());
        Activity lock = open(intent);
        assertNull(next(lock));  // moving inside the app: no lock
        keys(lock, "1111");
        // A wrong code shows the error and leaves the lock screen open.
        assertEquals(View.VISIBLE, lock.findViewById(R.id.text_error_message).getVisibility());
        assertFalse(lock.isFinishing());
        idle(2000);  // the digits are cleared
        keys(lock, "2580");
        assertTrue(lock.isFinishing());
    }

    @Test
    public void passcodeSwitchSetsAfterTwoEqualEntriesAndClears() {
        ActivityController<Activity> etc = etc();
        // With no code stored, the switch opens the editor in edit mode instead of toggling.
        passcodeSwitch(etc.get()).performClick();
        Intent intent = next(etc.get());
        assertTrue(intent.getBooleanExtra("edit_mode", false));
        Activity edit = open(intent);
        keys(edit, "1357");
        // After the first entry the title asks for the code again.
        assertEquals("確認用に再度入力してください。", text(edit, R.id.text_title));
        idle(2000);
        keys(edit, "1358");  // a different second entry
        assertEquals(View.VISIBLE, edit.findViewById(R.id.text_error_message).getVisibility());
        // A mismatched second entry shows the error and stores nothing.
        assertEquals("", prefs().getPassCodeLock());
        idle(2000);
        keys(edit, "1357");
        assertEquals("1357", prefs().getPassCodeLock());
        assertTrue(edit.isFinishing());

        // Resume reads the switch state from the stored code.
        etc.pause().resume();
        assertTrue(passcodeSwitch(etc.get()).isChecked());
        // Turning a checked switch off clears the code without opening the editor.
        passcodeSwitch(etc.get()).performClick();
        assertEquals("", prefs().getPassCodeLock());
    }

    @Test
    public void passcodeRowTitleTouchOpensNothingWhileItsSwitchOpensTheEditor() {
        Activity etc = etc().get();
        View row = ((ListView) etc.findViewById(R.id.list_view)).getChildAt(PASSCODE);
        // touch() goes through dispatchTouchEvent, so the view that takes the touch is decided as
        // on a device, unlike performClick.
        touch(etc, row.findViewById(R.id.text_title));
        assertNull(next(etc));  // no lock prompt that no stored code could pass
        touch(etc, row.findViewById(R.id.switch_passcode));
        assertTrue(next(etc).getBooleanExtra("edit_mode", false));
    }

    @Test
    public void motherDataEdited() {
        Activity mother = open(row(etc().get(), MOTHER));
        DatePicker date = mother.findViewById(R.id.datePicker);
        // These come from start(): 20260515 shows as year 2026, zero-based month 4 and day 15,
        // with the weight 50.0.
        assertEquals("2026 4 15 50.0", date.getYear() + " " + date.getMonth() + " " + date.getDayOfMonth()
                + " " + text(mother, R.id.text_weight));
        form(mother, R.id.text_weight, "48.5", 2026, 6, 1);
        shadowOf(mother).clickMenuItem(1);  // register
        assertTrue(mother.isFinishing());
        // Saving replaces the row rather than adding one: the count stays 1, date_kind is 1, and
        // 2026, 6, 1 is stored as 20260701.
        assertEquals("1 1 20260701 48.5", q("SELECT count(*), date_kind, expected_date, prepregnancy_weight FROM init_info"));
    }

    @Test
    public void childAddedWithCameraPhotoEditedWithGalleryPhotoAndDeleted() throws Exception {
        // Both permissions are granted so the camera choice goes on to start the camera app.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File babyDir = new File(FileUtil.getBabyDirectoryPath(app()));
        ActivityController<Activity> list = start(row(etc().get(), CHILDREN));
        shadowOf(list.get()).clickMenuItem(Menu.FIRST);  // "+"
        FragmentActivity child = open(next(list.get()));
        tap(child.findViewById(R.id.radio_female));
        form(child, R.id.text_child_name, "はな", 2024, 2, 10);
        Intent camera = photo(child, 0);
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);  // FileProvider URI of Pictures/<name>
        // Writes the picture where the camera app would, under external Pictures with the file
        // name that ends the output URI.
        png(new File(app().getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment()));
        // The camera result carries no data intent; the form reads the file it asked the camera to
        // write.
        shadowOf(child).receiveResult(camera, Activity.RESULT_OK, null);
        trim(child);
        assertTrue(shows(child.findViewById(R.id.image_child)));
        shadowOf(child).clickMenuItem(Menu.FIRST);  // register
        assertEquals("はな f 20240310", q("SELECT name, sex, birth_date FROM baby"));
        String photo1 = q("SELECT image_name FROM baby");
        // q() returns the file name, which is looked up in the baby picture directory.
        assertTrue(new File(babyDir, photo1).exists());
        // photo files are named to the second: the edit below is saved in a later one, as a person's would be
        Thread.sleep(1000 - System.currentTimeMillis() % 1000);

        // Pause and resume make the list reload its rows and pictures.
        list.pause().resume();
        idle(0);
        ListView rows = list.get().findViewById(R.id.list_view);
        assertTrue(shows(rows.getChildAt(0).findViewById(R.id.child_picture)));
        shadowOf(rows).performItemClick(0);  // edit
        child = open(next(list.get()));
        form(child, R.id.text_child_name, "はなこ", 2024, 2, 10);
        Intent gallery = photo(child, 1);
        // Gallery.openFile reads this static field, so it is set before the pick.
        png(Gallery.picture = new File(app().getFilesDir(), "picked.png"));
        // The provider is registered under the authority that the picked URI uses.
        Robolectric.setupContentProvider(Gallery.class, "com.example.gallery");
        shadowOf(child).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.example.gallery/1")));
        trim(child);
        shadowOf(child).clickMenuItem(Menu.FIRST);
        String photo2 = q("SELECT image_name FROM baby WHERE name = 'はなこ'");
        assertTrue(new File(babyDir, photo2).exists());
        // Replacing the photo deletes the earlier file.
        assertFalse(new File(babyDir, photo1).exists());
        Activity top = open(TopActivity.class);
        assertEquals("はなこ", text(top, R.id.top_child_name));
        assertTrue(shows(top.findViewById(R.id.top_child_picture)));

        list.pause().resume();
        shadowOf((ListView) list.get().findViewById(R.id.list_view)).performItemClick(0);
        child = open(next(list.get()));
        tap(child.findViewById(R.id.btn_delete));
        DialogFragment confirm = (DialogFragment) child.getSupportFragmentManager().findFragmentByTag("deleteChild");
        ((AlertDialog) confirm.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        // Deleting the child removes both its row and its photo file.
        assertEquals("0", q("SELECT count(*) FROM baby"));
        assertFalse(new File(babyDir, photo2).exists());
    }

    @Test
    public void motherAndChildListScreensShowOneFormAfterRecreation() {
        Activity etc = etc().get();
        for (int position : new int[] {MOTHER, CHILDREN}) {
            ActivityController<Activity> screen = start(row(etc, position));
            screen.recreate();  // as on rotation
            // The restored screen holds one form in fragment_container, not two.
            assertEquals(1, ((ViewGroup) screen.get().findViewById(R.id.fragment_container)).getChildCount());
        }
    }

    @Test
    public void failedSaveOfChildOrMotherKeepsTheFormOpenAndSaysSo() {
        storeBaby("はな", "f", 20240310);
        Activity etc = etc().get();
        // The trigger aborts every UPDATE on baby, so editing an existing child fails at the
        // database.
        db().execSQL("CREATE TRIGGER no_update BEFORE UPDATE ON baby BEGIN SELECT RAISE(ABORT, 'disk full'); END");
        // The mother save is made to fail at an INSERT into init_info, even though a row already
        // exists there.
        db().execSQL("CREATE TRIGGER no_insert BEFORE INSERT ON init_info BEGIN SELECT RAISE(ABORT, 'disk full'); END");
        Activity list = open(row(etc, CHILDREN));
        idle(0);
        shadowOf((ListView) list.findViewById(R.id.list_view)).performItemClick(0);
        FragmentActivity child = open(next(list));
        form(child, R.id.text_child_name, "はなこ", 2024, 2, 10);
        shadowOf(child).clickMenuItem(Menu.FIRST);  // register
        idle(0);
        assertFalse(child.isFinishing());
        // The child form stays open and shows the regist_error dialog.
        assertTrue(((DialogFragment) child.getSupportFragmentManager().findFragmentByTag("regist_error")).getDialog().isShowing());

        Activity mother = open(row(etc, MOTHER));
        form(mother, R.id.text_weight, "48.5", 2026, 6, 1);
        shadowOf(mother).clickMenuItem(1);  // register
        assertFalse(mother.isFinishing());
        // The mother form stays open and reports the failure with a toast.
        assertEquals("ママデータを登録できませんでした。", ShadowToast.getTextOfLatestToast());
        // Neither failed save changed stored data: the child's old name and 20260515 remain.
        assertEquals("はな 20260515", q("SELECT (SELECT name FROM baby), (SELECT expected_date FROM init_info)"));
    }

    @Test
    public void termsPrivacyAndInquiryOpenInTheBrowser() {
        Activity etc = etc().get();
        String[] pages = {"利用規約 rule", "プライバシーポリシー privacy", "お問い合せ inquiry"};
        for (int i = 0; i < pages.length; i++) {
            Intent intent = row(etc, RULE + i);
            // The second word of each entry names the expected page, and the first word is the
            // expected title.
            String url = "https://www.service.example/app/html/mom/" + pages[i].split(" ")[1] + ".html";
            // The first accept_pattern_list entry is a regular expression that the page address
            // must match.
            assertTrue(url.matches(intent.getStringArrayExtra("accept_pattern_list")[0]));
            Activity browser = open(intent);
            assertEquals(pages[i].split(" ")[0], browser.getTitle().toString());
            WebView web = browser.findViewById(R.id.web_view);
            assertEquals(url, shadowOf(web).getLastLoadedUrl());
            assertTrue(web.getSettings().getJavaScriptEnabled());
        }
    }

    /** Top (mother stored, setup done) → its Etc button → the Etc screen. */
    private static ActivityController<Activity> etc() {
        // start() stores the mother on its first call, so TopActivity opens as after setup.
        Activity top = start(new Intent(app(), TopActivity.class)).get();
        tap(top.findViewById(R.id.top_image_etc));
        return start(next(top));
    }

    /** Starts the screen of the intent, setup done and mother stored (first call), keeping its controller. */
    @SuppressWarnings("unchecked")
    private static ActivityController<Activity> start(Intent intent) {
        // This runs only when init_info is empty, so data a test has already stored is kept.
        if (q("SELECT count(*) FROM init_info").equals("0")) {
            storeMother(20260515, 50.0);
            prefs().setInitializedVersion(BuildConfig.VERSION_CODE);
        }
        try {
            // The activity class is taken from the intent's component. visible() attaches the
            // window so views get sizes, which touch() and trim() rely on.
            return Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent)
                    .setup().visible();
        } catch (ClassNotFoundException e) {
            // A class name that cannot be loaded fails the test.
            throw new AssertionError(e);
        }
    }

    private static Intent row(Activity etc, int position) {
        shadowOf((ListView) etc.findViewById(R.id.list_view)).performItemClick(position);
        return next(etc);
    }

    private static CompoundButton passcodeSwitch(Activity etc) {
        // idle(0) lets the list lay out its rows. getChildAt counts visible rows, so PASSCODE
        // matches the position only while the list is scrolled to the top.
        idle(0);
        return ((ListView) etc.findViewById(R.id.list_view)).getChildAt(PASSCODE).findViewById(R.id.switch_passcode);
    }

    /** A finger down and up on the middle of a view, dispatched to the screen as the system does. */
    private static void touch(Activity a, View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // Worked example: a 100 by 40 view at (20, 300) in the window is touched at (70, 320).
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        View screen = a.getWindow().getDecorView();
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // UP comes 50 ms after DOWN at the same point, a short tap that cannot count as a long
        // press.
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Lets the click that the UP posts run.
        idle(600);
    }

    private static void keys(Activity pass, String digits) {
        for (char d : digits.toCharArray()) {
            // Digits map to buttons through their id names btn_passcode_0 to btn_passcode_9.
            pass.findViewById(pass.getResources().getIdentifier("btn_passcode_" + d, "id", pass.getPackageName())).performClick();
        }
    }

    /** Sets a text field and the date picker of a form. */
    private static void form(Activity a, int textId, String text, int year, int month0, int day) {
        ((TextView) a.findViewById(textId)).setText(text);
        ((DatePicker) a.findViewById(R.id.datePicker)).updateDate(year, month0, day);
    }

    private static Intent addChild(Activity child, String name, int sex, int year, int month0, int day) {
        // sex is the id of the radio button to choose.
        tap(child.findViewById(sex));
        form(child, R.id.text_child_name, name, year, month0, day);
        tap(child.findViewById(R.id.btn_regist));
        // The screen the registered form starts, or null if the form refuses the entry.
        return next(child);
    }

    /** Taps the child photo, picks camera (0) or gallery (1) in its context menu: the intent for that app. */
    private static Intent photo(Activity child, int item) {
        tap(child.findViewById(R.id.image_child));
        // The chooser is the latest platform AlertDialog, and item is its row index.
        shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
        idle(0);
        // Both the camera and the gallery app are started for a result.
        return shadowOf(child).getNextStartedActivityForResult().intent;
    }

    /** Runs the trimming screen the form started (drawn, as shown), presses its save, hands its result back. */
    private static void trim(FragmentActivity child) throws Exception {
        Intent intent = shadowOf(child).getNextStartedActivityForResult().intent;
        Activity trimming = open(intent);
        idle(0);
        View screen = trimming.getWindow().getDecorView();
        // The view tree is laid out and drawn once before saving.
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        shadowOf(trimming).clickMenuItem(Menu.FIRST);  // 完了
        // Polls up to 100 times, 50 ms apart, so work the save hands off the main looper has real
        // time to finish.
        for (int i = 0; i < 100 && !trimming.isFinishing(); i++) {
            Thread.sleep(50);
            idle(0);
        }
        // Hands the trimming screen's result code and intent back to the form.
        shadowOf(child).receiveResult(intent, shadowOf(trimming).getResultCode(), shadowOf(trimming).getResultIntent());
    }

    private static View lastTutorialPage(Activity tutorial) {
        ViewPager pager = tutorial.findViewById(R.id.view_pager);
        // Jumps to the last page without animation, so the button is reachable after one idle.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        idle(0);
        return tutorial.findViewById(R.id.btn_regist);
    }

    private static void png(File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 640 by 480 picture gives trimming a real bitmap to decode.
            Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void tap(View v) {
        idle(600);
        v.performClick();
        idle(0);
    }

    private static boolean shows(View image) {
        // A view counts as showing a photo only when its drawable is a BitmapDrawable.
        return ((ImageView) image).getDrawable() instanceof BitmapDrawable;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The first row of a query, its columns joined by spaces. */
    private static String q(String sql) {
        try (Cursor c = db().rawQuery(sql, null)) {
            StringBuilder s = new StringBuilder();
            // moveToFirst in the loop condition means an empty result gives "". A result such as
            // count 1 and date_kind 1 gives "1 1".
            for (int i = 0; c.moveToFirst() && i < c.getColumnCount(); i++) {
                s.append(i > 0 ? " " : "").append(c.getString(i));
            }
            return s.toString();
        }
    }

    /** A gallery app's provider: the picked picture under a content URI, with no file path. */
    public static class Gallery extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance itself, so the test can set the
         * file only through the class.
         */
        static File picture;
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return "image/png"; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        @Override public ParcelFileDescriptor openFile(Uri u, String mode) throws java.io.FileNotFoundException {
            // Read-only access to the set file. Once it is deleted, opening it throws
            // FileNotFoundException.
            return ParcelFileDescriptor.open(picture, ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }

    @Test
    public void galleryPictureThatCannotBeReadLeavesNoEarlierPictureToTrim() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<Activity> list = start(row(etc().get(), CHILDREN));
        shadowOf(list.get()).clickMenuItem(Menu.FIRST);  // "+"
        FragmentActivity child = open(next(list.get()));
        png(Gallery.picture = new File(app().getFilesDir(), "picked.png"));
        Robolectric.setupContentProvider(Gallery.class, "com.example.gallery");
        for (int i = 0; i < 2; i++) {  // the second picture is gone from the gallery app when picked
            Intent gallery = photo(child, 1);
            shadowOf(child).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.example.gallery/" + i)));
            // The trimming screen gets the local copy through its file_path extra.
            String path = shadowOf(child).getNextStartedActivityForResult().intent.getStringExtra("file_path");
            // The first pick is copied. The second pick cannot be read, so no file is there, and
            // the copy of the first pick is not offered to trimming.
            assertEquals(i == 0, new File(path).exists());
            // Deleting after each pass makes the next pick unreadable.
            Gallery.picture.delete();
        }
    }
}
