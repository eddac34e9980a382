/*
 * Shows a grid of care-record icons for one baby and one day, and opens the comment editor for the
 * icon the user taps. On each start it checks the incoming date and baby id, reads the icon master
 * list from the database, and lays out the icons four to a row. Each icon's slot comes from its
 * display order, and its drawable comes from its id. Tapping an icon sends the baby id, the date,
 * the icon id and the icon's default comment to TLEditActivity, then calls finishToActivity.
 */
package jp.co.galnevia.ninpumemo.timeline;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.util.List;

import jp.co.galnevia.ninpumemo.R;
import jp.co.galnevia.ninpumemo.base.BaseActionBarActivity;
import jp.co.galnevia.ninpumemo.db.DBOpenHelper;
import jp.co.galnevia.ninpumemo.db.MstTLIconDAO;
import jp.co.galnevia.ninpumemo.db.MstTLIconDTO;
import jp.co.galnevia.ninpumemo.util.LogUtil;

/**
 * お世話アイコン選択画面です。
 */
public class TLIconActivity extends BaseActionBarActivity {

    /**
     * ログ用のタグ名です。
     */
    private static final String TAG = "TLIconActivity";

    /**
     * １行あたりに並べるアイコン数です。
     */
    private static final int NUM_OF_ICON_IN_LINE = 4;

    /**
     * 対象日付
     */
    private String _CommentDate = null;

