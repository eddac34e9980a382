/*
 * Keeps the app's small settings in one private SharedPreferences file. These are the pass code,
 * the initialized version, whether each older memo app's data was imported, the last shown
 * milestone value, the last selected child per screen, the graph month span per child and the
 * highest alarm number. One shared instance is created on the first getInstance call and reused.
 * Each getter supplies its own default for a key never written, and each setter writes through a
 * fresh editor.
 */
package jp.co.galnevia.ninpumemo.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preferenceユーティリティクラス
 */
public class PreferenceUtil {
	
	/** Preferenceファイル名 **/
	private static final String PREFERENCES_FILE_NAME = "prefrences";
	
	/** コンテキスト **/
	private Context _Context;
	
	/** Preference **/
	private SharedPreferences _SharedPreferences;

	/** インスタンス **/
	private static PreferenceUtil me = null;

	/**
	 * シングルトンパターン
	 * コンストラクタ
	 * @param context コンテキスト
	 */
	private PreferenceUtil(Context context){
		// The context given to the first getInstance call is kept for the life of the instance.
		_Context = context;
		_SharedPreferences = _Context.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
	}
	
	/**
	 * Preferenceユーティリティクラス取得
	 * @param context コンテキスト
	 * @return Preferenceユーティリティクラスのインスタンス
	 */
	synchronized public static PreferenceUtil getInstance(Context context){
		if(me == null){
			// Later calls return this instance and ignore their context argument; the synchronized
			// method keeps two threads from creating separate instances.
			me = new PreferenceUtil(context);
		}
		return me;
	}

	/**
	 * PassCodeLockを取得。
	 */
	public String getPassCodeLock(){
		return _SharedPreferences.getString("PassCodeLock", "");
	}

	/**
	 * PassCodeLockを設定。
	 */
	public void setPassCodeLock(String value){
		// commit writes to disk synchronously and returns whether it succeeded; that result is not
		// checked here.
		_SharedPreferences.edit().putString("PassCodeLock", value).commit();
	}

	/**
	 * 初期化済みバージョンを取得。
	 */
	public int getInitializedVersion(){
		return _SharedPreferences.getInt("InitializedVersion", 0);
	}

	/**
	 * 初期化済みバージョンを設定。
	 */
	public void setInitializedVersion(int value){
		// apply updates memory at once and writes to disk in the background, unlike the other
		// setters, which commit.
		_SharedPreferences.edit().putInt("InitializedVersion", value).apply();
	}
	
	/**
	 * NinpuMemoから取り込んだかを取得。
	 */
	public boolean isImportedFromNinpuMemo(){
		return _SharedPreferences.getBoolean("CompletedImportNinpuMemo", false);
	}
	
	/**
	 * NinpuMemoから取り込んだかを設定。
	 */
	public void setImportedFromNinpuMemo(boolean value){
		LogUtil.d("PreferenceUtil", "#setImportedFromNinpuMemo imported=" + value);
		_SharedPreferences.edit().putBoolean("CompletedImportNinpuMemo", value).commit();
	}
	
	/**
	 * BabyMemoから取り込んだかを取得。
	 */
	public boolean isImportedFromBabyMemo(){
		return _SharedPreferences.getBoolean("CompletedImportBabyMemo", false);
	}
	
	/**
	 * BabyMemoから取り込んだかを設定。
	 */
	public void setImportedFromBabyMemo(boolean value){
		LogUtil.d("PreferenceUtil", "#setImportedFromBabyMemo imported=" + value);
		_SharedPreferences.edit().putBoolean("CompletedImportBabyMemo", value).commit();
	}
	
	/**
	 * 妊娠中のキリ番で最後に表示した値を取得(未表示は-1)
	 */
	public int getLastShowedKiribanPregnancy(){
		// -1 is returned until a value has been stored, meaning nothing has been shown yet.
		return _SharedPreferences.getInt("LastShowedKiribanPregnancy", -1);
	}
	
	/**
	 * 妊娠中のキリ番で最後に表示した値を設定
	 */
	public void setLastShowedKiribanPregnancy(int value){
		_SharedPreferences.edit().putInt("LastShowedKiribanPregnancy", value).commit();
	}
	
	/**
	 * タイムラインで最後に選択した子供IDを取得
	 */
	public int getLastSelectedChildIdTimeline(){
		return _SharedPreferences.getInt("LastSelectedChildIdTimeline", 0);
	}

	/**
	 * タイムラインで最後に選択した子供IDを設定
	 */
	public void setLastSelectedChildIdTimeline(int value){
		_SharedPreferences.edit().putInt("LastSelectedChildIdTimeline", value).commit();
	}
	
	/**
	 * 身体で最後に選択した子供IDを取得
	 */
	public int getLastSelectedChildIdBody(){
		// The key string here and in the setter must stay identical, or the saved choice is no
		// longer found.
		return _SharedPreferences.getInt("LastSelectedChildIdIdBody", 0);
	}

	/**
	 * 身体で最後に選択した子供IDを設定
	 */
	public void setLastSelectedChildIdBody(int value){
		_SharedPreferences.edit().putInt("LastSelectedChildIdIdBody", value).commit();
	}
	
	/**
	 * 身体で最後に選択したグラフの月数を子供ごとに取得
	 */
	public int getLastSelectedGraphMonth(int childId){
		// The child id is appended to the key, e.g. child 5 uses "LastSelectedGraphMonth5"; a
		// child never set gets 3.
		return _SharedPreferences.getInt("LastSelectedGraphMonth" + childId, 3);
	}
	
	/**
	 * 身体で最後に選択したグラフの月数を子供ごとに設定
	 * @param value
	 */
	public void setLastSelectedGraphMonth(int childId, int value){
		_SharedPreferences.edit().putInt("LastSelectedGraphMonth" + childId, value).commit();
	}
	
	/**
	 * アラームの現在のMax番号
	 * @return アラームのMax番号
	 */
	public int getAlarmMaxNo(){
		// 0 until a value has been stored.
		return _SharedPreferences.getInt("AlarmMaxNo", 0);
	}
	
	/**
	 * アラームのMax番号を設定
	 * @param value
	 */
	public void setAlarmMaxNo(int value){
		_SharedPreferences.edit().putInt("AlarmMaxNo", value).commit();
	}
	
}
