/*
 * Shows the diary icons in a grid and sends the chosen icon's own number back to the calling
 * screen. The static map fixes both the set of icons and their order in the grid. The adapter
 * decodes one bitmap per map key in iteration order, and the click handler walks the same keys to
 * turn a grid position back into an icon number. The choice goes back as the int extra "icon" with
 * RESULT_OK before the screen closes, while the up button closes it without setting a result here.
 */
package jp.co.galnevia.ninpumemo.diary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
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

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.co.galnevia.ninpumemo.R;
import jp.co.galnevia.ninpumemo.base.BaseActionBarActivity;
import jp.co.galnevia.ninpumemo.util.AnalyticsUtil;
import jp.co.galnevia.ninpumemo.util.BitmapUtil;
import jp.co.galnevia.ninpumemo.util.ScreenUtil;
import jp.co.galnevia.ninpumemo.util.TrackUtil;

public class IconListActivity extends BaseActionBarActivity {

    // 画像リソースIDと独自に割り振っているアイコンIDの対応（登録順に一覧表示される）
    public static Map<Integer, Integer> DIARY_ICON_MAP = new LinkedHashMap<>();
    static {
        // Insertion order is display order, so the icon numbers are not sorted: position 0 is icon
        // 0, position 1 is icon 26 and position 2 is icon 1. A repeated drawable key would keep
        // its first position and take the later number, so each key must appear once.
        DIARY_ICON_MAP.put(R.drawable.l_icon_00, 0);
        DIARY_ICON_MAP.put(R.drawable.l_icon_26, 26);
        DIARY_ICON_MAP.put(R.drawable.l_icon_01, 1);
        DIARY_ICON_MAP.put(R.drawable.l_icon_02, 2);
        DIARY_ICON_MAP.put(R.drawable.l_icon_03, 3);
        DIARY_ICON_MAP.put(R.drawable.l_icon_04, 4);
        DIARY_ICON_MAP.put(R.drawable.l_icon_05, 5);
        DIARY_ICON_MAP.put(R.drawable.l_icon_06, 6);
        DIARY_ICON_MAP.put(R.drawable.l_icon_07, 7);
        DIARY_ICON_MAP.put(R.drawable.l_icon_08, 8);
        DIARY_ICON_MAP.put(R.drawable.l_icon_09, 9);
        DIARY_ICON_MAP.put(R.drawable.l_icon_10, 10);
        DIARY_ICON_MAP.put(R.drawable.l_icon_11, 11);
        DIARY_ICON_MAP.put(R.drawable.l_icon_12, 12);
        DIARY_ICON_MAP.put(R.drawable.l_icon_27, 27);
        DIARY_ICON_MAP.put(R.drawable.l_icon_28, 28);
        DIARY_ICON_MAP.put(R.drawable.l_icon_29, 29);
        DIARY_ICON_MAP.put(R.drawable.l_icon_30, 30);
        DIARY_ICON_MAP.put(R.drawable.l_icon_31, 31);
        DIARY_ICON_MAP.put(R.drawable.l_icon_32, 32);
        DIARY_ICON_MAP.put(R.drawable.l_icon_33, 33);
        DIARY_ICON_MAP.put(R.drawable.l_icon_34, 34);
        DIARY_ICON_MAP.put(R.drawable.l_icon_35, 35);
        DIARY_ICON_MAP.put(R.drawable.l_icon_36, 36);
        DIARY_ICON_MAP.put(R.drawable.l_icon_37, 37);
        DIARY_ICON_MAP.put(R.drawable.l_icon_13, 13);
        DIARY_ICON_MAP.put(R.drawable.l_icon_38, 38);
        DIARY_ICON_MAP.put(R.drawable.l_icon_39, 39);
        DIARY_ICON_MAP.put(R.drawable.l_icon_40, 40);
        DIARY_ICON_MAP.put(R.drawable.l_icon_41, 41);
        DIARY_ICON_MAP.put(R.drawable.l_icon_42, 42);
        DIARY_ICON_MAP.put(R.drawable.l_icon_43, 43);
        DIARY_ICON_MAP.put(R.drawable.l_icon_44, 44);
        DIARY_ICON_MAP.put(R.drawable.l_icon_45, 45);
        DIARY_ICON_MAP.put(R.drawable.l_icon_46, 46);
        DIARY_ICON_MAP.put(R.drawable.l_icon_14, 14);
        DIARY_ICON_MAP.put(R.drawable.l_icon_15, 15);
        DIARY_ICON_MAP.put(R.drawable.l_icon_16, 16);
        DIARY_ICON_MAP.put(R.drawable.l_icon_17, 17);
        DIARY_ICON_MAP.put(R.drawable.l_icon_18, 18);
        DIARY_ICON_MAP.put(R.drawable.l_icon_19, 19);
        DIARY_ICON_MAP.put(R.drawable.l_icon_20, 20);
        DIARY_ICON_MAP.put(R.drawable.l_icon_21, 21);
        DIARY_ICON_MAP.put(R.drawable.l_icon_22, 22);
        DIARY_ICON_MAP.put(R.drawable.l_icon_23, 23);
        DIARY_ICON_MAP.put(R.drawable.l_icon_24, 24);
        DIARY_ICON_MAP.put(R.drawable.l_icon_25, 25);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain the toolbar id and the grid id looked up below, or the casts and
        // calls on them fail.
        setContentView(R.layout.activity_icon_list);

        //Actionbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.icon_list_toolbar);
        setSupportActionBar(toolbar);
        setTitle("アイコン選択");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        //本文
        GridView gridView = (GridView) findViewById(R.id.gridView2);
        // All bitmaps are decoded in the adapter's constructor, on this thread, before the grid is
        // shown.
        gridView.setAdapter(new IconListAdapter(getApplicationContext()));


        //タップ処理
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Counting keys until the index equals the tapped position gives the
                // (position+1)-th entry, e.g. position 2 → l_icon_01 → 1. If the position were
                // past the map's end, iconId would stay 0.
                int iconId = 0;
                int counter = 0;
                for(int resourceId : DIARY_ICON_MAP.keySet()) {
                    if (position == counter) {
                        iconId = DIARY_ICON_MAP.get(resourceId);
                        break;
                    }
                    counter++;
                }

                Intent intent = new Intent();
                intent.putExtra("icon", iconId);
                // The caller reads the number from the "icon" extra, which is only set on this
                // path.
                setResult(Activity.RESULT_OK, intent);
                finishToActivity();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logs the icon-selection screen view on every resume, including a return from the
        // background.
        AnalyticsUtil.getInstance(this).logScreen(this, TrackUtil.PV_SCREEN.DIARY_ICON.toString(), getClass().getName());
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                // The up arrow closes the screen without calling setResult.
                finishToActivity();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Keeps one decoded bitmap per map entry, so list index and grid position line up with the
     * map's iteration order.
     */
    class IconListAdapter extends BaseAdapter {

        private LayoutInflater mLayoutInflater;
        private List<Bitmap> mIconList;

        public IconListAdapter(Context context) {
            mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            mIconList = new ArrayList<>();

            Resources resources = getResources();
            // 50 dp is converted to pixels and used as both the requested width and the requested
            // height for every icon.
            int size = ScreenUtil.dip2px(context, 50);

            for(int resourceId : DIARY_ICON_MAP.keySet()) {
                // Walks keySet in the same order the click handler uses, which is what keeps each
                // bitmap and its icon number paired by index.
                mIconList.add(BitmapUtil.decodeSampledBitmapFromResource(resources, resourceId, size, size));
            }
        }

        @Override
        public int getCount() {
            return mIconList.size();
        }

        @Override
        public Object getItem(int pos) {
            return mIconList.get(pos);
        }

        @Override
        public long getItemId(int pos) {
            return 0;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            View view = convertView;

            // A recycled convertView is reused as is and only its image is replaced, so a new
            // layout is inflated only when none is passed in.
            if (view == null) {
                //  New View
                view = mLayoutInflater.inflate(R.layout.view_grid_image, null);

            }
            //  Set Image
            ImageView imageView = (ImageView) view.findViewById(R.id.grid_thumbnail);
            // The position indexes the bitmap list directly.
            imageView.setImageBitmap(mIconList.get(pos));

            return imageView;
        }
    }
}
