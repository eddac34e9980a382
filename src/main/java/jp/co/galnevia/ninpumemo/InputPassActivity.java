/*
 * Passcode entry screen that runs in one of two modes, chosen by the edit-mode intent extra. In
 * unlock mode the four typed digits are compared with the stored passcode. In edit mode they are
 * typed twice and saved when both entries match. Digit and delete buttons reach inputString and
 * deleteString through onClick. When the fourth digit arrives the entry is checked at once; if it
 * is not accepted, all four boxes play a delete animation and the digit list is emptied when those
 * animations end.
 */
package jp.co.galnevia.ninpumemo;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.List;

import jp.co.galnevia.ninpumemo.base.BaseActionBarActivity;
import jp.co.galnevia.ninpumemo.util.AnalyticsUtil;
import jp.co.galnevia.ninpumemo.util.PreferenceUtil;
import jp.co.galnevia.ninpumemo.util.TrackUtil;

/**
 * パスコード入力画面.
 * 
 */
public class InputPassActivity extends BaseActionBarActivity implements View.OnClickListener {

	/**
	 * Box i shows the (i+1)-th digit, so the digit count picks which box animates.
	 */
	private TextView[] textPassCodes = new TextView[4];
	/**
	 * Holds 0 to 4 one-character digits. Its size is the only entry state: while it holds 4, both
	 * input and delete are blocked until the reset animation clears it.
	 */
	private List<String> mStringList = new ArrayList<String>();

    // 編集画面からの呼び出しか
    private boolean mEditMode = false;
    // 編集モードで、かつ、1回目の入力の場合ここに入れる
    private String mPassCode;

    public static final String INTENT_KEY_EDIT_MODE = "edit_mode";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // With no extra the screen opens as a lock screen, the mode MyApplication uses when it
        // starts this activity.
        mEditMode = getIntent().getBooleanExtra(INTENT_KEY_EDIT_MODE, false);

		setContentView(R.layout.activity_input_pass);


        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        // 編集モード以外はツールバーを非表示
        if (mEditMode) {
            setSupportActionBar(toolbar);
            setTitle("パスコード設定");
            // 戻るボタンを追加
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } else {
            // The lock screen has no toolbar, so the user has no up button to leave it.
            toolbar.setVisibility(View.GONE);
        }

