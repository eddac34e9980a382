/*
 * Shows the form for adding or editing one child's name, sex, birth date and photo, and reports
 * the entered values to the host activity through Callback rather than saving them itself. When
 * the arguments carry a nonzero baby id, the form is pre-filled from the database. A photo comes
 * from the camera or a gallery pick, goes through TrimmingActivity, and the trimmed file's path is
 * kept in mImageFilePath until registration. The host must implement Callback, and the pending
 * camera file is kept in the instance state so the camera result can still be handled after the
 * fragment is recreated.
 */
package jp.co.galnevia.ninpumemo.setting;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import jp.co.galnevia.ninpumemo.R;
import jp.co.galnevia.ninpumemo.base.BaseFragment;
import jp.co.galnevia.ninpumemo.base.OnClickSafeListener;
import jp.co.galnevia.ninpumemo.db.BabyDAO;
import jp.co.galnevia.ninpumemo.db.BabyDTO;
import jp.co.galnevia.ninpumemo.db.DBOpenHelper;
import jp.co.galnevia.ninpumemo.editimage.TrimmingActivity;
import jp.co.galnevia.ninpumemo.util.ApplicationUtil;
import jp.co.galnevia.ninpumemo.util.BitmapUtil;
import jp.co.galnevia.ninpumemo.util.ConvertUtil;
import jp.co.galnevia.ninpumemo.util.FileUtil;
import jp.co.galnevia.ninpumemo.util.HardwareUtil;
import jp.co.galnevia.ninpumemo.util.KeyboardUtil;
import jp.co.galnevia.ninpumemo.util.LogUtil;
import jp.co.galnevia.ninpumemo.util.ScreenUtil;

/**
 * 子情報設定ビュー
 */
public class ChildEditFragment extends BaseFragment {

	// TAG
	private static final String TAG = "ChildEditFragment";

	/**
	 * フラグメント生成用パラメータ
	 */
	
	private static final String BUNDLE_KEY_REGISTER_TYPE = "register_type";
	private static final String BUNDLE_KEY_BABY_ID = "baby_id";
	
	
	// カメラの映像を出力するためのファイルパス
	private static final String BUNDLE_KEY_CAMERA_FILE_PATH = "camera_file_path";
	
	/**
	 * 登録区分
	 */
	// 初回設定時
	public static final Integer REGISTER_TYPE_INIT = 1;
	// 通常登録編集時
	public static final Integer REGISTER_TYPE_NORMAL = 2;
	// 妊娠中設定時
	public static final Integer REGISTER_TYPE_BIRTH = 3;
	
	
	/**
	 * Request codes that onActivityResult switches on (camera, gallery, trimming), plus two
	 * permission codes that onRequestPermissionsResult uses to decide which picker to open once
	 * access is granted.
	 */
	private static final int REQUEST_CODE_CAMERA = 2;
	private static final int REQUEST_CODE_GALLERY = 3;
	private static final int REQUEST_CODE_IMAGE_EDIT = 4;
	private static final int REQUEST_CODE_PERMISSION_CAMERA = 100;
	private static final int REQUEST_CODE_PERMISSION_GALLERY = 101;

	// メニューID
	private static final int OPTION_MENU_ITEM_WAKEUP_CAMERA = 10;
	private static final int OPTION_MENU_ITEM_WAKEUP_GALLERY = 11;
	private static final int OPTION_MENU_ITEM_UNSET_PHOTO = 12;
	private static final int OPTION_MENU_ITEM_EDIT_PHOTO = 13;
	
	private Context mContext;
	/**
	 * Replaced in onCreateView by the value from the arguments; only REGISTER_TYPE_INIT makes the
	 * register button visible.
	 */
	private Integer mRegisterType = REGISTER_TYPE_NORMAL;
	/**
	 * Zero means a new child, so nothing is pre-filled and the delete button is hidden; any other
	 * value is the id of the record being edited.
	 */
	private Integer mBabyId = null;
	private View mRootView;
	/**
	 * Photo path handed to onClickRegistChildInfo; null means no photo. It is set from the stored
	 * record or the trimming result, and cleared by the unset-photo menu item.
	 */
	private String mImageFilePath;
	/**
	 * Set by startCamera to the file behind a short-lived MediaStore entry; it is used only to
	 * find a storage folder and is deleted right away.
	 */
	private File mMainPictureTempFile; // 画像一時ファイル
	/**
	 * File the camera app is asked to write into; it is sent to trimming on success and deleted on
	 * cancel.
	 */
	private File mMainPictureCameraFile; // カメラからの戻りファイル

