/*
 * Care-record screen for one child. onCreate loads the icon master and the child list, picks the
 * child last chosen on this screen or else the first one, and fills each page of the flipper with
 * an icon fragment that gets its icons back through getDTOListForPage. Tapping an icon opens
 * TLEditActivity for a new record; tapping a row of the recent list opens it for that record's
 * comment id. mBabyId is the shared state: onSelectBaby changes it, saves it in preferences and
 * reloads the list. onResume also reloads the list, so changes made in the edit screen show on
 * return.
 */
package jp.co.galnevia.ninpumemo.timeline;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.legacy.widget.Space;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.co.galnevia.ninpumemo.R;
import jp.co.galnevia.ninpumemo.base.BaseActionBarActivity;
import jp.co.galnevia.ninpumemo.base.OnClickSafeListener;
import jp.co.galnevia.ninpumemo.db.BabyDAO;
import jp.co.galnevia.ninpumemo.db.BabyDTO;
import jp.co.galnevia.ninpumemo.db.CommentInfoDAO;
import jp.co.galnevia.ninpumemo.db.CommentInfoDTO;
import jp.co.galnevia.ninpumemo.db.DBOpenHelper;
import jp.co.galnevia.ninpumemo.db.MstTLIconDAO;
import jp.co.galnevia.ninpumemo.db.MstTLIconDTO;
import jp.co.galnevia.ninpumemo.dialog.BabyPickerDialogFragment;
import jp.co.galnevia.ninpumemo.util.AnalyticsUtil;
import jp.co.galnevia.ninpumemo.util.LogUtil;
import jp.co.galnevia.ninpumemo.util.PreferenceUtil;
import jp.co.galnevia.ninpumemo.util.TrackUtil;

/**
 * お世話きろく画面.
 * お世話アイコンをページ毎(6個)に表示し、タップで記録の入力画面を開く。直近48時間の記録を一覧表示する。
 */