		textPassCodes[0] = (TextView) findViewById(R.id.txt_passcode_1);
		textPassCodes[1] = (TextView) findViewById(R.id.txt_passcode_2);
		textPassCodes[2] = (TextView) findViewById(R.id.txt_passcode_3);
		textPassCodes[3] = (TextView) findViewById(R.id.txt_passcode_4);
	}

	@Override
	protected void onResume() {
		super.onResume();

        AnalyticsUtil analyticsUtil = AnalyticsUtil.getInstance(this);

        // A screen view is logged only in edit mode, not each time the lock screen appears.
        if (mEditMode) {
            analyticsUtil.logScreen(this, TrackUtil.PV_SCREEN.ETC_PASSCODE.toString(),
                    getClass().getName());
        }
	}

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(INTENT_KEY_EDIT_MODE, mEditMode);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Puts back the mode from the saved state, so a re-created edit screen does not turn into
        // a lock screen.
        mEditMode = savedInstanceState.getBoolean(INTENT_KEY_EDIT_MODE);
    }

    /**
     * 戻るボタン押下後の処理(スタックを戻します).
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finishToActivity();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onClick(View v) {

        // Ten buttons each add their own digit and one button deletes. Ids not in this list are
        // ignored.
        switch (v.getId()) {
            case R.id.btn_passcode_0:
            	inputString("0");
                break;
            case R.id.btn_passcode_1:
            	inputString("1");
                break;
            case R.id.btn_passcode_2:
                inputString("2");
                break;
            case R.id.btn_passcode_3:
                inputString("3");
                break;
            case R.id.btn_passcode_4:
                inputString("4");
                break;
            case R.id.btn_passcode_5:
                inputString("5");
                break;
            case R.id.btn_passcode_6:
                inputString("6");
                break;
            case R.id.btn_passcode_7:
                inputString("7");
                break;
            case R.id.btn_passcode_8:
                inputString("8");
                break;
            case R.id.btn_passcode_9:
                inputString("9");
                break;
            case R.id.btn_passcode_del:
            	deleteString();
                break;
            default:
                break;
        }
    }

    /**
     * 入力された文字をテキストに表示させる.
     *
     * @param str
     *            入力された文字
     */
    private void inputString(String str) {

        // Loaded before the size check. When the entry is already full it goes unused.
        Animation animation = AnimationUtils.loadAnimation(
                getApplicationContext(), R.anim.passcode_text_input);

        // A full entry is waiting for the reset animation, so extra taps are dropped.
        if (mStringList.size() >= 4) {
            return;
        }

        mStringList.add(str);

        // After adding, size - 1 is the new digit's index. For example, the third digit gives
        // index 2, the third box.
        textPassCodes[mStringList.size() - 1].startAnimation(animation);

        if (mStringList.size() == 4) {

        	PreferenceUtil preferenceUtil = PreferenceUtil
        			.getInstance(getApplicationContext());

            TextView textTitle = (TextView) findViewById(R.id.text_title);
            TextView textErrorMessage = (TextView) findViewById(R.id.text_error_message);

            // Joins the digits in the order they were typed. For example, 1, 2, 3, 4 becomes
            // "1234".
            String passCode = "";
            for (String string : mStringList) {
            	passCode += string;
            }

            if (mEditMode) {
                // 編集モード
                if (mPassCode == null) {
                    // 1回目の入力
                    mPassCode = passCode;
                    // The first entry is kept and the user is asked to type it again. The code
                    // then falls through to the reset animation, which clears the boxes.
                    textTitle.setText("確認用に再度入力してください。");
                } else {
                    // 2回目の入力
                    if (mPassCode.equals(passCode) == false) {
                        // 不一致
                        textErrorMessage.setVisibility(View.VISIBLE);
                    } else {
                        // 一致
                        preferenceUtil.setPassCodeLock(passCode);
                        finishToActivity();
                    	return;
                    }
                }
            } else {
                // 編集モードじゃない
        		if (preferenceUtil.getPassCodeLock().equals(passCode)) {
        			finishToActivity();
        			return;
        		} else {
            		textErrorMessage.setVisibility(View.VISIBLE);
        		}
            }

            // Reached only when the entry is not accepted. The listener is attached after the
            // input animation has started, and its end callback starts the reset. Each of the four
            // delete animations clears the list when it ends; clearing it again changes nothing.
            animation.setAnimationListener(new Animation.AnimationListener() {

        		@Override
        		public void onAnimationStart(Animation animation) { }

                @Override
                public void onAnimationRepeat(Animation animation) { }

        		@Override
        		public void onAnimationEnd(Animation animation) {

                    Animation delAnim;
                    for (TextView textPassCode : textPassCodes) {

                    	delAnim = AnimationUtils.loadAnimation(
                                getApplicationContext(), R.anim.passcode_text_delete);

                        // Waits 100 ms so the last typed digit can be seen before the boxes clear.
                        delAnim.setStartOffset(100);

                        delAnim.setAnimationListener(new Animation.AnimationListener() {

                    		@Override
                    		public void onAnimationStart(Animation animation) { }

                            @Override
                            public void onAnimationRepeat(Animation animation) { }

                    		@Override
                    		public void onAnimationEnd(Animation animation) {

                    			mStringList.clear();
                    		}
                    	});

                    	textPassCode.startAnimation(delAnim);
                    }
        		}
        	});
        }
    }

    /**
     * テキストに表示された文字を削除する.
     */
    private void deleteString() {

        // Nothing to delete when the list is empty. At 4 digits a reset is pending, so deleting is
        // blocked.
        if (mStringList.size() == 0 || mStringList.size() == 4) {
        	return;
        }

    	mStringList.remove(mStringList.size() - 1);

    	Animation delAnim = AnimationUtils.loadAnimation(
                getApplicationContext(), R.anim.passcode_text_delete);

    	// After the removal the size equals the removed digit's index. For example, 3 digits
    	// become 2, which animates box 2 (the third box).
    	textPassCodes[mStringList.size()].startAnimation(delAnim);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

    	// Only the lock screen handles back here. It sends the task to the background on key
    	// release, then passes the event on as usual.
    	if (!mEditMode) {
	    	if (KeyEvent.KEYCODE_BACK == event.getKeyCode()
	        				&& KeyEvent.ACTION_UP == event.getAction()) {
	    		// アプリをバックグラウンドへ移す
	    		moveTaskToBack(true);
	    	}
    	}

    	return super.dispatchKeyEvent(event);
    }

}
