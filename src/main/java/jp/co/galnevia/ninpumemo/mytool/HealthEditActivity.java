/*
 * Screen that hosts HealthEditFragment to create or edit one health record, chosen by the baby and
 * health IDs in the launching Intent. The fragment reports back through its Callback: saving and
 * deleting both close the screen via finishToActivity, and input errors open an OK dialog. A
 * delete goes through ConfirmDeleteDialog, whose yes button calls this activity, which passes the
 * request to the fragment in the container. The health ID also decides which screen name is
 * logged, and it is kept across recreation.
 */
package jp.co.galnevia.ninpumemo.mytool;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import jp.co.galnevia.ninpumemo.R;
import jp.co.galnevia.ninpumemo.base.BaseActionBarActivity;
import jp.co.galnevia.ninpumemo.dialog.OKDialogFragment;
import jp.co.galnevia.ninpumemo.util.AnalyticsUtil;
import jp.co.galnevia.ninpumemo.util.TrackUtil;

public class HealthEditActivity extends BaseActionBarActivity implements
		HealthEditFragment.Callback, OKDialogFragment.Callback {
	public static final String INTENT_KEY_BABY_ID = "baby_id";
	/**
	 * Used both as the Intent extra key and as the saved-state key for mHealthId.
	 */
	public static final String INTENT_KEY_HEALTH_ID = "health_id";
	private Integer mHealthId;
	private static final String TAG = "HealthEditActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_health_edit);
		
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		Intent intent = getIntent();
		Integer babyId = intent.getIntExtra(INTENT_KEY_BABY_ID, 0);
		// Missing extras read as 0; for the health ID, 0 means a new record rather than an edit.
		mHealthId = intent.getIntExtra(INTENT_KEY_HEALTH_ID, 0);

		// タイトルセット
		setTitle("データ入力");

		// 表示コンテンツをセット HealthEditFragmentをセット
		// On recreation the fragment manager restores the existing fragment, so a new one is only
		// added on first creation.
		if (savedInstanceState == null) {
			Fragment frg = HealthEditFragment.newInstance(babyId, mHealthId);
			FragmentTransaction transaction = getSupportFragmentManager()
					.beginTransaction();
			transaction.add(R.id.fragment_container, frg).commit();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// トラッキング
		AnalyticsUtil ins = AnalyticsUtil.getInstance(this);
		// A nonzero ID logs the edit screen, and 0 logs the new-entry screen.
		if (mHealthId != 0) {
			ins.logScreen(this, TrackUtil.PV_SCREEN.BODY_EDIT.toString(), this.getClass().getName());
		} else {
			ins.logScreen(this, TrackUtil.PV_SCREEN.BODY_NEW.toString(), this.getClass().getName());
		}
	}

	// 回転時
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putInt(INTENT_KEY_HEALTH_ID, mHealthId);
	}

	// 回転後に復帰
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// Runs after onCreate, so the saved ID replaces the one just read from the Intent; it is 0
		// if absent.
		mHealthId = savedInstanceState.getInt(INTENT_KEY_HEALTH_ID, 0);
	}

	//backするときに元のactivityにいく
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The toolbar up arrow, enabled in onCreate, leaves through finishToActivity, the same
			// path used after a save or delete.
			case android.R.id.home:
				finishToActivity();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}



	@Override
	public void onConfirmDelete() {
		DialogFragment newFragment = ConfirmDeleteDialog.newInstance("この"
				+ "データを削除しますか？");
		newFragment.show(getSupportFragmentManager(), "deleteHealth");
	}

	public static class ConfirmDeleteDialog extends DialogFragment {

		public static ConfirmDeleteDialog newInstance(String message) {

			ConfirmDeleteDialog df = new ConfirmDeleteDialog();
			// The message travels in the arguments Bundle rather than in a field, so the framework
			// can recreate the dialog with it after a configuration change.
			Bundle args = new Bundle();
			args.putString("message", message);
			df.setArguments(args);

			return df;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);
			builder.setMessage(getArguments().getString("message"))
					//ボタンラベル
					.setNegativeButton("いいえ", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					}).setPositiveButton("はい", new DialogInterface.OnClickListener() {
						// The dialog must be shown from HealthEditActivity, because the yes
						// handler casts its host activity to call deleteHealth.
						public void onClick(DialogInterface dialog, int id) {
							((HealthEditActivity) getActivity()).deleteHealth();
							dialog.dismiss();
						}
					});

			return builder.create();

		}

	}

	protected void deleteHealth() {
		// Fragmentを取得
		FragmentManager manager = this.getSupportFragmentManager();
		// Looks up whatever fragment is currently in the container; if it is not a
		// HealthEditFragment, nothing is deleted.
		Fragment frg = manager.findFragmentById(R.id.fragment_container);
		if (frg instanceof HealthEditFragment) {
			((HealthEditFragment) frg).deleteHealth();
		}
	}

	@Override
	public void onRegisteredHealth() {
		// 前画面に戻る
		finishToActivity();
	}

	@Override
	public void onDeletedHealth() {
		// 前画面に戻る
		finishToActivity();
	}

	@Override
	public void onInputError(String message) {
		// Request code 0 identifies nothing here, because onOKDialogOK ignores it.
		OKDialogFragment newFragment = OKDialogFragment.newInstance(0,
				"入力エラー", message);
		newFragment.show(getSupportFragmentManager(), "input_error");
	}

	/**
	 * Closing the error dialog does nothing more, so the user stays on the form to correct the
	 * input.
	 */
	@Override
	public void onOKDialogOK(int requestCode) {
	}
}
