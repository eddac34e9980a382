/*
 * Checks the photo editor from the diary screen onward. A gallery picture is trimmed, given a
 * frame and two stamps, and one stamp is dragged; then the composed file's size and pixels are
 * checked, and the file is saved into the diary. Native graphics mode gives real decoded pixels,
 * so colours at chosen points can be compared. Two more tests check that recreating the editor
 * keeps one fragment, and that an unreadable picture closes the trimming progress dialog while the
 * editor stays on trimming. Background work is awaited by polling with short sleeps and idle for a
 * bounded number of rounds, then asserting after the loop.
 */
package jp.co.galnevia.ninpumemo.editimage;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

import jp.co.galnevia.ninpumemo.AppTestSupport;
import jp.co.galnevia.ninpumemo.R;
import jp.co.galnevia.ninpumemo.diary.DiaryInputActivity;
import jp.co.galnevia.ninpumemo.util.FileUtil;

/** A diary photo trimmed, framed, stamped and composed by SaveEditImageAsyncTask. */
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the composed file is checked pixel by pixel
public class ImageEditTest extends AppTestSupport {

    @Test
    public void decorateDiaryPhoto() throws Exception {
        File picture = new File(app().getCacheDir(), "gallery.png");
        // A solid blue 400 by 300 picture makes the trimmed photo easy to recognise in the
        // composed result.
        Bitmap blue = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        blue.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            blue.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        DiaryInputActivity diary = open(new Intent(app(), DiaryInputActivity.class).putExtra("diary_date", new Date()));
        // Only the storage permission is granted, because the gallery path is taken here.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        diary.findViewById(R.id.diary_image).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1); // gallery
        Intent gallery = next(diary);
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // The picked picture comes back as a file Uri in the result's data.
        shadowOf(diary).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        Intent editIntent = next(diary);
        ImageEditActivity edit = open(editIntent); // start_mode "1": trimming first
        draw(edit); // the crop frame appears on the first draw
        shadowOf(edit).clickMenuItem(1); // 完了
        // Finishing the trimming leads to ImageEditFragment after background work. Up to 100
        // rounds of 20 ms sleep plus idle are allowed before the assertion below decides.
        for (int i = 0; i < 100 && !(container(edit) instanceof ImageEditFragment); i++) {
            Thread.sleep(20);
            idle(20);
        }
        assertTrue(container(edit) instanceof ImageEditFragment);

        edit.findViewById(R.id.btn_frame).performClick();
        pick(edit, FrameListActivity.class, 1);                // frm_001
        edit.findViewById(R.id.btn_stamp).performClick();
        pick(edit, StampListActivity.class, 0);                // stmp_001
        edit.findViewById(R.id.btn_stamp).performClick();
        pick(edit, StampListActivity.class, 0);
        // both stamps sit in the middle; drag the new one (the target) a quarter of the width down-right
        int w = edit.getResources().getDisplayMetrics().widthPixels;
        EditImageMatrixImageView stamp = ((ImageEditFragment) container(edit)).getAryMatrixImageView().get(0);
        // drag uses one number for both x and y, so the press lands at (at, at) and the release at
        // (at + w/4, at + w/4). For example, with w = 1080 the stamp moves 270 pixels each way.
        float at = stamp.getDistanceX() + stamp.getDrawable().getBounds().width() / 2f;
        drag(edit.findViewById(R.id.edit_touch_area), at, at + w / 4f);
        idle(1000); // the stamp stays where the finger let go: the screen shows what is saved
        // The drawable's centre is mapped through the stamp's image matrix to screen coordinates,
        // and must land within half a pixel of the release point.
        float[] shown = {stamp.getDrawable().getBounds().width() / 2f, stamp.getDrawable().getBounds().height() / 2f};
        stamp.getImageMatrix().mapPoints(shown);
        assertArrayEquals(new float[]{at + w / 4f, at + w / 4f}, shown, 0.5f);

        edit.findViewById(R.id.editimage_bar_btn_save).performClick();
        // Saving also runs in the background; up to 200 rounds are waited for the editor to
        // finish.
        for (int i = 0; i < 200 && !edit.isFinishing(); i++) {
            Thread.sleep(20);
            idle(20);
        }
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        Intent result = shadowOf(edit).getResultIntent();
        File composed = new File(result.getStringExtra("file_path"));
        Bitmap b = BitmapFactory.decodeFile(composed.getPath());
        // The output is 1000 by 1000 even though the source is 400 by 300.
        assertEquals(1000, b.getWidth());
        assertEquals(1000, b.getHeight());
        assertEquals(0xffd88561, b.getPixel(3, 3));     // frm_001's border
        assertEquals(Color.BLUE, b.getPixel(250, 250)); // the trimmed photo
        assertEquals(0xffd86e61, b.getPixel(500, 500)); // the first stamp
        assertEquals(0xffd86e61, b.getPixel(750, 750)); // the moved stamp
        // A point between the two stamp positions still shows the photo.
        assertEquals(Color.BLUE, b.getPixel(650, 650));

        // The editor's result goes back to the diary screen as is, and menu item 1 saves the
        // entry.
        shadowOf(diary).receiveResult(editIntent, Activity.RESULT_OK, result);
        shadowOf(diary).clickMenuItem(1);
        try (Cursor c = db().rawQuery("SELECT image_name FROM diary", null)) {
            assertTrue(c.moveToFirst());
            Bitmap stored = BitmapFactory.decodeFile(new File(FileUtil.getDiaryDirectoryPath(app()), c.getString(0)).getPath());
            // The moved stamp is found again in the stored diary file, so the saved image is the
            // composed one.
            assertEquals(0xffd86e61, stored.getPixel(750, 750));
        }
        // The composed temporary file no longer exists once the diary is saved.
        assertFalse(composed.exists());
    }

