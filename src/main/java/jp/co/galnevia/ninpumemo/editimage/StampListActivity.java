/*
 * Shows a grid of 57 stamp buttons and, when one is tapped, returns the matching full stamp
 * drawable id to the caller as a result. StampListAdapter fills the grid from iconIds, and the
 * click listener uses the same position to index imageIds. The two arrays are therefore a parallel
 * table whose order and length must match. The chosen id is put under the extra "stamp" with
 * RESULT_OK before finishToActivity is called, while the toolbar's up arrow finishes without
 * setting a result here.
 */
package jp.co.galnevia.ninpumemo.editimage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import java.util.List;

import jp.co.galnevia.ninpumemo.R;
import jp.co.galnevia.ninpumemo.base.BaseActionBarActivity;
import jp.co.galnevia.ninpumemo.util.AnalyticsUtil;
import jp.co.galnevia.ninpumemo.util.TrackUtil;

/**
 * スタンプ一覧画面.
 */
public class StampListActivity extends BaseActionBarActivity {

    /**
     * 一覧表示用のボタン画像.
     */
    public int[] iconIds = {
            R.drawable.btn_stmp_001, R.drawable.btn_stmp_002,
            R.drawable.btn_stmp_003, R.drawable.btn_stmp_004,
            R.drawable.btn_stmp_005, R.drawable.btn_stmp_006,
            R.drawable.btn_stmp_007, R.drawable.btn_stmp_008,
            R.drawable.btn_stmp_009, R.drawable.btn_stmp_010,
            R.drawable.btn_stmp_011, R.drawable.btn_stmp_012,
            R.drawable.btn_stmp_013, R.drawable.btn_stmp_014,
            R.drawable.btn_stmp_015, R.drawable.btn_stmp_016,
            R.drawable.btn_stmp_017, R.drawable.btn_stmp_018,
            R.drawable.btn_stmp_019, R.drawable.btn_stmp_020,
            R.drawable.btn_stmp_021, R.drawable.btn_stmp_022,
            R.drawable.btn_stmp_023, R.drawable.btn_stmp_024,
            R.drawable.btn_stmp_025, R.drawable.btn_stmp_026,
            R.drawable.btn_stmp_027, R.drawable.btn_stmp_028,
            R.drawable.btn_stmp_029, R.drawable.btn_stmp_030,
            R.drawable.btn_stmp_031, R.drawable.btn_stmp_032,
            R.drawable.btn_stmp_033, R.drawable.btn_stmp_034,
            R.drawable.btn_stmp_035, R.drawable.btn_stmp_036,
            R.drawable.btn_stmp_037, R.drawable.btn_stmp_038,
            R.drawable.btn_stmp_039, R.drawable.btn_stmp_040,
            R.drawable.btn_stmp_041, R.drawable.btn_stmp_042,
            R.drawable.btn_stmp_043, R.drawable.btn_stmp_044,
            R.drawable.btn_stmp_045, R.drawable.btn_stmp_046,
            R.drawable.btn_stmp_047, R.drawable.btn_stmp_048,
            R.drawable.btn_stmp_049, R.drawable.btn_stmp_050,
            R.drawable.btn_stmp_051, R.drawable.btn_stmp_052,
            R.drawable.btn_stmp_053, R.drawable.btn_stmp_054,
            R.drawable.btn_stmp_055, R.drawable.btn_stmp_056,
            R.drawable.btn_stmp_057
    };

