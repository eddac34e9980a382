/*
 * Builds a fixed settings menu whose rows map by position to the screens they open. Tapping a row
 * starts that screen. The three web pages instead go to the in-app browser with a title, URL and
 * accepted URL patterns, or, on API level 28, to an external viewer. The passcode row also carries
 * a switch that mirrors the stored passcode: switching it on opens passcode entry in edit mode,
 * and switching it off clears the code. onResume redraws the rows so the switch follows whatever
 * the passcode screen saved.
 */
package jp.co.galnevia.ninpumemo.setting;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import jp.co.galnevia.ninpumemo.InputPassActivity;
import jp.co.galnevia.ninpumemo.R;
import jp.co.galnevia.ninpumemo.base.BaseActionBarActivity;
import jp.co.galnevia.ninpumemo.tutorial.TutorialActivity;
import jp.co.galnevia.ninpumemo.util.AnalyticsUtil;
import jp.co.galnevia.ninpumemo.util.PreferenceUtil;
import jp.co.galnevia.ninpumemo.util.TrackUtil;
import jp.co.galnevia.ninpumemo.www.BrowserActivity;

public class EtcActivity extends BaseActionBarActivity {

    private static final String TAG = "EtcActivity";

    /**
     * Parallel to menuClassList: index i of both arrays describes the same row, so both must keep
     * the same order and length, for example position 3 is the terms page opened in
     * BrowserActivity.
     */
    private static final String[] menuTitleList = {
            "ママデータ設定",
            "お子様データ設定",
            "まみぃメモへようこそ",
            "利用規約",
            "プライバシーポリシー",
            "お問い合せ",
            "パスコード"
    };

    /**
     * BrowserActivity appears three times because the web rows are told apart by title when the
     * intent is built.
     */
    private static final Class[] menuClassList = {
            PregnancyActivity.class,
            ChildListActivity.class,
            TutorialActivity.class,
            BrowserActivity.class,
            BrowserActivity.class,
            BrowserActivity.class,
            InputPassActivity.class
    };

    private static final String URL_RULE = "https://www.service.example/app/html/mom/rule.html";
    private static final String URL_PRIVACY_POLICY = "https://www.service.example/app/html/mom/privacy.html";
    private static final String URL_INQUIRY = "https://www.service.example/app/html/mom/inquiry.html";

    /**
     * Must equal the matching entries in menuTitleList exactly, because the click handler picks
     * the web page by comparing titles.
     */
    private static final String TITLE_RULE = "利用規約";
    private static final String TITLE_PRIVACY_POLICY = "プライバシーポリシー";
    private static final String TITLE_INQUIRY = "お問い合せ";

    /**
     * Regular expressions sent to BrowserActivity under the accept_pattern_list extra together
     * with the page URL.
     */
    private static final String[] ACCEPT_LIST_RULE = {
            "http(s)?:\\/\\/www\\.service\\.example\\/.*",
    };
    private static final String[] ACCEPT_LIST_PRIVACY_POLICY = {
            "http(s)?:\\/\\/www\\.service\\.example\\/.*",
    };
    private static final String[] ACCEPT_LIST_INQUIRY = {
            "http(s)?:\\/\\/www\\.service\\.example\\/.*",
    };