	/**
	 * フラグメント呼び出しもとが実装すべきコールバック
	 * 
	 */
	public interface Callback {
		/**
		 * 編集完了で呼び出し
		 * 
		 * @param babyId
		 * @param imageFilePath
		 * @param name
		 * @param sex
		 * @param birthDate
		 */
		public void onClickRegistChildInfo(Integer babyId, String imageFilePath,
				String name, String sex, Date birthDate);

		/**
		 * 削除ボタン押下アラート完了で呼び出し
		 * 
		 * @param babyId
		 */
		public void onConfirmDeleteChild(Integer babyId);

		/**
		 * 削除完了で呼び出し
		 */
		public void onDeletedChild();

		/**
		 * 他アプリケーションから戻ってきた時に呼び出し
		 */
		public void onBackFromOtherApplication();
	}

	/**
	 * フラグメント生成
	 * 
	 * @param registerType
	 * @param babyId
	 * @return
	 */
	public static ChildEditFragment newInstance(Integer registerType,
			Integer babyId) {
		LogUtil.d(TAG,"#newInstance");
		ChildEditFragment f = new ChildEditFragment();
		Bundle args = new Bundle();
		args.putInt(BUNDLE_KEY_REGISTER_TYPE, registerType);
		// onCreateView reads this back with getInt and a default of 0, so 0 stands for a child
		// that is not yet stored.
		args.putInt(BUNDLE_KEY_BABY_ID, babyId);
		f.setArguments(args);
		return f;
	}

	/**
	 * ライフサイクルイベント
	 */

