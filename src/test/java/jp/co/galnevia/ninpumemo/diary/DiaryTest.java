/*
 * Drives one diary entry through the app's screens: it is written from the top screen with an icon
 * and a camera photo, stored, found again through the month grid and the day view, edited, and
 * finally deleted. Each screen's outgoing intent is caught and the next activity is opened from
 * it. Results from the icon list, the camera and the image editor are fed back with receiveResult
 * in the order those screens would return them. Private helpers read the single diary row, read a
 * private field by reflection, and write small PNG files where a screen expects a file.
 */
package jp.co.galnevia.ninpumemo.diary;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import jp.co.galnevia.ninpumemo.AppTestSupport;
import jp.co.galnevia.ninpumemo.R;
import jp.co.galnevia.ninpumemo.calendar.CalendarActivity;
import jp.co.galnevia.ninpumemo.db.DiaryInfoDTO;
import jp.co.galnevia.ninpumemo.top.TopActivity;
import jp.co.galnevia.ninpumemo.util.FileUtil;

/** A diary entry written from the top screen, edited from the day view, deleted. */
public class DiaryTest extends AppTestSupport {

    @Test
    public void writeEditDelete() throws Exception {
        storeMother(20990101, 50.0);
        TopActivity top = open(TopActivity.class);
        top.findViewById(R.id.top_image_diary).performClick();
        Intent diaryIntent = next(top);
        // The date the top screen put on the intent is kept, so the stored diary_date and the day
        // view's heading can be checked against it on whatever day the test runs.
        Date today = (Date) diaryIntent.getSerializableExtra("diary_date");
        DiaryInputActivity diary = open(diaryIntent);
        ((EditText) diary.findViewById(R.id.diary_memo)).setText("first kick");

        diary.findViewById(R.id.diary_icon).performClick();
        Intent iconIntent = next(diary);
        IconListActivity icons = open(iconIntent);
        GridView grid = icons.findViewById(R.id.gridView2);
        // Position 3 is the fourth cell; the row check below expects icon_index 2 for it.
        grid.performItemClick(grid.getChildAt(3), 3, 0);
        // The icon list's own result code and intent are passed back, so the stored icon is
        // whatever the list chose.
        shadowOf(diary).receiveResult(iconIntent, shadowOf(icons).getResultCode(), shadowOf(icons).getResultIntent());

        // Both permissions are granted before the image tap, so the camera choice goes ahead
        // without a permission request.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        diary.findViewById(R.id.diary_image).performClick();
        shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0); // camera
        Intent camera = next(diary);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The test writes the photo file itself, in the pictures directory, under the last path
        // segment of the output Uri the diary screen asked for.
        File shot = new File(app().getExternalFilesDir(Environment.DIRECTORY_PICTURES), out.getLastPathSegment());
        png(shot);
        // The camera result carries no intent; the assertions below show that the diary screen
        // then opens the editor on the file at the output path, with start mode "1".
        shadowOf(diary).receiveResult(camera, Activity.RESULT_OK, null);
        Intent edit = next(diary);
        assertEquals(shot.getPath(), edit.getStringExtra("file_path"));
        assertEquals("1", edit.getStringExtra("start_mode"));
        // ImageEditActivity (ImageEditTest) answers with its composed file
        File edited = png(new File(FileUtil.getAppTmpDirectoryPath(app()), "__interim_edit_image.png"));
        // The editor answers with a file in the app's tmp directory; after saving, that file must
        // be gone (checked below).
        shadowOf(diary).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("file_path", edited.getPath()));
        assertNotNull(((ImageView) diary.findViewById(R.id.diary_image)).getDrawable());

        // Menu item 1 saves the entry and finishes the screen.
        shadowOf(diary).clickMenuItem(1); // 登録
        assertTrue(diary.isFinishing());
        String yyyyMMdd = new SimpleDateFormat("yyyyMMdd", Locale.US).format(today);
        // diaryRow fails when more than one row exists, so this also proves that saving made
        // exactly one entry.
        String[] row = diaryRow();
        assertEquals(yyyyMMdd, row[1]);
        assertEquals("2", row[2]); // 4th cell of the icon list: l_icon_02
        assertEquals("first kick", row[4]);
        // row[3] holds only a file name; the image lives under the diary directory.
        File stored = new File(FileUtil.getDiaryDirectoryPath(app()), row[3]);
        assertTrue(stored.exists());
        assertFalse(edited.exists());

        // month view, then the day view
        idle(600);
        top.findViewById(R.id.top_image_calendar).performClick();
        CalendarActivity calendar = open(next(top));
        ListView months = calendar.findViewById(R.id.listView);
        idle(100);
        Map<Integer, DiaryInfoDTO> drawn = field(months.getChildAt(0), "mDiaryInfoMap"); // this month's grid
        // The map is keyed by day of month: substring(6) of "yyyyMMdd" leaves the last two digits,
        // so a date ending in "07" gives key 7.
        assertEquals(2, drawn.get(Integer.parseInt(yyyyMMdd.substring(6))).getIconIndex().intValue());
        calendar.onDateSelected(today); // as the grid reports a tapped day
        idle(100);
        // This new-diary screen is only checked for the date it receives from the day view; it is
        // never saved.
        shadowOf(calendar).clickMenuItem(2); // new diary from the day view
        DiaryInputActivity fromDay = open(next(calendar));
        assertEquals(new SimpleDateFormat("yyyy年MM月dd日", Locale.US).format(today),
                ((TextView) fromDay.findViewById(R.id.diary_text_date)).getText().toString());
        TextView memo = calendar.findViewById(R.id.calendar_daily_view_diary_memo);
        assertEquals("first kick", memo.getText().toString());
        ((View) memo.getParent()).performClick(); // the day view's row opens the entry
        // The row's intent is kept and reused below for deletion, so both the edit and the delete
        // open the same entry.
        Intent fromRow = next(calendar);
        DiaryInputActivity again = open(fromRow);
        EditText memoEdit = again.findViewById(R.id.diary_memo);
        assertEquals("first kick", memoEdit.getText().toString());
        memoEdit.setText("second kick");
        // Saving the edit changes only the memo: the image name and the file stay the same, and
        // there is still one row.
        shadowOf(again).clickMenuItem(1);
        row = diaryRow();
        assertEquals("second kick", row[4]);
        assertEquals(stored.getName(), row[3]);
        assertTrue(stored.exists());

        DiaryInputActivity del = open(fromRow);
        del.findViewById(R.id.btn_delete).performClick();
        idle(100);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertNull(diaryRow());
        assertFalse(stored.exists());
        assertTrue(del.isFinishing());
    }

    /**
     * Returns id, date, icon, image name and memo as strings in that order, or null when the table
     * is empty.
     */
    private static String[] diaryRow() {
        try (Cursor c = db().rawQuery("SELECT id, diary_date, icon_index, image_name, diary_memo FROM diary", null)) {
            if (!c.moveToFirst()) {
                return null;
            }
            assertEquals(1, c.getCount());
            return new String[]{c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4)};
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(o);
    }

    private static File png(File f) throws Exception {
        // The parent directories are created first, so the write does not fail when the target
        // directory has not been made yet.
        f.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(f)) {
            // A blank 40 by 30 image is enough here, because the diary checks concern paths and
            // file presence, not pixels.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        return f;
    }
}