    @Test
    public void rotationKeepsOneEditScreen() throws Exception {
        File picture = new File(app().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(app(), ImageEditActivity.class).putExtra("file_path", picture.getPath()).putExtra("start_mode", "2");
        // recreate() destroys and rebuilds the activity, as a rotation does; the fragment count
        // must still be one afterwards.
        ImageEditActivity edit = Robolectric.buildActivity(ImageEditActivity.class, intent).setup().recreate().get();
        assertEquals(1, edit.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void unreadablePictureClosesTheTrimmingProgress() throws Exception {
        File picture = new File(app().getCacheDir(), "broken.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // Plain text bytes instead of image data, so decoding the picture fails.
            out.write("not a picture".getBytes());
        }
        ImageEditActivity edit = open(new Intent(app(), ImageEditActivity.class).putExtra("file_path", picture.getPath()).putExtra("start_mode", "1"));
        draw(edit);
        shadowOf(edit).clickMenuItem(1); // 完了
        // Polls up to 50 rounds while the latest dialog, the progress dialog, is still showing.
        for (int i = 0; i < 50 && ShadowDialog.getLatestDialog().isShowing(); i++) {
            Thread.sleep(20);
            idle(20);
        }
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(container(edit) instanceof TrimmingFragment); // the user may pick another picture
    }

    private static Object container(ImageEditActivity a) {
        // The fragment in image_edit_container shows which editing stage is active.
        return a.getSupportFragmentManager().findFragmentById(R.id.image_edit_container);
    }

    /** Opens the picker the editor started, taps a cell and hands its result back. */
    private static void pick(ImageEditActivity edit, Class<? extends Activity> picker, int position) {
        // The intent must target the expected picker class, so a wrong button fails here rather
        // than at the grid click.
        Intent intent = next(edit);
        assertEquals(picker.getName(), intent.getComponent().getClassName());
        Activity list = open(intent);
        GridView grid = list.findViewById(R.id.gridView2);
        grid.performItemClick(grid.getChildAt(position), position, 0);
        shadowOf(edit).receiveResult(intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        idle(100);
        edit.onWindowFocusChanged(true); // the editor is in front again
    }

    private static void draw(Activity a) {
        View root = a.getWindow().getDecorView();
        // The bitmap matches the decor view's size; the drawn pixels themselves are thrown away.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    private static void drag(View v, float from, float to) {
        // All three events share one down time and come 50 ms apart, so they form a single gesture
        // along the diagonal.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, from, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, to, to, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, to, to, 0));
    }
}
