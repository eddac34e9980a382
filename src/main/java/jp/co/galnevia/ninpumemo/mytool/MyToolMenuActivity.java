/*
 * Shows the convenience-tools menu as a list and opens the tool for a tapped row. menuTitleList
 * and menuClassList are parallel arrays indexed by row position. A row with a class starts that
 * activity, and a row with null opens a web page in a browser. The screen also logs a page view on
 * each resume and leaves through finishToActivity on the toolbar home button.
 */
package jp.co.galnevia.ninpumemo.mytool;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import jp.co.galnevia.ninpumemo.R;
import jp.co.galnevia.ninpumemo.base.BaseActionBarActivity;
import jp.co.galnevia.ninpumemo.dialog.ConfirmDialogFragment;
import jp.co.galnevia.ninpumemo.util.AnalyticsUtil;
import jp.co.galnevia.ninpumemo.util.TrackUtil;

public class MyToolMenuActivity extends BaseActionBarActivity implements ConfirmDialogFragment.Callback {

    /**
     * Row titles, whose order must match menuClassList.
     */
    private static final String[] menuTitleList = {
            "体重・身長管理",
            "泣きやみ音",
            "お名前占い"
    };
    // a null entry opens the web page instead of an activity
    private static final Class[] menuClassList = {
            HealthListActivity.class,
            PlaySoundActivity.class,
            null
    };

    private static final int REQUEST_CODE_ONAMAE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_etc);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("べんり機能");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ListView lv = findViewById(R.id.list_view);
        // setLayoutInflater must be called before the list draws, because getView inflates rows
        // through that inflater.
        MyToolListAdapter adapter = new MyToolListAdapter(getApplicationContext(), R.layout.parts_etc_list_item);
        adapter.setLayoutInflater(getLayoutInflater());
        adapter.addAll(menuTitleList);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The bound check makes a tap on a title without a matching class entry do
                // nothing.
                if (position < menuClassList.length) {
                    if (menuClassList[position] == null) {
                        final Uri uri = Uri.parse("https://www.app.example/fc/onamaeuranai/?app=mmm");
                        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(view.getContext(), menuClassList[position]);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * Draws each title in the shared list-item layout, reusing convertView when one is given.
     */
    class MyToolListAdapter extends ArrayAdapter<String> {
        private LayoutInflater _layoutInflater = null;

        public MyToolListAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
        }

        public void setLayoutInflater(LayoutInflater layoutInflater) {
            _layoutInflater = layoutInflater;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = _layoutInflater.inflate(R.layout.parts_etc_list_item, null);
            }

            String title = getItem(position);
            ((TextView) convertView.findViewById(R.id.text_title)).setText(title);
            ((SwitchCompat) convertView.findViewById(R.id.switch_passcode)).setVisibility(View.GONE);

            return convertView;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 解析タグ送信
        AnalyticsUtil.getInstance(this)
                .logScreen(this, TrackUtil.PV_SCREEN.TOOL.toString(), this.getClass().getName());

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar home button leaves through finishToActivity rather than the default
                // up navigation.
                finishToActivity();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onConfirmPositive(int requestCode) {
        final Uri uri = Uri.parse("https://www.app.example/fc/onamaeuranai/");
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    @Override
    public void onConfirmNegative(int requestCode) {
    }
}
