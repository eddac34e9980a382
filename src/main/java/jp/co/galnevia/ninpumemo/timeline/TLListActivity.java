/*
 * Lists one baby's care comments for the day given by the intent, grouped under date headers and
 * ending with a spacer row. Each onResume reads the comments from the database again and rebuilds
 * the adapter. It keeps the first visible position, so returning from the editor shows the same
 * part of the list. Tapping a comment opens TLEditActivity with its id. The "+" menu opens
 * TLIconActivity with the baby id and the day as yyyyMMdd, and a delayed, animated home button
 * returns to TopActivity. The baby id and date are put into and read back from the instance state
 * under their own keys.
 */
package jp.co.galnevia.ninpumemo.timeline;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.legacy.widget.Space;

import java.util.Date;
import java.util.List;

import jp.co.galnevia.ninpumemo.R;
import jp.co.galnevia.ninpumemo.base.BaseActionBarActivity;
import jp.co.galnevia.ninpumemo.base.OnClickSafeListener;
import jp.co.galnevia.ninpumemo.db.CommentInfoDAO;
import jp.co.galnevia.ninpumemo.db.CommentInfoDTO;
import jp.co.galnevia.ninpumemo.db.DBOpenHelper;
import jp.co.galnevia.ninpumemo.top.TopActivity;
import jp.co.galnevia.ninpumemo.util.AnalyticsUtil;
import jp.co.galnevia.ninpumemo.util.ConvertUtil;
import jp.co.galnevia.ninpumemo.util.LogUtil;
import jp.co.galnevia.ninpumemo.util.ScreenUtil;
import jp.co.galnevia.ninpumemo.util.TrackUtil;

/**
 * タイムライン項目一覧画面です。
 */
public class TLListActivity extends BaseActionBarActivity {

    /**
     * メニュー押下識別
     */
    public static final int MENU_ADD = Menu.FIRST;

    /**
     * ログ用のタグ名です。
     */
    private static final String TAG = "TLListActivity";

    /**
     * 赤ちゃんID のKEY
     */
    public static final String INTENT_KEY_BABY_ID = "baby_id";

    /**
     * The caller stores a Date under this key as a Serializable. onResume formats it as yyyyMMdd
     * for the query.
     */
    public static final String INTENT_KEY_TARGET_DATE = "target_date";

    /**
     * 赤ちゃんID のKEY
     */
    private static final String BUNDLE_KEY_BABY_ID = "baby_id";

    /**
     * This key saves and restores mTargetDate across activity recreation.
     */
    private static final String BUNDLE_KEY_TARGET_DATE = "target_date";

    /**
     * 赤ちゃんID
     */
    private Integer mBabyId;

    /**
     * 対象日
     */
    private Date mTargetDate;

    /**
     * リストビューアイテムタイプ
     */
    private enum LIST_VIEW_ITEM_TYPE {
        HEADER,
        FOOTER,
        ITEM
    }

    /**
     * One adapter row. ITEM and HEADER rows both carry the comment they belong to, a header using
     * its comment's date as its label. The FOOTER row carries null.
     */
    private class ListViewItem {
        private CommentInfoDTO commentInfo;
        private LIST_VIEW_ITEM_TYPE type;

        private ListViewItem(CommentInfoDTO info) {
            this(info, LIST_VIEW_ITEM_TYPE.ITEM);
        }

        private ListViewItem(CommentInfoDTO info, LIST_VIEW_ITEM_TYPE type) {
            commentInfo = info;
            this.type = type;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timeline_list);
        setSupportActionBar((Toolbar) findViewById(R.id.timeline_list_toolbar));
        setTitle("お世話きろく");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        if (intent != null) {
            // The baby id falls back to -1 when the extra is missing.
            mBabyId = intent.getIntExtra(INTENT_KEY_BABY_ID, -1);
            mTargetDate = (Date) intent.getSerializableExtra(INTENT_KEY_TARGET_DATE);
        }

        final ListView mainListView = (ListView) findViewById(R.id.timeline_list_list_view);
        mainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the adapter always holds ListViewItem objects
                final ListView listView = (ListView) parent;
                // Header and footer rows are ignored, so only ITEM rows, which always hold a
                // comment, reach the commentInfo access below.
                final ListViewItem item = (ListViewItem) listView.getItemAtPosition(position);

                // only ITEM rows are clickable,
                // so skip the action for the others.
                if (item.type != LIST_VIEW_ITEM_TYPE.ITEM) {
                    return;
                }