public class BabyTimelineActivity extends BaseActionBarActivity
        implements BabyTimelineIconFragment.OnFetchBabyTimelineIconListener,
        BabyPickerDialogFragment.OnSelectBabyListener {

    private static final String TAG = "BabyTimelineActivity";

    /** １画面に表示するアイコン数 */
    private static final int NUM_OF_ICON_IN_PAGE = 6;

    /** 選択中の子供ID */
    private int mBabyId;

    /** お世話アイコンマスタ */
    private List<MstTLIconDTO> mIconList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baby_timeline);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        setTitle("お世話きろく");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Icons and children are read during a single use of the helper; if either read throws,
        // the helper is still closed before the exception leaves onCreate.
        List<BabyDTO> babyList;
        DBOpenHelper dbOpenHelper = DBOpenHelper.getInstance(this);
        try {
            SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
            mIconList = new MstTLIconDAO().getMstIconList(db);
            babyList = new BabyDAO().getBabyList(db);
        } finally {
            dbOpenHelper.close();
        }

        // 前回選択した子供、いなければ先頭の子供
        int lastBabyId = PreferenceUtil.getInstance(getApplicationContext()).getLastSelectedChildIdTimeline();
        // Starts from the first child and moves to the one whose id matches the saved id. With ids
        // [3, 5], a saved 5 selects 5; a saved 9 that no longer exists falls back to 3.
        BabyDTO selected = babyList.isEmpty() ? null : babyList.get(0);
        for (BabyDTO baby : babyList) {
            if (baby.getId() == lastBabyId) {
                selected = baby;
            }
        }
        // With no children stored there is nothing to show, so the screen leaves before any view
        // or the child id is set up.
        if (selected == null) {
            finishToActivity();
            return;
        }
        mBabyId = selected.getId();
        Button btnBaby = (Button) findViewById(R.id.btn_baby);
        btnBaby.setText(selected.getName());
        btnBaby.setOnClickListener(new OnClickSafeListener() {
            @Override
            public void fireOnClick(View v) {
                super.fireOnClick(v);
                // The dialog gets the current id; the chosen child comes back through
                // onSelectBaby.
                BabyPickerDialogFragment.newInstance(mBabyId).show(getSupportFragmentManager(), "babyPicker");
            }
        });

        // ページ毎のアイコン
        final TLIconViewFlipper flipper = (TLIconViewFlipper) findViewById(R.id.timeline_flipper);
        // Of the four slides, the first two move a page in from the left and out to the right, and
        // the last two move it in from the right and out to the left, each by the parent's full
        // width.
        flipper.initComponent(new GestureDetector(this, flipper),
                slide(-1.0f, 0.0f), slide(0.0f, 1.0f), slide(1.0f, 0.0f), slide(0.0f, -1.0f));
        // Fragments are added only on first creation; after recreation the fragment manager
        // restores them, and adding them again would put a second fragment in each page.
        if (savedInstanceState == null) {
            // Page numbers are 1-based and there is one per flipper child, so the layout's child
            // count sets how many pages of icons exist; each fragment goes into the child with the
            // same position.
            for (int page = 1; page <= flipper.getChildCount(); page++) {
                getSupportFragmentManager().beginTransaction()
                        .add(flipper.getChildAt(page - 1).getId(), BabyTimelineIconFragment.newInstance(page))
                        .commit();
            }
        }

        ListView listView = (ListView) findViewById(R.id.timeline_recent_list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The rows are the CommentInfoDTO objects given to CommentAdapter; only the
                // comment id is passed, so the edit screen loads the record itself.
                CommentInfoDTO dto = (CommentInfoDTO) parent.getItemAtPosition(position);
                Intent intent = new Intent(getApplicationContext(), TLEditActivity.class);
                intent.putExtra("commentId", dto.getCommentId());
                startActivity(intent);
            }
        });
    }

    /**
     * RELATIVE_TO_PARENT makes 1.0 one full parent width; the Y offsets stay 0, so pages move only
     * sideways, over 300 ms.
     */
    private static Animation slide(float fromX, float toX) {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, fromX,
                Animation.RELATIVE_TO_PARENT, toX, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        animation.setDuration(300);
        return animation;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate has set mBabyId and again on every return to the screen, which keeps
        // the list current after edits.
        showRecentComments();
        AnalyticsUtil.getInstance(this).logScreen(this, TrackUtil.PV_SCREEN.TIMELINE.toString(), getClass().getName());
    }

    /**
     * 直近48時間の記録を表示する.
     */
    private void showRecentComments() {
        // Starts empty, so a failed read is only logged and the list is cleared rather than
        // keeping the previous child's rows.
        List<CommentInfoDTO> commentList = new ArrayList<>();
        DBOpenHelper dbOpenHelper = DBOpenHelper.getInstance(this);
        try {
            SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
            commentList = new CommentInfoDAO().getCommentInfoLast48Hour(db, mBabyId);
        } catch (Exception e) {
            LogUtil.e(TAG, "#showRecentComments", e);
        } finally {
            dbOpenHelper.close();
        }
        ListView listView = (ListView) findViewById(R.id.timeline_recent_list);
        // A new adapter each time replaces all rows, including after a child switch.
        listView.setAdapter(new CommentAdapter(this, commentList));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finishToActivity();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Page p takes icons whose display order is above 6(p-1) and at most 6p: page 1 gets orders 1
     * to 6 and page 2 gets 7 to 12. An order of 0 or below falls on no page, and icons keep the
     * master list's order.
     */
    @Override
    public List<MstTLIconDTO> getDTOListForPage(int page) {
        List<MstTLIconDTO> list = new ArrayList<>();
        for (MstTLIconDTO dto : mIconList) {
            if (dto.getDispOrder() > NUM_OF_ICON_IN_PAGE * (page - 1) && dto.getDispOrder() <= NUM_OF_ICON_IN_PAGE * page) {
                list.add(dto);
            }
        }
        return list;
    }

    @Override
    public void onClickTLIcon(int iconIndex) {
        // Finds the icon whose id equals the tapped index; an index with no match opens nothing.
        for (MstTLIconDTO dto : mIconList) {
            if (dto.getId() == iconIndex) {
                Intent intent = new Intent(getApplicationContext(), TLEditActivity.class);
                intent.putExtra("babyId", mBabyId);
                // The new record is dated today as yyyyMMdd in the device's time zone.
                intent.putExtra("commentDate", DateFormat.format("yyyyMMdd", new Date()).toString());
                intent.putExtra("iconIndex", iconIndex);
                intent.putExtra("iconDefaultComment", dto.getDefaultComment());
                startActivity(intent);
                return;
            }
        }
    }

    @Override
    public void onSelectBaby(int babyId, String babyName) {
        // Saving the id makes the next opening of this screen start with this child; the name
        // comes from the dialog, so the database is not read again.
        mBabyId = babyId;
        PreferenceUtil.getInstance(getApplicationContext()).setLastSelectedChildIdTimeline(babyId);
        ((Button) findViewById(R.id.btn_baby)).setText(babyName);
        showRecentComments();
    }

    /**
     * 直近の記録一覧のアダプタ.
     */
    private class CommentAdapter extends ArrayAdapter<CommentInfoDTO> {

        CommentAdapter(Context context, List<CommentInfoDTO> list) {
            // The layout given to the superclass is not used for inflation, because getView
            // inflates rows itself.
            super(context, R.layout.parts_timeline_comment_items, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row when there is one; the header and spacer are hidden on every
            // call, so a reused row never shows them.
            View view = convertView != null ? convertView
                    : LayoutInflater.from(getContext()).inflate(R.layout.parts_timeline_comment_items, parent, false);
            CommentInfoDTO dto = getItem(position);
            view.findViewById(R.id.result_list_header_layout).setVisibility(View.GONE);
            ((Space) view.findViewById(R.id.spacer)).setVisibility(View.GONE);

            // Pads the index to two digits to build the drawable name: 7 becomes tlicon_07 and 12
            // becomes tlicon_12.
            String iconIndexStr = dto.getIconIndex() < 10 ? "0" + dto.getIconIndex() : String.valueOf(dto.getIconIndex());
            int iconId = getResources().getIdentifier("tlicon_" + iconIndexStr, "drawable", getPackageName());
            // getIdentifier returns 0 when no drawable has the name, and tlicon_00 is then shown
            // instead.
            if (iconId == 0) {
                iconId = getResources().getIdentifier("tlicon_00", "drawable", getPackageName());
            }
            ((ImageView) view.findViewById(R.id.comment_icon)).setBackgroundResource(iconId);
            ((TextView) view.findViewById(R.id.comment_body)).setText(dto.getComment());

            // yyyyMMddHHmmss
            String dateString = dto.getCommentDate().toString();
            // The stored date is read as yyyyMMddHHmmss: 20240115093000 gives hour "09" and minute
            // "30" for the template's placeholders, and the line shows "01/15 " followed by that
            // time. A value shorter than 12 digits would make substring throw.
            String time = getString(R.string.timeline_comment_date)
                    .replace("$COND_HOUR$", dateString.substring(8, 10))
                    .replace("$COND_MINUTE$", dateString.substring(10, 12));
            ((TextView) view.findViewById(R.id.comment_datetime))
                    .setText(dateString.substring(4, 6) + "/" + dateString.substring(6, 8) + " " + time);
            return view;
        }
    }
}