    private EtcListAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_etc);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("エトセトラ");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The adapter is built on the application context, and its inflater is supplied
        // separately; setLayoutInflater must run before the list draws any row.
        mAdapter = new EtcListAdapter(getApplicationContext(), R.layout.parts_etc_list_item);
        mAdapter.setLayoutInflater(getLayoutInflater());
        // One row per title in array order, so list positions line up with menuClassList indexes.
        mAdapter.addAll(menuTitleList);

        ListView listView = (ListView)findViewById(R.id.list_view);
        listView.setAdapter(mAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // Positions without a mapped class start nothing.
                if (position < menuClassList.length && menuClassList[position] != null) {
                    // The default intent opens the mapped class; rows other than the three web
                    // pages use it unchanged.
                    Intent intent = new Intent(view.getContext(), menuClassList[position]);

                    // API 28 では外部ブラウザで開く
                    if (Build.VERSION.SDK_INT == 28) {
                        // On API 28 the intent is replaced by an ACTION_VIEW for the page URL, so
                        // the title and pattern extras are not sent.
                        if (menuTitleList[position].equals(TITLE_RULE)) {
                            // 利用規約
                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL_RULE));
                        } else if (menuTitleList[position].equals(TITLE_PRIVACY_POLICY)) {
                            // プライバシーポリシー
                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL_PRIVACY_POLICY));
                        } else if (menuTitleList[position].equals(TITLE_INQUIRY)) {
                            // お問い合わせ
                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL_INQUIRY));
                        }
                    } else {
                        // 通常ブラウザ呼び出し
                        if (menuTitleList[position].equals(TITLE_RULE)) {
                            // 利用規約
                            intent.putExtra("title", menuTitleList[position]);
                            // Extra keys title, url and accept_pattern_list are read by
                            // BrowserActivity.
                            intent.putExtra("url", URL_RULE);
                            intent.putExtra("accept_pattern_list", ACCEPT_LIST_RULE);
                        } else if (menuTitleList[position].equals(TITLE_PRIVACY_POLICY)) {
                            // プライバシーポリシー
                            intent.putExtra("title", menuTitleList[position]);
                            intent.putExtra("url", URL_PRIVACY_POLICY);
                            intent.putExtra("accept_pattern_list", ACCEPT_LIST_PRIVACY_POLICY);
                        } else if (menuTitleList[position].equals(TITLE_INQUIRY)) {
                            // お問い合わせ
                            intent.putExtra("title", menuTitleList[position]);
                            intent.putExtra("url", URL_INQUIRY);
                            intent.putExtra("accept_pattern_list", ACCEPT_LIST_INQUIRY);
                        }
                    }
                    // Tapping the passcode row itself starts InputPassActivity without the
                    // edit_mode extra that the switch sends.
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // 戻るボタンを押したとき
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up arrow in the toolbar leaves through the base class's finishToActivity.
                finishToActivity();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebinding rows makes getView re-read the passcode preference, so after InputPassActivity
        // the switch shows what was actually saved, even if entry was cancelled.
        mAdapter.notifyDataSetChanged();

        AnalyticsUtil.getInstance(this).logScreen(this, TrackUtil.PV_SCREEN.ETC.toString(), getClass().getName());
    }

    class EtcListAdapter extends ArrayAdapter<String> {

        /**
         * Stays null until setLayoutInflater is called; getView depends on it.
         */
        private LayoutInflater mLayoutInflater = null;

        public EtcListAdapter(Context context, int resource) {
            super(context, resource);
        }

        public void setLayoutInflater(LayoutInflater layoutInflater) {
            mLayoutInflater = layoutInflater;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.parts_etc_list_item, null);
            }

            String title = getItem(position);
            TextView textTitle = (TextView) convertView.findViewById(R.id.text_title);
            textTitle.setText(title);

            // Final so the switch listener can use it later.
            final PreferenceUtil preference = PreferenceUtil.getInstance(getContext());
            final SwitchCompat passcodeSwitch = (SwitchCompat) convertView.findViewById(R.id.switch_passcode);
            // Every row layout holds a switch; only the InputPassActivity row shows it, and the
            // else branch hides it again on recycled rows.
            if (menuClassList[position] != null && InputPassActivity.class.equals(menuClassList[position])) {
                passcodeSwitch.setVisibility(View.VISIBLE);
                // The old listener is removed first so that setting the state in code does not
                // open the passcode screen or wipe the passcode.
                passcodeSwitch.setOnCheckedChangeListener(null);
                // An empty stored passcode means the lock is off.
                if ("".equals(preference.getPassCodeLock())) {
                    passcodeSwitch.setChecked(false);
                } else {
                    passcodeSwitch.setChecked(true);
                }
                passcodeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            // Switching on stores nothing here; the passcode screen in edit mode
                            // does the saving, and onResume then resyncs the switch.
                            Intent intent = new Intent(getContext(), InputPassActivity.class);
                            intent.putExtra("edit_mode", true);
                            startActivity(intent);
                        } else {
                            // Switching off clears the lock at once by storing the empty string.
                            preference.setPassCodeLock("");
                        }
                    }
                });
            } else {
                passcodeSwitch.setVisibility(View.GONE);
            }

            return convertView;
        }
    }

}
