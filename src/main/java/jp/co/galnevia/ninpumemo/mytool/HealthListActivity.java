/*
 * Lists health records for either the mother or one child, chosen from a spinner in the toolbar.
 * Children are loaded from the database, and an entry with id 0 for the mother is placed first.
 * The previous choice is then restored from preferences, and a HealthListFragment for it is added.
 * Picking in the spinner saves the choice and replaces the fragment. The toolbar's add and chart
 * items, and the fragment's item callback, open the edit or graph screens with the current
 * baby_id.
 */
package jp.co.galnevia.ninpumemo.mytool;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.List;

import jp.co.galnevia.ninpumemo.R;
import jp.co.galnevia.ninpumemo.base.BaseActionBarActivity;
import jp.co.galnevia.ninpumemo.base.OnClickSafeListener;
import jp.co.galnevia.ninpumemo.db.BabyDAO;
import jp.co.galnevia.ninpumemo.db.BabyDTO;
import jp.co.galnevia.ninpumemo.db.DBOpenHelper;
import jp.co.galnevia.ninpumemo.util.AnalyticsUtil;
import jp.co.galnevia.ninpumemo.util.LogUtil;
import jp.co.galnevia.ninpumemo.util.PreferenceUtil;
import jp.co.galnevia.ninpumemo.util.TrackUtil;

/**
 * @FileName HealthListActivity.java
 */

public class HealthListActivity extends BaseActionBarActivity implements HealthListFragment.OnSelectedHealthItemListener {

	/**
	 * Item ids handled by the toolbar menu listener below.
	 */
	public static final int MENU_ADD = Menu.FIRST;
	public static final int MENU_GRAPH = Menu.FIRST + 1;

	private static final String TAG = "HealthListActivity";
	/**
	 * Spinner positions match indexes in this list, because the spinner items are built from it in
	 * the same order.
	 */
	List<BabyDTO> mBabyList = null;
	/**
	 * Currently shown person; 0 stands for the mother entry.
	 */
	private Integer mBabyId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_health_list);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setNavigationOnClickListener(new OnClickSafeListener() {
			@Override
			public void fireOnClick(View v) {
				super.fireOnClick(v);
				finishToActivity();
			}
		});
		final PreferenceUtil preferenceUtil = PreferenceUtil.getInstance(getApplicationContext());
		final Spinner spBaby = (Spinner) toolbar.findViewById(R.id.toolbar_spinner_baby);

		spBaby.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The saved id is what onCreate matches against on the next launch to restore the
				// selection.
				mBabyId = mBabyList.get(position).getId();
				preferenceUtil.setLastSelectedChildIdBody(mBabyId);

				// The mother entry has no height column, so its header is hidden; INVISIBLE keeps
				// the space so the other columns stay aligned.
				if (mBabyId == 0) {
					findViewById(R.id.health_list_header).findViewById(R.id.label_height).setVisibility(View.INVISIBLE);
				} else {
					findViewById(R.id.health_list_header).findViewById(R.id.label_height).setVisibility(View.VISIBLE);
				}

				HealthListFragment listFrag = HealthListFragment.newInstance(mBabyId);
				// replace swaps out whichever list fragment is currently in the container.
				getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, listFrag).commit();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		// baby list for the spinner
		DBOpenHelper dbHelper = DBOpenHelper.getInstance(this);

		// The helper is closed in finally whether or not the query succeeds.
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			mBabyList = new BabyDAO().getBabyList(db);
		} catch (Exception e) {
			LogUtil.e(TAG, "initComponent", e);
		} finally {
			dbHelper.close();
		}
		// add Mummy
		BabyDTO dto = new BabyDTO();
		// Id 0 marks the mother, placed at index 0 ahead of the children.
		dto.setId(0);
		dto.setName("ママ");
		mBabyList.add(0, dto);

		int lastChildId = preferenceUtil.getLastSelectedChildIdBody();
		List<Object> spinnerItems = new ArrayList<Object>();
		String selectedName = null;
		for (BabyDTO baby : mBabyList) {
			spinnerItems.add(baby.getName());
			// If no id matches the saved one, mBabyId stays null and falls back to the first
			// entry, which is the mother.
			if (baby.getId() == lastChildId) {
				mBabyId = baby.getId();
				selectedName = baby.getName();
			}
		}
		if (mBabyId == null)
			mBabyId = mBabyList.get(0).getId();
		ArrayAdapter<Object> adapter = new ArrayAdapter<Object>(this, R.layout.toolbar_spinner, R.id.toolbar_spinner_text, spinnerItems);
		adapter.setDropDownViewResource(R.layout.toolbar_spinner_dropdown);
		spBaby.setAdapter(adapter);
		// getPosition finds the first item equal to the saved name, so the selection is made by
		// name rather than by id.
		spBaby.setSelection(adapter.getPosition(selectedName));

		Menu menu = toolbar.getMenu();

		MenuItem item = menu.add(Menu.NONE, MENU_ADD, Menu.FIRST, "Add");
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		item.setIcon(R.drawable.icon_plus);

		item = menu.add(Menu.NONE, MENU_GRAPH, Menu.NONE, "Chart");
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		item.setIcon(R.drawable.ic_show_chart_white_24dp);

		// メニュー選択
		toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				switch (item.getItemId()) {
				case MENU_ADD:
					// 追加ボタンが押されたら、新規作成画面を開く
					Intent intent = new Intent(getApplicationContext(), HealthEditActivity.class);
					// The edit screen gets no health_id here, so it opens for a new record for the
					// current person.
					intent.putExtra("baby_id", mBabyId);
					startActivity(intent);
					return true;
				case MENU_GRAPH:
					// グラフ表示
					Intent intent2 = new Intent(getApplicationContext(), HealthGraphActivity.class);
					intent2.putExtra("baby_id", mBabyId);
					startActivity(intent2);
					return true;
				default:
					break;
				}
				// Unknown items return false so the click is not consumed.
				return false;
			}
		});

		// 成育記録リストの表示。
		HealthListFragment listFragment = HealthListFragment.newInstance(mBabyId);

		// The container starts empty, so the first fragment is added; later choices replace it.
		getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, listFragment).commit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Logs a screen view each time the screen comes to the foreground.
		AnalyticsUtil.getInstance(HealthListActivity.this).logScreen(this, TrackUtil.PV_SCREEN.BODY.toString(), this.getClass().getName());
	}

	@Override
	public void onSelectedHealthItem(int healthId) {

		Intent intent = new Intent(getApplicationContext(), HealthEditActivity.class);
		intent.putExtra("baby_id", mBabyId);
		// Passing health_id opens the edit screen on the chosen existing record.
		intent.putExtra("health_id", healthId);
		startActivity(intent);
	}
}