	@Override
	public void onAttach(Context activity) {
		LogUtil.d(TAG,"#onAttach");
		super.onAttach(activity);
		// Every later (Callback) mContext cast depends on this check, so attaching to a host that
		// does not implement Callback fails here and not on a later click.
		if ((activity instanceof Callback) == false)
			throw new IllegalStateException();
		mContext = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogUtil.d(TAG, "#onCreateView");
		mRootView = inflater.inflate(R.layout.fragment_child_edit, container,
				false);

		final ImageView imageChild = (ImageView) mRootView.findViewById(R.id.image_child);
		final TextView textName = (TextView) mRootView.findViewById(R.id.text_child_name);
		final RadioGroup radioGroup = (RadioGroup) mRootView.findViewById(R.id.radio_group);
		final DatePicker datePicker = (DatePicker) mRootView.findViewById(R.id.datePicker);
		
		// RadioGroupのOnCheckedChangeListenerの設定
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
				// Closes the soft keyboard opened by the name field as soon as a sex option is
				// chosen.
				KeyboardUtil.hideKeyboard(radioGroup,  (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE));
			}
		});

		// 引数を受け取る
		Bundle args = getArguments();
		mRegisterType = args.getInt(BUNDLE_KEY_REGISTER_TYPE);
		mBabyId = args.getInt(BUNDLE_KEY_BABY_ID, 0);
		
		// Only an existing child is loaded; for a new child every widget keeps its layout default.
		if (mBabyId != 0) {
			// 編集もしくは削除時は既存の情報を設定
			BabyDTO baby = new BabyDTO();

			
			DBOpenHelper dbKidsDaymemo = DBOpenHelper.getInstance(this.getContext());
			try {
				SQLiteDatabase db = dbKidsDaymemo.getReadableDatabase();
				BabyDAO dao = new BabyDAO();
				baby = dao.getBabyById(db, mBabyId);
			} finally {
				// The helper is closed even if the lookup throws, so the database is not left
				// open.
				dbKidsDaymemo.close();
			}
	
			// 対象データがある場合
			if (baby != null) {
				// 名前を設定
				textName.setText(baby.getName());
				
				// 性別を設定
				int checked = -1;
				// Stored sex codes are "m" and "f". Any other value leaves checked at -1, and
				// RadioGroup.check(-1) clears the selection.
				if ("m".equals(baby.getSex())) {
					checked = R.id.radio_male;
				}else if("f".equals(baby.getSex())) {
					checked = R.id.radio_female;
				}
				
				radioGroup.check(checked);
				
				//誕生日を設定
				Date birthDate = ConvertUtil.toDate(baby.getBirthDate());
				
				Calendar birthDateCalendar = Calendar.getInstance(Locale.JAPAN);
				birthDateCalendar.setTime(birthDate);
				
				// Calendar.MONTH is zero-based, which is what DatePicker.init expects, so the
				// month passes through unchanged. The listener only hides the keyboard.
				datePicker.init(birthDateCalendar.get(Calendar.YEAR), birthDateCalendar.get(Calendar.MONTH), birthDateCalendar.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
					@Override
					public void onDateChanged(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
						KeyboardUtil.hideKeyboard(datePicker, (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE));
					}
				});
				
				if(baby.getImageName() != null) {
					
					// The stored value is a bare file name that is resolved against the baby image
					// directory. Its canonical path becomes mImageFilePath, so saving again
					// without a new photo reports the same file.
					File babyImageFile = new File(FileUtil.getBabyDirectoryPath(this.getContext()),baby.getImageName());
					try {
						mImageFilePath = babyImageFile.getCanonicalPath();
						LogUtil.d(TAG,"#onCreateView baby image path=" + mImageFilePath);
						
					}catch (IOException e) {
						LogUtil.e(TAG, "#onCreateView", e);
					}
					Bitmap babyImage = BitmapUtil.decodeSampleBitmapFromFile(mImageFilePath, 0, 0);
					imageChild.setImageBitmap(babyImage);
					
				}else {
					imageChild.setImageResource(R.drawable.photo_noimage);
				}
			}
		}

		// The photo view opens the camera/gallery menu on a normal click as well as on a long
		// press.
		registerForContextMenu(imageChild);
		imageChild.setOnClickListener(new OnClickSafeListener() {
			@Override
			public void fireOnClick(View v) {
				super.fireOnClick(v);
				
				// 念のためキーボードを閉じる
				KeyboardUtil.hideKeyboard(v,	(InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE));
				v.showContextMenu();
			}
		});

		final Button btnRegist = (Button) mRootView.findViewById(R.id.btn_regist);
		btnRegist.setOnClickListener(new OnClickSafeListener() {
			@Override
			public void fireOnClick(View v) {
				super.fireOnClick(v);
				
				String name = textName.getText().toString();
				// "u" is reported when neither radio button is checked, for example after
				// check(-1) cleared an unknown stored sex.
				String sex = "u";
				Date birthDate = null;
				
				if (radioGroup.getCheckedRadioButtonId() == R.id.radio_male) {
					sex = "m";
				} else if (radioGroup.getCheckedRadioButtonId() == R.id.radio_female) {
					sex = "f";
				}
				
				Calendar cal = Calendar.getInstance(Locale.JAPAN);
				// set(year, month, day) changes only the date fields, so birthDate carries the
				// current time of day from getInstance.
				cal.set(datePicker.getYear(),datePicker.getMonth(),datePicker.getDayOfMonth());
				birthDate = cal.getTime();
				((Callback) mContext).onClickRegistChildInfo(
						mBabyId, mImageFilePath, name, sex, birthDate);
			}
		});

		// Outside first-time setup this fragment shows no register button, so
		// onClickRegistChildInfo is not triggered from here in that case.
		if (false == ChildEditFragment.REGISTER_TYPE_INIT.equals(mRegisterType)) {
			btnRegist.setVisibility(View.GONE);
		}

		Button btnDelete = (Button) mRootView.findViewById(R.id.btn_delete);
		// Deletion only asks the host to confirm. The host is expected to call deleteChild
		// afterwards, which ends in onDeletedChild.
		if (mBabyId != 0) {
			btnDelete.setOnClickListener(new OnClickSafeListener() {
				@Override
				public void fireOnClick(View v) {
					super.fireOnClick(v);
					KeyboardUtil.hideKeyboard(v,	(InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE));

					((Callback) mContext).onConfirmDeleteChild(mBabyId);
				}
			});
		} else {
			btnDelete.setVisibility(View.GONE);
		}

		// Restores the camera output file saved in onSaveInstanceState, so a camera result that
		// arrives after recreation still knows which file to trim or delete.
		if (savedInstanceState != null) {
			mMainPictureCameraFile = (File) savedInstanceState
					.getSerializable(BUNDLE_KEY_CAMERA_FILE_PATH);
		}

		return mRootView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable(BUNDLE_KEY_CAMERA_FILE_PATH, mMainPictureCameraFile);
	}

	/**
	 * コンテキストメニュー生成
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu,
			View v, ContextMenu.ContextMenuInfo menuInfo) {
		LogUtil.d(TAG,"#onCreateContextMenu");
		super.onCreateContextMenu(menu, v, menuInfo);
		// Camera and gallery are always offered. The remove item is added only when a photo path
		// is set, so the menu shows two or three entries.
		MenuItem menuItem = menu.add(0, OPTION_MENU_ITEM_WAKEUP_CAMERA,
				0, "カメラ起動");
		menuItem.setIcon(android.R.drawable.ic_menu_camera);
		menuItem = menu.add(1, OPTION_MENU_ITEM_WAKEUP_GALLERY, 1,
				"ギャラリー起動");
		menuItem.setIcon(android.R.drawable.ic_menu_gallery);
		
		if (mImageFilePath != null) {
			menuItem = menu.add(3, OPTION_MENU_ITEM_UNSET_PHOTO, 3,
					"設定中の画像を削除");
			menuItem.setIcon(android.R.drawable.ic_menu_close_clear_cancel);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		LogUtil.d(TAG, "#onContextItemSelected item=" + item);

		// 選択したアイテムIDに従って、処理を分岐する
		switch (item.getItemId()) {
		case OPTION_MENU_ITEM_WAKEUP_CAMERA:
			// カメラ起動
			if (Build.VERSION.SDK_INT >= 23) {
				// From API 23 the permissions are checked at run time. If either is missing, both
				// are requested and the camera opens from onRequestPermissionsResult; otherwise it
				// opens at once.
				if( mContext.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
						mContext.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
					//not granted
					requestPermissions(new String[]{Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_PERMISSION_CAMERA);
				}else {
					// call camera
					this.startCamera();
				}
			} else {
				this.startCamera();
			}
			return true;
		case OPTION_MENU_ITEM_WAKEUP_GALLERY:
			// ギャラリー起動
			if (Build.VERSION.SDK_INT >= 23) {
				if( mContext.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
					//not granted
					requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_PERMISSION_GALLERY);
				}else {
					// call gallery
					this.startGallery();
				}
			} else {
				this.startGallery();
			}
			return true;
			
		case OPTION_MENU_ITEM_UNSET_PHOTO:
			final ImageView imageChild = (ImageView) mRootView.findViewById(R.id.image_child);
			// Only the view and the path are cleared. Nothing on disk or in the database changes
			// until the host handles the next registration.
			imageChild.setImageResource(R.drawable.noimage);
			mImageFilePath = null;
			return true;
		default:
			break;
			
		}
		
		return super.onContextItemSelected(item);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResult){
		super.onRequestPermissionsResult(requestCode, permissions, grantResult);

		switch(requestCode){
			case REQUEST_CODE_PERMISSION_CAMERA:
				// The results follow the order of the request array (CAMERA, then
				// WRITE_EXTERNAL_STORAGE), so both entries must be granted. An empty array, as
				// after a cancelled dialog, shows the failure toast.
				if (grantResult.length >= 2
						&& grantResult[0] == PackageManager.PERMISSION_GRANTED
						&& grantResult[1] == PackageManager.PERMISSION_GRANTED){
					startCamera();
				}else
					Toast.makeText(mContext.getApplicationContext(),"カメラを起動できませんでした。",Toast.LENGTH_SHORT).show();
				break;
			case REQUEST_CODE_PERMISSION_GALLERY:
				if (grantResult.length >= 1 && grantResult[0] == PackageManager.PERMISSION_GRANTED) {
					startGallery();
				}else
					Toast.makeText(mContext,"ギャラリーを起動できませんでした。",Toast.LENGTH_SHORT).show();
				break;
		}

	}

	/**
	 * カメラ起動
	 */
	private void startCamera(){
		try {
			// A timestamp name built with 24-hour fields ("kk" runs 1–24), used both for the probe
			// entry and for the real output file.
			final String fileName = DateFormat.format("yyyyMMddkkmmss", new Date()) + ".png";
			final ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.TITLE, fileName);
			values.put(MediaStore.Images.Media.MIME_TYPE, "image/png"); // 保存形式
			// A MediaStore row is inserted only to learn where the shared picture store is on
			// disk. HardwareUtil turns its content URI into a file path.
			Uri tmpExternalContentUri = mContext.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			String decodedTmpExternalContentUri = HardwareUtil.getFileAbsolutePath(mContext, tmpExternalContentUri);
			LogUtil.d("## TMP_EXTERNAL_CONTENT_URI ##", (tmpExternalContentUri.getPath() + ""));
			LogUtil.d("## TMP_EXTERNAL_CONTENT_URI(decode) ##", (decodedTmpExternalContentUri + ""));
			mMainPictureTempFile = new File(decodedTmpExternalContentUri);
			// Two levels above the probe file; for a path like <root>/Pictures/x.png this gives
			// <root>. Only the branch below API 24 uses it.
			String fileFolderPath = new File(mMainPictureTempFile.getParent()).getParent();

			// 保存先の取得用に作成した一時エントリとファイルを削除
			mContext.getContentResolver().delete(tmpExternalContentUri, null, null);
			mMainPictureTempFile.delete();

			// インテントを生成
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File imageFile = null;
			if (Build.VERSION.SDK_INT >= 24) {
				imageFile = new File(mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES),fileName);
				mMainPictureCameraFile = imageFile;
				Uri imageUri = FileProvider.getUriForFile(mContext, "jp.co.galnevia.ninpumemo.fileprovider", imageFile);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			} else {
				// Below API 24 the photo goes into a "mommymemo" subfolder of the folder found
				// above. If that folder can neither be found nor created, a toast is shown and the
				// camera is not started.
				File mediaStorageDirectory = new File(fileFolderPath + "/mommymemo");
				if (!mediaStorageDirectory.exists() && !mediaStorageDirectory.mkdirs()) {
					Toast.makeText(mContext, "カメラが起動できませんでした", Toast.LENGTH_SHORT).show();
					return;
				}

				mMainPictureCameraFile = new File(mediaStorageDirectory.getPath() + "/" + fileName);
				Uri outputFileUri = Uri.fromFile(mMainPictureCameraFile);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
			}
			// startActivityForResultを実行する
			startActivityForResult(intent, REQUEST_CODE_CAMERA);

		}catch (java.lang.UnsupportedOperationException uoe) {
			Toast.makeText(mContext, "カメラが起動できませんでした", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * ギャラリー（フォトアプリ）起動
	 *
	 * パーミッション必要
	 * <uses-permission
	 * android:name="android.permission.WRITE_EXTERNAL_STORAGE"/>
	 *
	 * 画像1枚選択
	 */
	private void startGallery(){

		Intent intent;

		if (Build.VERSION.SDK_INT > 19) {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
		} else {
			intent = new Intent(Intent.ACTION_PICK);
		}

		intent.setType("image/*");

		startActivityForResult(intent, REQUEST_CODE_GALLERY);
	}

	/**
	 * インテント結果受け取り
	 */
	@Override
	public void onActivityResult(int requestCode,
			int resultCode, Intent intent) {
		LogUtil.d(TAG, "#onActivityResult requestCode="
				+ requestCode + " resultCode=" + resultCode + " intent=" + intent);
		super.onActivityResult(requestCode, resultCode, intent);

		// リクエストコードで分岐する。
		switch (requestCode) {
		// カメラ
		case REQUEST_CODE_CAMERA:
			((Callback) mContext).onBackFromOtherApplication();
			// 保存が成功した場合、取得した画像を設定
			if (resultCode == Activity.RESULT_OK) {
				try {
					// Registers the new photo with the media scanner before it is handed to
					// TrimmingActivity by its canonical path.
					ApplicationUtil.scanMedia(mContext, mMainPictureCameraFile.getPath());

					// トリミング画面を起動
					Intent imageEditIntent = new Intent(getContext(), TrimmingActivity.class);
					imageEditIntent.putExtra("file_path", mMainPictureCameraFile.getCanonicalPath());
					startActivityForResult(imageEditIntent, REQUEST_CODE_IMAGE_EDIT);
				} catch (IOException e) {
					Toast.makeText(mContext, "カメラから画像を取得できませんでした。",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				// On cancel the file reserved for the camera is removed. The null check covers a
				// recreated fragment whose saved state had no file.
				if (mMainPictureCameraFile != null) {
					mMainPictureCameraFile.delete();
				}
			}
			break;
		case REQUEST_CODE_GALLERY:
			LogUtil.d("MyApp","get back ぎゃらりー");
			((Callback) mContext).onBackFromOtherApplication();

			if (resultCode == Activity.RESULT_OK) {
				final Uri uri = intent.getData();
				// A missing URI, or one with an empty path, leads to a toast and no trimming. The
				// URI is resolved to a file path because TrimmingActivity takes "file_path".
				if (uri != null && !"".equals(uri.getPath())) {
					final String path = HardwareUtil.getFileAbsolutePath(getContext(), uri);

					// トリミング画面を起動
					Intent imageEditIntent = new Intent(getContext(), TrimmingActivity.class);
					imageEditIntent.putExtra("file_path", path);
					startActivityForResult(imageEditIntent, REQUEST_CODE_IMAGE_EDIT);
				} else {
					Toast.makeText(getContext(), "ギャラリーから画像を取得できませんでした。", Toast.LENGTH_SHORT).show();
				}
			}

			break;
		// A trimming result other than RESULT_OK falls through to default and changes nothing, so
		// the previous photo stays set.
		case REQUEST_CODE_IMAGE_EDIT:
			// 加工後
			if (resultCode == Activity.RESULT_OK) {
				mImageFilePath = intent.getStringExtra("file_path");
				final ImageView imageChild = (ImageView) mRootView.findViewById(R.id.image_child);
				// The full file is decoded, then cropped to a centred 96dp square thumbnail, for
				// example 288×288 px at a density of 3.0.
				imageChild.setImageBitmap(ThumbnailUtils.extractThumbnail( BitmapFactory.decodeFile(mImageFilePath), ScreenUtil.dip2px(getContext(), 96), ScreenUtil.dip2px(getContext(), 96)));
				break;
			}
		default:
			break;
		}
	}

	/**
	 * 子供削除処理
	 */
	protected void deleteChild() {

		LogUtil.d(TAG, "#deleteChild babyId=" + mBabyId);

		// データベースアクセスオブジェクト
		final DBOpenHelper dbHelper = DBOpenHelper
				.getInstance(mContext);
		SQLiteDatabase writableDb = null;
		try {
			final BabyDAO dao = new BabyDAO();

			// 削除前に画像ファイル名を取得
			writableDb = dbHelper.getWritableDatabase();
			// The record is read before the delete, because afterwards its image file name can no
			// longer be looked up.
			BabyDTO targetBaby = dao.getBabyById(writableDb, mBabyId);

			// トランザクション開始
			writableDb.beginTransaction();

			// 削除処理
			dao.deleteBabyInfo(writableDb, mBabyId);

			// Success is marked before the image file is removed. An exception during the file
			// step is logged only, and the row deletion is still committed in finally.
			writableDb.setTransactionSuccessful();

			// 画像ファイルが登録されている場合は、画像ファイルを削除
			if (targetBaby != null && targetBaby.getImageName() != null
					&& !"".equals(targetBaby.getImageName())) {
				// 削除
				File babyImgDirectory = new File(
						FileUtil.getBabyDirectoryPath(mContext));
				// The file is found the same way onCreateView builds the photo path: the stored
				// name resolved inside the baby image directory.
				File babyImageFile = new File(babyImgDirectory,
						targetBaby.getImageName());
				if (babyImageFile.exists()) {
					LogUtil.d(TAG, "#onClickDeleteChildInfo delete image path="
							+ babyImageFile.getCanonicalPath());
					babyImageFile.delete();
				}
			}

		} catch (Exception e) {
			LogUtil.e(TAG, "#onClickDeleteChildInfo", e);
		} finally {
			// endTransaction commits only if setTransactionSuccessful was reached. The
			// inTransaction check skips it when an exception came before beginTransaction.
			if (writableDb != null && writableDb.inTransaction()) {
				writableDb.endTransaction();
			}
			// After the helper is closed, onDeletedChild is called whether or not the deletion
			// threw.
			dbHelper.close();
		}

		((Callback) mContext).onDeletedChild();
	}
}
