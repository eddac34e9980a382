/*
 * Hosts the child list screen and turns its fragment's events into navigation to the add/edit
 * screen or to the top screen. An "init" intent extra, kept across recreation, marks first-time
 * setup. In that mode add and edit open ChildEditActivity with the initial register type, and
 * adding also leaves this screen. Finishing setup stores the app's current version code as the
 * initialized version before the top screen is opened.
 */
package jp.co.galnevia.ninpumemo.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import jp.co.galnevia.ninpumemo.R;
import jp.co.galnevia.ninpumemo.base.BaseActionBarActivity;
import jp.co.galnevia.ninpumemo.top.TopActivity;
import jp.co.galnevia.ninpumemo.util.AnalyticsUtil;
import jp.co.galnevia.ninpumemo.util.ApplicationUtil;
import jp.co.galnevia.ninpumemo.util.LogUtil;
import jp.co.galnevia.ninpumemo.util.PreferenceUtil;
import jp.co.galnevia.ninpumemo.util.TrackUtil;

/**
 * 子リストアクティビティ
 */
public class ChildListActivity extends BaseActionBarActivity
																   implements
                                                      					ChildListFragment.OnClickInitializeDone,
																		ChildListFragment.OnSelectChild{

	// TAG
	private static final String TAG = "ChildListActivity";
	
	// Intentキー
	public static final String INTENT_KEY_INIT = "init";
	// オプションメニューID
	private static final int MENU_ADD = Menu.FIRST;
	
	/**
	 * True during first-time setup. It chooses the register type passed on and whether this screen
	 * leaves when a child is added.
	 */
	private Boolean mIsInit = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_child_list);
		
		final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		setTitle("お子様データ設定");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		// Defaults to false, so an intent without the extra opens the normal settings list.
		mIsInit = getIntent().getBooleanExtra(INTENT_KEY_INIT, false);
		
		// On recreation the fragment manager restores the list, so it is only added on first creation.
		if (savedInstanceState == null) {
			final ChildListFragment fragment = ChildListFragment.newInstance(mIsInit);
			getSupportFragmentManager().beginTransaction().add(
					R.id.fragment_container, fragment).commit();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsUtil.getInstance(this).logScreen(
				this,
				TrackUtil.PV_SCREEN.ETC_CHILD.toString(),
				getClass().getName());
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(INTENT_KEY_INIT, mIsInit);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		// Restored from the value saved under the same key, so the mode stays the same after
		// recreation even though the fragment is not recreated here.
		mIsInit = savedInstanceState.getBoolean(INTENT_KEY_INIT);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// A single toolbar item, always shown as an action, that starts adding a child.
		MenuItem menuItem = menu.add(Menu.NONE, MENU_ADD, Menu.NONE, "＋");

		menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menuItem.setIcon(R.drawable.icon_plus);

		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finishToActivity();
			return true;
		case MENU_ADD:
			Intent intent = new Intent(getApplicationContext(),
					ChildEditActivity.class);
			// During setup the child is added with REGISTER_TYPE_INIT, the only type for which the
			// edit fragment shows its register button.
			intent.putExtra("register_type",
							(mIsInit.booleanValue()? ChildEditActivity.REGISTER_TYPE_INIT: ChildEditActivity.REGISTER_TYPE_NORMAL));
			
			// During setup the edit screen is started without history and this list is finished,
			// so returning from the edit screen does not show this list again.
			if(mIsInit){
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			}
			startActivity(intent);
			
			if(mIsInit){
				finishToActivity();
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onClickInitializeDone() {
		
		int versionCode = ApplicationUtil.getVersionCode(getApplicationContext());
		
		//　設定完了時点のバージョンを設定
		final PreferenceUtil pref = PreferenceUtil.getInstance(getApplicationContext());
		// The saved version code marks setup as done for this app version; it is written before
		// the top screen is opened.
		pref.setInitializedVersion(versionCode);
		
		LogUtil.d(TAG, "#onClickInitializeDone versionCode=" + versionCode);
		
		// トップ画面への遷移
		Intent intent = new Intent(getApplication(), TopActivity.class);
		// CLEAR_TOP removes any screens above an existing TopActivity in the task, so the top
		// screen is shown fresh.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finishToActivity();
	}

	@Override
	public void onSelectChild(Integer babyId) {
		
		
		// 選択した子の編集画面へ遷移
		Intent intent = new Intent(getApplicationContext(),
				ChildEditActivity.class);
		intent.putExtra("register_type",
				(mIsInit.booleanValue()? ChildEditActivity.REGISTER_TYPE_INIT: ChildEditActivity.REGISTER_TYPE_NORMAL));
		
		// The selected id is passed under "babyId", unlike "register_type" just above.
		intent.putExtra("babyId", babyId);
		startActivity(intent);
		
	}
}