    /**
     * 選択時に返すスタンプ画像.
     */
    public int[] imageIds = {
            R.drawable.stmp_001, R.drawable.stmp_002, R.drawable.stmp_003, R.drawable.stmp_004, R.drawable.stmp_005,
            R.drawable.stmp_006, R.drawable.stmp_007, R.drawable.stmp_008, R.drawable.stmp_009, R.drawable.stmp_010,
            R.drawable.stmp_011, R.drawable.stmp_012, R.drawable.stmp_013, R.drawable.stmp_014, R.drawable.stmp_015,
            R.drawable.stmp_016, R.drawable.stmp_017, R.drawable.stmp_018, R.drawable.stmp_019, R.drawable.stmp_020,
            R.drawable.stmp_021, R.drawable.stmp_022, R.drawable.stmp_023, R.drawable.stmp_024, R.drawable.stmp_025,
            R.drawable.stmp_026, R.drawable.stmp_027, R.drawable.stmp_028, R.drawable.stmp_029, R.drawable.stmp_030,
            R.drawable.stmp_031, R.drawable.stmp_032, R.drawable.stmp_033, R.drawable.stmp_034, R.drawable.stmp_035,
            R.drawable.stmp_036, R.drawable.stmp_037, R.drawable.stmp_038, R.drawable.stmp_039, R.drawable.stmp_040,
            R.drawable.stmp_041, R.drawable.stmp_042, R.drawable.stmp_043, R.drawable.stmp_044, R.drawable.stmp_045,
            R.drawable.stmp_046, R.drawable.stmp_047, R.drawable.stmp_048, R.drawable.stmp_049, R.drawable.stmp_050,
            R.drawable.stmp_051, R.drawable.stmp_052, R.drawable.stmp_053, R.drawable.stmp_054, R.drawable.stmp_055,
            R.drawable.stmp_056, R.drawable.stmp_057
    };

    /**
     * スタンプリストアダプター.
     */
    class StampListAdapter extends BaseAdapter {

        /**
         * Takes the inflater from the given context; onCreate passes the application context, so
         * cells are inflated against that context rather than the activity.
         */
        public StampListAdapter(Context context) {
            mLayoutInflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // The grid's size comes from iconIds alone, and a click at any position below this
            // count reads imageIds at the same index, so an icon without a matching image would
            // throw ArrayIndexOutOfBoundsException.
            return iconIds.length;
        }

        @Override
        public Object getItem(int position) {
            // Returns the boxed drawable id of the button image, so position 0 gives
            // R.drawable.btn_stmp_001.
            return iconIds[position];
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Reuses a recycled cell when the grid offers one and inflates view_grid_image only
            // when convertView is null; inflating with a null parent means the layout root's
            // layout parameters are not applied.
            View view = convertView;

            if (view == null) {
                view = mLayoutInflater.inflate(R.layout.view_grid_image, null);
            }

            ImageView imageView = (ImageView) view.findViewById(R.id.grid_thumbnail);
            // The image is set on every call, not only after inflation, so a recycled cell that
            // showed another stamp is redrawn with the one for this position.
            imageView.setImageResource(iconIds[position]);

            return imageView;
        }

        private LayoutInflater mLayoutInflater;
        private List<Bitmap> mIconList;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_icon_list);

        //ツールバー
        Toolbar toolbar = (Toolbar) findViewById(R.id.icon_list_toolbar);
        setSupportActionBar(toolbar);
        setTitle("スタンプ選択");
        // setSupportActionBar must run first, or getSupportActionBar would have no toolbar to
        // return; the up arrow shown here is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //GridViewにアイコンを設定
        GridView gridView = (GridView) findViewById(R.id.gridView2);
        gridView.setAdapter(new StampListAdapter(getApplicationContext()));

        //選択されたスタンプを呼び出し元に返す
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // A tap on the third cell (position 2) puts R.drawable.stmp_003 here, the full
                // stamp that pairs with btn_stmp_003.
                intent.putExtra("stamp", imageIds[position]);
                // The result is set before finishing so it is in place when the activity closes.
                setResult(Activity.RESULT_OK, intent);
                finishToActivity();
            }
        });
    }

    @Override
    protected void onResume() {
        // Logs a screen view for IMAGE_STAMP each time the screen comes to the front, including
        // returns from other activities.
        super.onResume();

        // Analytics
        // PVログ送信
        AnalyticsUtil.getInstance(this).logScreen(this, TrackUtil.PV_SCREEN.IMAGE_STAMP.toString(), getClass().getName());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // back
            case android.R.id.home:
                // Up leaves without calling setResult in this method, so no stamp is put in a
                // result.
                finishToActivity();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