                Intent i = new Intent(getApplicationContext(), TLEditActivity.class);
                // Only the comment id is passed. New entries made through TLIconActivity instead
                // pass the baby id, the date, the icon id and a default comment.
                i.putExtra("commentId", item.commentInfo.getCommentId());
                startActivity(i);
            }
        });

        //Home ボタン
        final ImageView buttonHome = (ImageView) findViewById(R.id.btn_home);
        //Home ボタンを表示したのちにアニメーション
        ObjectAnimator objAnimatorIn = ObjectAnimator.ofPropertyValuesHolder(buttonHome,
                PropertyValuesHolder.ofFloat("translationX", -(ScreenUtil.dip2px(getApplicationContext(), 80)), 0.0f),
                PropertyValuesHolder.ofFloat("alpha", 0.0f, 1.0f));
        // The button slides in from 80 dp to the left while fading from transparent to opaque. It
        // waits 2000 ms and then moves for 500 ms, slowing toward the end.
        objAnimatorIn.setDuration(500);
        objAnimatorIn.setStartDelay(2000);
        objAnimatorIn.setInterpolator(new DecelerateInterpolator());
        objAnimatorIn.start();

        buttonHome.setOnClickListener(new OnClickSafeListener() {
            @Override
            public void fireOnClick(View v) {
                super.fireOnClick(v);
                //TOP画面へ遷移する
                Intent intent = new Intent(getApplicationContext(), TopActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP makes an existing TopActivity in the task come forward,
                // with the activities above it removed.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onResume() {
        // The list is rebuilt on every resume, so comments added or changed in the screens opened
        // from here show up after returning.
        super.onResume();

        // コメント情報のDTOリスト
        List<CommentInfoDTO> commentInfoList = null;
        // DBのオープンヘルパーを取得します。
        final DBOpenHelper dbOpenHelper = DBOpenHelper.getInstance(this);

        try {
            // DBよりコメント情報を取得します。
            SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
            final CommentInfoDAO dao = new CommentInfoDAO();
            // The same yyyyMMdd format is sent to TLIconActivity from the menu, so the query and
            // new entries use the same day format.
            final String targetDate = DateFormat.format("yyyyMMdd", mTargetDate).toString();
            commentInfoList = dao.getCommentInfoFromBabyIdAndDate(db, mBabyId, targetDate);

            // The old adapter is still attached at this point, so the first visible position read
            // next is the one the user last saw.
            final ListView listView = (ListView) findViewById(R.id.timeline_list_list_view);
            //先頭に表示中の項目位置を記憶する。
            int position = listView.getFirstVisiblePosition();

            // ListViewにアダプタを設定します。
            final IntentItemArrayAdapter itemAdapter = new IntentItemArrayAdapter(this,
                    R.layout.parts_timeline_comment_items);

            // With no comments, the list holds only the footer spacer.
            if (commentInfoList != null && commentInfoList.size() > 0) {

                // 対象データ件数
                final int size = commentInfoList.size();

                // old holds the first eight characters (the day part) of the previous comment's
                // date string.
                String old = null;
                for (int i = 0; i < size; i++) {

                    // コメントinfoを取得
                    final CommentInfoDTO commentInfo = commentInfoList.get(i);

                    // ヘッダの表示
                    if (i == 0) {
                        itemAdapter.add(new ListViewItem(commentInfo, LIST_VIEW_ITEM_TYPE.HEADER));
                    } else {
                        // 前のデータと日付が異なる場合
                        if (!old.equals(commentInfo.getCommentDate().toString().substring(0, 8))) {
                            // A header goes in whenever the day part changes. For example,
                            // comments whose day parts read A, A, B become the rows header, item,
                            // item, header, item.
                            itemAdapter.add(new ListViewItem(commentInfo, LIST_VIEW_ITEM_TYPE.HEADER));
                        }
                    }

                    itemAdapter.add(new ListViewItem(commentInfo));
                    old = commentInfo.getCommentDate().toString().substring(0, 8);
                }
            }

            // The footer is always the last row, even when the list is empty.
            itemAdapter.add(new ListViewItem(null, LIST_VIEW_ITEM_TYPE.FOOTER));
            listView.setAdapter(itemAdapter);
            // A fresh adapter was just set, so this restores the position saved above. Any
            // exception in this block is only logged, and the analytics call below still runs.
            listView.setScrollingCacheEnabled(false);
            //編集等で戻ってきた場合でも項目の位置はリフレッシュ前に戻る。
            listView.setSelectionFromTop(position, 0);

        } catch (Exception e) {
            // ログ出力
            LogUtil.e(TAG, "#refreshListView", e);
        } finally {
            // DBクローズ
            dbOpenHelper.close();
        }

        // 画面表示ログ送信
        AnalyticsUtil.getInstance(this).logScreen(
                this,
                TrackUtil.PV_SCREEN.TIMELINE_DAILY.toString(),
                getClass().getName());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // メニュー設定
        MenuItem itemAdd = menu.add(Menu.NONE, MENU_ADD, Menu.NONE,
                "＋");
                // The "+" item is always shown in the toolbar, using the plus icon.
                itemAdd.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                itemAdd.setIcon(R.drawable.icon_plus);
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                //画面を終了する
                finishToActivity();
                return true;
            // MENU_ADD starts the icon picker for the same baby and day. This screen stays open
            // underneath, and its onResume reloads the list on return.
            case MENU_ADD: {
                Intent intent = new Intent(getApplicationContext(), TLIconActivity.class);
                intent.putExtra("babyId", mBabyId);
                intent.putExtra("commentDate", DateFormat.format("yyyyMMdd", mTargetDate));
                startActivity(intent);
                return true;
            }
            default:
                break;
        }
        // Ids not handled here return false without going to the superclass.
        return false;
    }

    /**
     * 内部的に利用する、{@link ListViewItem}用のArrayAdapterです。
     */
    private class IntentItemArrayAdapter extends ArrayAdapter<ListViewItem> {

        /** レイアウトID */
        private int mResourceId;

        /**
         * コンストラクタ
         *
         * @param context    コンテキスト
         * @param resourceId リソースID
         */
        public IntentItemArrayAdapter(Context context, int resourceId) {
            super(context, resourceId);
            mResourceId = resourceId;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ListViewItem item = getItem(position);
            final CommentInfoDTO dto = item.commentInfo;
            View view = convertView;
            if (view == null) {
                LayoutInflater inflater;
                inflater = (LayoutInflater) getContext().getSystemService(LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(mResourceId, null);
            }

            final ViewGroup itemView = (ViewGroup) view.findViewById(R.id.result_list_layout);
            final ViewGroup headerView = (ViewGroup) view.findViewById(R.id.result_list_header_layout);
            final Space spacer = (Space) view.findViewById(R.id.spacer);

            // Recycled views may have shown a different row type before. Each branch therefore
            // sets the visibility of all three sections.
            if (item.type == LIST_VIEW_ITEM_TYPE.HEADER) {
                itemView.setVisibility(View.GONE);
                headerView.setVisibility(View.VISIBLE);
                spacer.setVisibility(View.GONE);

                final TextView headerDate = (TextView) headerView.findViewById(R.id.timeline_header_date);
                // The first eight characters of the comment date are converted to a number and
                // then to a Date, and shown as yyyy/MM/dd.
                String date = dto.getCommentDate().toString().substring(0, 8);
                String formatted = DateFormat.format("yyyy/MM/dd", ConvertUtil.toDate(ConvertUtil.toInt(date))).toString();
                headerDate.setText(formatted);

                return view;

            } else if (item.type == LIST_VIEW_ITEM_TYPE.ITEM) {
                itemView.setVisibility(View.VISIBLE);
                headerView.setVisibility(View.GONE);
                spacer.setVisibility(View.GONE);

                // アイコンのセット
                final ImageView iconImageView = (ImageView) view.findViewById(R.id.comment_icon);
                // Icon numbers are zero-padded the same way as in TLIconActivity, but look up the
                // tlicon_ drawables. For example, icon 3 uses tlicon_03.
                String iconIndexStr = dto.getIconIndex() < 10 ? "0" + dto.getIconIndex() : String.valueOf(dto.getIconIndex());
                int iconId = getResources().getIdentifier("tlicon_" + iconIndexStr, "drawable", getPackageName());
                // When no drawable has that name, tlicon_00 is used instead.
                if (iconId == 0) {
                    iconImageView.setBackgroundResource(getResources().getIdentifier("tlicon_00", "drawable", getPackageName()));
                } else {
                    iconImageView.setBackgroundResource(iconId);
                }

                // コメントの本文をセット
                final TextView commBody = (TextView) view.findViewById(R.id.comment_body);
                commBody.setText(dto.getComment());

                // 入力時刻の表示
                final TextView commDatetime = (TextView) view.findViewById(R.id.comment_datetime);

                String dateString = dto.getCommentDate().toString();

                String time = getString(R.string.timeline_comment_date);
                // Hour and minute come from characters 8–9 and 10–11 of the date string, so it
                // must be at least 12 long. For example, "0930" in those positions gives hour "09"
                // and minute "30" in the resource text.
                time = time.replace("$COND_HOUR$", dateString.substring(8, 10)).replace("$COND_MINUTE$", dateString.substring(10, 12));

                commDatetime.setText(time);

            } else if (item.type == LIST_VIEW_ITEM_TYPE.FOOTER) {

                itemView.setVisibility(View.GONE);
                headerView.setVisibility(View.GONE);
                spacer.setVisibility(View.VISIBLE);

            }

            return view;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // mBabyId is unboxed here, and it holds -1 when the intent had no id.
        outState.putInt(BUNDLE_KEY_BABY_ID, mBabyId);
        outState.putSerializable(BUNDLE_KEY_TARGET_DATE, mTargetDate);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The values saved in onSaveInstanceState are read back here. getInt gives 0 if the key is
        // absent.
        mBabyId = savedInstanceState.getInt(BUNDLE_KEY_BABY_ID);
        mTargetDate = (Date) savedInstanceState.getSerializable(BUNDLE_KEY_TARGET_DATE);
    }
}
