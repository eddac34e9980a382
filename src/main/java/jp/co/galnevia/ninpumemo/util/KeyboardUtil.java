package jp.co.galnevia.ninpumemo.util;

import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * キーボードユーティリティクラス
 */
public class KeyboardUtil {
	
	/**
	 * キーボードを下げる。
	 * @param view 対象の画面
	 * @param imm InputMethodManager
	 */
	public static void hideKeyboard(View view, InputMethodManager imm){
		// Does nothing when there is no view or no manager.
		if(view == null || imm == null){
			return;
		}
		hideKeyboard(view.getWindowToken(), imm);
	}
	
	/**
	 * キーボードを下げる。
	 * @param windowToken 対象のウインドウトークン
	 * @param imm InputMethodManager
	 */
	public static void hideKeyboard(IBinder windowToken, InputMethodManager imm){
		if(windowToken == null || imm == null){
			return;
		}
		// With HIDE_NOT_ALWAYS, a keyboard opened with SHOW_FORCED stays visible.
		imm.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS);
	}

}