    /**
     * 赤ちゃんID
     */
    private Integer mBabyId;

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timeline_icon);
        setSupportActionBar((Toolbar) findViewById(R.id.timeline_icon_toolbar));
        setTitle("お世話アイコン選択");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initComponent();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow enabled in onCreate arrives as android.R.id.home; any other id goes to the
        // superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                //画面を終了する
                finishToActivity();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 画面コンポーネントの設定を行います。
     */
    private void initComponent() {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Intent情報を取得します
        final Intent intent = getIntent();

        // コメント日付が指定されていない場合
        if (!intent.getExtras().containsKey("commentDate")) {
            // 画面を終了する
            finishToActivity();
            return;
        } else {
            // コメント日付を保持します
            _CommentDate = intent.getExtras().getString("commentDate");
            // A missing babyId extra comes back as -1, which the next check treats the same as a
            // missing value.
            mBabyId = intent.getIntExtra("babyId", -1);
            // Only an eight-character date passes, such as the yyyyMMdd text TLListActivity sends.
            // Null and empty are tested before length() is called.
            if (_CommentDate == null || "".equals(_CommentDate) || 8 != _CommentDate.length() || mBabyId == -1) {
                // 画面を終了する
                finishToActivity();
                return;
            }
        }

        // タイムラインアイコンのDTOリスト
        List<MstTLIconDTO> mstIconList = null;
        // DBのオープンヘルパーを取得します。
        final DBOpenHelper dbOpenHelper = DBOpenHelper.getInstance(this);
        // The helper is closed in finally whether or not the query succeeds. An exception is only
        // logged, which leaves mstIconList null, so the empty check below ends the screen.
        try {
            // DBよりお世話アイコンを取得します
            SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
            final MstTLIconDAO dao = new MstTLIconDAO();
            mstIconList = dao.getMstIconList(db);

        } catch (Exception e) {
            // ログ出力
            LogUtil.e(TAG, "#onStart", e);
        } finally {
            // DBクローズ
            dbOpenHelper.close();
        }

        // 処理対象データが、１件も存在しない場合
        if (mstIconList == null || mstIconList.size() <= 0) {
            // 画面を終了する
            finishToActivity();
            return;
        }

        // レイアウト
        LinearLayout layout = (LinearLayout) findViewById(R.id.timeline_icon_layout_icon);
        // onStart runs again when the screen comes back, so the rows of the last run are removed first.
        layout.removeAllViews();
        // 対象データ件数
        int size = mstIconList.size();

        //１列分のアイコンを表示するためのレイアウト
        LinearLayout parentLine = null;

        for (int i = 0; i < size; i++) {
            // マスタ情報を取得
            final MstTLIconDTO mstIcon = mstIconList.get(i);
            final int iconIndex = mstIcon.getId();
            // Ids below 10 are zero-padded to two digits. For example, id 7 becomes "07" and looks
            // up drawable btn_tlicon_07, while id 12 stays "12".
            String iconIndexStr =
                    iconIndex < 10 ? "0" + String.valueOf(iconIndex) : String.valueOf(iconIndex);

            // アイコンボタン・テキストビュー・ボタンのドロワブルリソースID
            int tlIconResId;
            ImageButton tlIconBtn = null;
            TextView tlIconText = null;

            //リソースIDを取得
            tlIconResId = getResources().getIdentifier("btn_tlicon_" + iconIndexStr, "drawable", this.getPackageName());

            // リソースIDが取得できない場合
            if (tlIconResId == 0) {
                // getIdentifier returns 0 when no drawable has that name, so such a master row is
                // dropped without filling a slot.
                continue;
            }

            //何列目のアイコンか計算
            int layoutCount = mstIcon.getDispOrder() % NUM_OF_ICON_IN_LINE;

            // The slot is the display order modulo 4. Orders 1, 2, 3 and 4 give remainders 1, 2, 3
            // and 0, so they fill slots 01, 02, 03 and 04, and order 5 starts the next row. Slots
            // 2 to 4 are looked up in parentLine, so the orders must arrive so that each row's
            // remainder-1 item comes first.
            switch (layoutCount) {
                // Remainder 0 is the fourth and last slot of the row that was inflated for
                // remainder 1.
                case 0:
                    tlIconBtn = (ImageButton) parentLine.findViewById(R.id.btn_tlicon04);
                    tlIconText = (TextView) parentLine.findViewById(R.id.btn_text_04);
                    break;
                case 1:
                    //1列分のアイコンを表示するためのレイアウトを作成
                    LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                    // The row is inflated with no parent, so it is not on screen until the addView
                    // below attaches it.
                    View innerView = inflater.inflate(R.layout.timeline_icon_inner_view, null);
                    parentLine = (LinearLayout) innerView.findViewById(R.id.layout_icon_line);
                    tlIconBtn = (ImageButton) parentLine.findViewById(R.id.btn_tlicon01);
                    tlIconText = (TextView) parentLine.findViewById(R.id.btn_text_01);
                    break;
                case 2:
                    tlIconBtn = (ImageButton) parentLine.findViewById(R.id.btn_tlicon02);
                    tlIconText = (TextView) parentLine.findViewById(R.id.btn_text_02);
                    break;
                case 3:
                    tlIconBtn = (ImageButton) parentLine.findViewById(R.id.btn_tlicon03);
                    tlIconText = (TextView) parentLine.findViewById(R.id.btn_text_03);
                    break;
            }

            //bindできたら表示
            tlIconBtn.setVisibility(View.VISIBLE);
            tlIconText.setVisibility(View.VISIBLE);
            //アイコンのイメージを設定
            tlIconBtn.setImageResource(tlIconResId);
            //表記名を設定
            tlIconText.setText(mstIcon.getIconName());
            //ボタン押下時の挙動
            tlIconBtn.setOnClickListener(new View.OnClickListener() {
                // iconIndex and mstIcon are final locals of this iteration, so each button's
                // listener sends its own icon's values.
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), TLEditActivity.class);
                    intent.putExtra("babyId", mBabyId);
                    intent.putExtra("commentDate", _CommentDate);
                    intent.putExtra("iconIndex", iconIndex);
                    //デフォルトコメントの設定
                    intent.putExtra("iconDefaultComment", mstIcon.getDefaultComment());
                    startActivity(intent);
                    // finishToActivity is the same call this class uses everywhere else to close
                    // the screen.
                    finishToActivity();
                }
            });

            // 最後のデータ、もしくは、末尾列データの場合(4列目など)
            if (i == (size - 1) || layoutCount == 0) {
                // A row is attached once its fourth slot is filled or the last item is reached.
                // parentLine is then cleared so that the next item must open a new row. For
                // example, six icons with orders 1 to 6 give one full row and a second row with
                // two icons.
                layout.addView(parentLine);
                parentLine = null;
            }
        }
    }
}
