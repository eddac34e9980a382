/*
 * Shows a background image in a square editing area as wide as the screen, lets the user stack
 * stamp images on top, pick one by tapping, and pass touch gestures to the picked stamp, with an
 * optional frame image drawn above the background. Stamps live in two parallel lists, the views
 * and their drawable resource IDs, which stay in the same order: each new stamp is inserted at
 * index 0, and on every touch release the selected stamp is moved to index 0. The trim, frame and
 * stamp buttons hand control to the host activity through Callback. Saving runs
 * SaveEditImageAsyncTask behind a progress dialog, and a handler then reports the resulting file
 * name to the activity. The views and lists created in onCreateView must exist before
 * setBackground, addStamp or addFrame are called.
 */
package jp.co.galnevia.ninpumemo.editimage;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import jp.co.galnevia.ninpumemo.R;
import jp.co.galnevia.ninpumemo.base.BaseFragment;
import jp.co.galnevia.ninpumemo.base.OnClickSafeListener;
import jp.co.galnevia.ninpumemo.util.BitmapUtil;
import jp.co.galnevia.ninpumemo.util.FileUtil;
import jp.co.galnevia.ninpumemo.util.LogUtil;
import jp.co.galnevia.ninpumemo.util.ScreenUtil;

/**
 * 画像編集Fragment
 */
public class ImageEditFragment extends BaseFragment implements OnEditImageListenerInterface {
	/** TAG **/
	private static final String TAG = "ImageEditFragment";

	/**
	 * newInstance stores both paths under these keys and onCreateView reads them back; either
	 * value may be null.
	 */
	private static final String BUNDLE_KEY_FILE_NAME = "file_name";// 編集画像のファイル名(リサイズしたBitmapを保持してるファイル)
	private static final String BUNDLE_KEY_ORIGINAL_FILE_NAME = "original_file_name";// 編集画像の元データのファイル名（切り抜き・縮小前のファイル名）

	/**
	 * ACTION_DOWN sets MODE_SINGLE, and only that state makes ACTION_UP re-run the hit test; a
	 * second finger resets to MODE_OFF, so the release after a multi-touch gesture keeps the
	 * current target.
	 */
	private static final int MODE_OFF = 0;
	private static final int MODE_SINGLE = 1;
	private static final int MODE_MULTI = 2;
	/**
	 * Item ID of the action-bar "完了" entry, which onOptionsItemSelected maps to saveImage.
	 */
	private static final int MENU_SAVE = 1;

	private String _EditBgFilePath;				//編集する背景画像のファイルパス
	/**
	 * When this stays null, the trim button falls back to _EditBgFilePath.
	 */
	private String _EditBgOriginalFilePath = null;	//編集する背景画像の元データのファイルパス
	private boolean _IsZoom = false;
	private boolean _IsRotate = false;
	private int _Mode = MODE_OFF;
	/**
	 * Passed unchanged to every forwarded touch event; this class assigns it nowhere else, so it
	 * stays false.
	 */
	private boolean _MultiModeStyle = false;
	
	/**
	 * Kept as a field so the handler can read the output file name from the same task instance
	 * once it finishes; each save replaces it.
	 */
	private SaveEditImageAsyncTask _SaveEditImageAsyncTask;
	/**
	 * Shown by saveImage and dismissed by _SaveEditImageHandler.
	 */
	private Dialog mProgressDialog;
	
    /**
     * Public request codes; onActivityResult compares requestCode with REQUEST_CODE_ICON and also
     * requires RESULT_OK.
     */
    public static final int REQUEST_CODE_ICON = 1;
    public static final int REQUEST_CODE_FRAME = 2;

	/**
	 * Set by addStamp and consumed once by onWindowFocusChanged, which shrinks and offsets the
	 * newest stamp when it runs.
	 */
	private boolean _NeedStampFormat = false;
	
	// シークバー用の定数
	private final int SEEK_ZOOM_RATIO = 50;
	/**
	 * The zoom progress is scale × 50 / 2 − 1, so the default progress 9 matches scale 0.4 (the
	 * size given to a new stamp) and the maximum 49 matches scale 2.0. The rotate progress is
	 * angle × 100 + 18000, so 0° maps to 18000, and the range 0–35999 covers −180° up to just
	 * under +180° in steps of 0.01°.
	 */
	private final int SEEK_ZOOM_MIN = 0;
	private final int SEEK_ZOOM_MAX = 49;
	private final int SEEK_ZOOM_DEFAULT_PROGRESS = 9;
	private final int SEEK_ROTATE_RATIO = 100;
	private final int SEEK_ROTATE_MIN = 0;
	private final int SEEK_ROTATE_MAX = 35999;
	private final int SEEK_ROTATE_DEFAULT_PROGRESS = 18000;

	// レイアウト
	private FrameLayout _EditAreaFrame = null;	//画像編集エリアのFrameLayout
	/**
	 * Sits above the stamps and receives every touch. It is brought back to the front after each
	 * selection, because bringToFront on a stamp would otherwise place that stamp above it.
	 */
	private LinearLayout _EditTouchLinear = null;	//画像編集エリアのタッチイベント取得用Linearlayout
	private ImageView _EditBgImg = null;		//背景画像
	private ImageView _EditFrameImg = null;		//フレーム画像
	//シールを画像編集エリアにAddViewした際に返されるInflated Viewを保管するList MatrixImageView
	private List<EditImageMatrixImageView> _AryMatrixImageView = null;
	//シールを画像編集エリアにAddViewした際に返されるInflated ViewのMatrixImageViewに設定するDrawableResourceIDを保管するList
	private List<Integer> _AryDrawableResId = null;

	/**
	 * Candidate found on ACTION_DOWN. It becomes the target only if the ACTION_UP point is still
	 * inside its bounds, and it is cleared after every single-tap release.
	 */
	private EditImageMatrixImageView _TmpTargetImageView = null;	// シール
	/**
	 * Selected stamp. It receives the forwarded touch events and is what the delete button
	 * removes; null means nothing is selected.
	 */
	private EditImageMatrixImageView _TargetImageView = null;	// シール
	
	private ImageView  _BtnFrameImg = null;		//フレームボタン
	private ImageView  _BtnStamp = null;		//スタンプボタン
	private Button	  _BtnSave;			//保存ボタン
	private LinearLayout _BtnSaveLayout;	//保存ボタンレイアウト
	
	private Button	  _BtnZoom = null;				//拡大縮小ボタン
	private Button	  _BtnRotate = null;			//回転ボタン
	private ImageView _BtnDel = null;					//削除ボタン

	/**
	 * 背景画像を取得します
	 * @return
	 */
	public ImageView getEditBgImg() {
		return _EditBgImg;
	}
	/**
	 * 背景画像のファイルパスを取得します
	 * @return
	 */
	public String getEditBgFilePath() {
		return _EditBgFilePath;
	}

	/**
	 * フレーム画像を取得します
	 * @return
	 */
	public ImageView getEditFrameImg() {
		return _EditFrameImg;
	}
	/**
	 * スタンプ画像を取得します
	 * @return
	 */
	public List<EditImageMatrixImageView> getAryMatrixImageView() {
		// Returns the list object itself. Touch releases and addStamp replace the field with a new
		// list, so a reference kept across those events goes stale. Index i here corresponds to
		// index i of getAryDrawableResId.
		return _AryMatrixImageView;
	}
	/**
	 * シール画像のリソースIDを取得します
	 * @return
	 */
	public List<Integer> getAryDrawableResId() {
		return _AryDrawableResId;
	}

	/**
	 * インスタンスを取得します
	 * @return ImageEditFragment
	 */
	public static ImageEditFragment newInstance(String showImagePath, String originalImagePath) {
		// Both paths travel in the arguments Bundle, so they are restored when the fragment is
		// re-created.
		LogUtil.d(TAG,"#newInstance. showImagePath=" + showImagePath + " originalImagePath=" + originalImagePath);
		ImageEditFragment f = new ImageEditFragment();
		Bundle b = new Bundle();
		b.putString(BUNDLE_KEY_FILE_NAME, showImagePath);
		b.putString(BUNDLE_KEY_ORIGINAL_FILE_NAME, originalImagePath);
		f.setArguments(b);
		return f;
	}

	/**
	 * Inflates the layout and wires the touch layer and buttons. It creates the two stamp lists
	 * and then loads the background from the arguments, which must have been set, as newInstance
	 * does, because getArguments() is used without a null check.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Fragment生成
		View fragmentView = inflater.inflate(R.layout.fragment_image_edit, container, false);
		//ActionBarにボタンを追加するためのおまじない
		setHasOptionsMenu(true);
		
		// The view must be focusable in touch mode to receive key events for the listener below.
		fragmentView.setFocusableInTouchMode(true);
		//backキー押下をログ出力
		fragmentView.setOnKeyListener( new View.OnKeyListener(){
			public boolean onKey( View v, int keyCode, KeyEvent event ){
				if( keyCode == KeyEvent.KEYCODE_BACK ){
					LogUtil.d(TAG, "get back key");
				}
				// Returning false leaves the key unconsumed, so back navigation keeps its default
				// behaviour.
				return false;
			}
		});

		//画像編集対象エリアの背景・フレーム画像
		_EditAreaFrame = (FrameLayout)fragmentView.findViewById(R.id.edit_area_frame);
		_EditTouchLinear = (LinearLayout)fragmentView.findViewById(R.id.edit_touch_area);
		_EditBgImg = (ImageView)fragmentView.findViewById(R.id.edit_bg_img);
		_EditFrameImg = (ImageView)fragmentView.findViewById(R.id.edit_frame_img);

		_EditTouchLinear.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// With no stamps there is nothing to select. The candidate is cleared and the
				// event is consumed without forwarding.
				if(  null == _AryMatrixImageView
				|| 0 == _AryMatrixImageView.size()
				|| null == _AryDrawableResId
				|| 0 == _AryDrawableResId.size()
				){
					//対象のImageViewがセットされていない場合はなにもせずリターン
					_TmpTargetImageView = null;
					return true;
				}
			    // ACTION_MASK strips the pointer index so that second-finger actions match their
			    // case labels.
			    switch (event.getAction() & MotionEvent.ACTION_MASK) {
			    	//１つ目のタッチ時に呼ばれる
			        case MotionEvent.ACTION_DOWN:
			        	_Mode = MODE_SINGLE;
						//タッチされたImageViewを取得
			        	EditImageMatrixImageView tmpImageView = null;
			        	// Scans from index 0, which holds the most recently selected or added
			        	// stamp, so where stamps overlap, that one wins. A miss resets
			        	// tmpImageView to null, so it ends up null if nothing was hit.
			        	for(int i=0; i<_AryMatrixImageView.size(); i++){
							//ImageViewのビットマップサイズより表示範囲を算出

			        		tmpImageView = _AryMatrixImageView.get(i);
			        		// Hit box: the centre is the stamp's distance plus half the unscaled
			        		// drawable size, and the half-extents are the size × scale / 2.
			        		// Example: a 200×100 drawable at distance (50,30) with scale 0.4 has
			        		// its centre at (150,80) and half-extents 40 and 20, so it is hit for
			        		// x in 110–190 and y in 60–100.
			        		Rect bitmapSize = tmpImageView.getDrawable().getBounds();

							//判定領域の中心位置
							float bitmapCenterX = tmpImageView.getDistanceX() + (float)bitmapSize.width()/2;
							float bitmapCenterY = tmpImageView.getDistanceY() + (float)bitmapSize.height()/2;

							//判定領域の幅
							float bitmapWidth =  (float)bitmapSize.width() * tmpImageView.getScale() / 2;
							float bitmapHeight =  (float)bitmapSize.height() * tmpImageView.getScale() / 2;

							// タッチしたImageViewを判定
							if(  event.getX() >=  (bitmapCenterX - bitmapWidth)
							&&	 event.getX() <=  (bitmapCenterX + bitmapWidth)
							&&	 event.getY() >=  (bitmapCenterY - bitmapHeight)
							&&	 event.getY() <=  (bitmapCenterY + bitmapHeight)
							){
								break;
							}
							tmpImageView = null;
			        	}
			        	if(null == tmpImageView){
				        	_TmpTargetImageView = null;
			        	}else{
				        	_TmpTargetImageView = tmpImageView;
			        	}
			        	break;
			    	//２つ目のタッチ時に呼ばれる
			    	case MotionEvent.ACTION_POINTER_DOWN:
			    	    // Any second finger drops out of single mode, so the coming ACTION_UP does
			    	    // not change the selection.
			    	    _Mode = MODE_MULTI;
			    	    _Mode = MODE_OFF;
			    		break;
			    	//２つ目のタッチ終了時に呼ばれる
			    	case MotionEvent.ACTION_POINTER_UP:
			    		_Mode = MODE_OFF;
			    		break;
			    	//１つ目のタッチ終了時に呼ばれる
			        case MotionEvent.ACTION_UP:
					if(_Mode == MODE_SINGLE) {
						// A tap that began on empty space deselects every stamp.
						if(null == _TmpTargetImageView){
							//タッチしていない場合はターゲットを未選択にする
							_TargetImageView = null;
							//すべてのImageViewのターゲット解除
							for(int i=0; i<_AryMatrixImageView.size(); i++){
								EditImageMatrixImageView imageView = _AryMatrixImageView.get(i);
								imageView.setIsTarget(false);
							}
							_Mode = MODE_OFF;
							break;
						}

						//ImageViewのビットマップサイズより表示範囲を算出
						Rect bitmapSize = _TmpTargetImageView.getDrawable().getBounds();
						//判定領域の中心位置
						float bitmapCenterX = _TmpTargetImageView.getDistanceX() + (float)bitmapSize.width()/2;
						// Runs the same box test again with the release point, so a press that
						// started on a stamp but ended outside it selects nothing.
						float bitmapCenterY = _TmpTargetImageView.getDistanceY() + (float)bitmapSize.height()/2;
						//判定領域の幅
						float bitmapWidth =  (float)bitmapSize.width() * _TmpTargetImageView.getScale() / 2;
						float bitmapHeight =  (float)bitmapSize.height() * _TmpTargetImageView.getScale() / 2;

						// タッチしたImageViewを判定
						if(  event.getX() >= (bitmapCenterX - bitmapWidth)
						&&	 event.getX() <= (bitmapCenterX + bitmapWidth)
						&&	 event.getY() >= (bitmapCenterY - bitmapHeight)
						&&	 event.getY() <= (bitmapCenterY + bitmapHeight)
						){
							// 押下した座標がViewの範囲内
							_TargetImageView = _TmpTargetImageView;

							//タッチしたImageViewを最前面に表示
							_TargetImageView.bringToFront();
							//タッチイベント受け取り用レイアウトを最前面に表示
							_EditTouchLinear.bringToFront();

							//拡大率をシークバーの値に換算
							int Zoom = new BigDecimal(_TargetImageView.getScale())
												.multiply(new BigDecimal(SEEK_ZOOM_RATIO))
											.divide(new BigDecimal(2))
											.subtract(new BigDecimal(1))
											.setScale(0, BigDecimal.ROUND_HALF_UP)
											.intValue();

							//回転角度をシークバーの値に換算
							int Angle = new BigDecimal(_TargetImageView.getAngle()).multiply(new BigDecimal(SEEK_ROTATE_RATIO)).add(new BigDecimal(SEEK_ROTATE_DEFAULT_PROGRESS)).setScale(2,BigDecimal.ROUND_HALF_UP).intValue();

						}else{
							// ターゲットにできなかった場合
							_TargetImageView = null;
							//タッチイベント受け取り用レイアウトを最前面にもってくる
							_EditTouchLinear.bringToFront();
						}
						//一時退避用ターゲットをリセット
						_TmpTargetImageView = null;
					}

					//ここでモードをリセット
					_Mode = MODE_OFF;

					// Rebuilds both lists with the target first and the other items in their
					// previous order. Example: [A,B,C] with B selected becomes [B,A,C]. The same
					// skipped index is used for both lists, which keeps them parallel.
					List<EditImageMatrixImageView> tmpAryMatrixImageView = new ArrayList<EditImageMatrixImageView>();
					List<Integer> tmpAryDrawableResId = new ArrayList<Integer>();
					// Integer rather than int so that null can mean no target was found in the
					// list.
					Integer selectPosition = null;
					//配列をソート アップ時に選択したImageViewを配列の先頭に持ってくる。
					if(null != _TargetImageView){
						_TargetImageView.setIsTarget(true);
						for(int i=0; i<_AryMatrixImageView.size(); i++){
							EditImageMatrixImageView imageView = _AryMatrixImageView.get(i);
							if(imageView.equals(_TargetImageView)){
								//タッチしたImageViewの位置を控えておく
								selectPosition = i;
								//配列の最前面にもってくる
								tmpAryMatrixImageView.add(_AryMatrixImageView.get(i));
								tmpAryDrawableResId.add(_AryDrawableResId.get(i));
								break;
							}
						}
					}

					//すべてのImageViewのターゲット解除
					for(int i=0; i<_AryMatrixImageView.size(); i++){
						//先頭に持ってきたImageViewは処理しない
						if(null != selectPosition && selectPosition.intValue() == i){
							continue;
						}
						EditImageMatrixImageView imageView = _AryMatrixImageView.get(i);
						imageView.setIsTarget(false);
						tmpAryMatrixImageView.add(imageView);
					}
					// Also runs after a multi-touch release, when the existing target is moved to
					// the front as well.
					_AryMatrixImageView = tmpAryMatrixImageView;


					//すべてのDrawableResIDを並び替え
					for(int i=0; i<_AryDrawableResId.size(); i++){
						//先頭に持ってきたImageViewは処理しない
						if(null != selectPosition && selectPosition.intValue() == i){
							continue;
						}
						tmpAryDrawableResId.add(_AryDrawableResId.get(i));
					}
					_AryDrawableResId = tmpAryDrawableResId;

					changeSeekBarVisibleState();
			    }

		    	// Runs after the switch for every action, so the target in effect at each event
		    	// also receives the down, move and up events.
		    	if(null == _TargetImageView){
		    		LogUtil.d(TAG, "There is no target.");
		    	}else{
		    		//ターゲットがある場合は、タッチイベントをImageVieWにまわす
					_TargetImageView.myTouchEvent(event, _MultiModeStyle);
		    	}
		    	//ターゲットのImageViewを再表示
		    	_EditAreaFrame.invalidate();
		    	//削除ボタンの有効化無効化
				if(null == _TargetImageView){
					// The delete button is enabled exactly when a target exists after this event.
					_BtnDel.setEnabled(false);
				}else{
					_BtnDel.setEnabled(true);
				}

				// Every path returns true, so this layer consumes all touches and the views under
				// it get none directly.
				return true;
			}
		});



		//AddViewしたImageViewを追加する用のList
		_AryMatrixImageView = new ArrayList<EditImageMatrixImageView>();
		//AddViewしたImageViewに追加する用のDrawableResourceIDを保管するList
		_AryDrawableResId = new ArrayList<Integer>();
		
		//保存ボタン
		_BtnSave = (Button)fragmentView.findViewById(R.id.editimage_bar_btn_save);
		// The click does nothing unless a background and at least a frame or a stamp are present;
		// see the listener.
		_BtnSave.setOnClickListener(_OnClickListenerBtnSave);

		//フレームボタン
		_BtnFrameImg = (ImageView)fragmentView.findViewById(R.id.btn_frame);
		// Frame, stamp and trim clicks do nothing when the host activity does not implement
		// Callback.
		_BtnFrameImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FragmentActivity activity = getActivity();
				if(activity instanceof Callback){
					((Callback)activity).onClickFrame();
				}
			}
		});

		//スタンプ一覧ボタン
		_BtnStamp = (ImageView)fragmentView.findViewById(R.id.btn_stamp);
	    _BtnStamp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// At 10 or more stamps a toast is shown and the activity is not asked to open the
				// stamp picker.
				if( 10<= _AryMatrixImageView.size() ){
					Toast.makeText(getActivity().getApplicationContext(), "これ以上スタンプを配置するには、一度画像編集を完了してから再度画像編集をおこなってください。", Toast.LENGTH_LONG).show();
					//画面遷移しない
				}else{
					FragmentActivity activity = getActivity();
					if(activity instanceof Callback){
						((Callback)activity).onClickStamp();
					}
				}
			}

		});

		//切り抜きボタン
		final ImageView btnTrim = (ImageView)fragmentView.findViewById(R.id.btn_trim);
		// Sends the untrimmed original when one was given, so trimming starts from the full image
		// instead of the resized copy.
		btnTrim.setOnClickListener(new OnClickSafeListener() {
			@Override
			public void fireOnClick(View v) {
				super.fireOnClick(v);
				FragmentActivity activity = getActivity();
				if(activity instanceof Callback){
					LogUtil.d(TAG,"original image file=" + _EditBgOriginalFilePath);
					//オリジナルの画像ファイルを引数にする
					if(_EditBgOriginalFilePath != null) {
						((Callback)activity).onClickTrimming(_EditBgOriginalFilePath);
					} else {
						((Callback)activity).onClickTrimming(_EditBgFilePath);
					}
					
				}
			}
		});
		
		//対象削除ボタン
		_BtnDel = (ImageView)fragmentView.findViewById(R.id.btn_del);
	    // Looks up the target in the list, clears its image, removes it from the frame, and
	    // removes the same index from both lists so they stay parallel.
	    _BtnDel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Covers a click arriving while nothing is selected, even though the button state
				// normally prevents it.
				if(  null == _AryMatrixImageView
				  || 0 == _AryMatrixImageView.size()
				  || null == _TargetImageView){
	
					//削除対象がない場合は削除ボタンを無効化
					//※ボタンの有効化無効化で制御しているがすり抜ける場合も想定しとく
					_BtnDel.setEnabled(false);
				}else{
					EditImageMatrixImageView imageView = null;
					for(int i=0; i<_AryMatrixImageView.size(); i++){
						imageView = _AryMatrixImageView.get(i);
						if(_TargetImageView.equals(imageView)){
					        _TargetImageView.destroyDrawingCache();
					        _TargetImageView.setImageMatrix(null);
					        _TargetImageView.setImageBitmap(null);
					        _TargetImageView.setImageDrawable(null);
							_TargetImageView = null;

					        imageView.destroyDrawingCache();
					        imageView.setImageMatrix(null);
					        imageView.setImageBitmap(null);
					        imageView.setImageDrawable(null);
							_EditAreaFrame.removeView(imageView);
							_AryMatrixImageView.remove(i);
							// i is a primitive int, so this calls List.remove(int index) and drops
							// the resource ID at that position, not an element equal to i.
							_AryDrawableResId.remove(i);
							_BtnDel.setEnabled(false);
							break;
						}
					}
				}
				//EditAreaFrameレイアウトのInvalidate
				_EditAreaFrame.invalidate();
			}
		});

		Bundle b = getArguments();

		// 背景画像をImageViewにセットする
		String fileName = b.getString(BUNDLE_KEY_FILE_NAME, null);
		// Without a file name no background is loaded; _EditBgFilePath then stays null.
		if(fileName != null){
			setBackground(fileName);
		}

		// 切り抜き・縮小前の元画像の情報を取得しておく
		_EditBgOriginalFilePath = b.getString(BUNDLE_KEY_ORIGINAL_FILE_NAME, null);
		LogUtil.d(TAG,"_EditBgOriginalFilePath=" + _EditBgOriginalFilePath);
		return fragmentView;
	}


	/**
	 * clear() removes items added by the activity or other fragments, leaving the single "完了"
	 * entry.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		LogUtil.d(TAG,"#onCreateOptionsMenu");
		menu.clear();
		menu.add(Menu.NONE, MENU_SAVE, Menu.NONE, "完了")
			.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
		case MENU_SAVE:
			saveImage();
			return true;
		}
		// Other item IDs go to the default handling.
		return super.onOptionsItemSelected(item);
	}


	/**
	 * Sizes the edit area, the touch layer, the background and the frame to the screen width on
	 * both axes each time the fragment starts; for example, a 1080-pixel-wide screen gives
	 * 1080×1080.
	 */
	@Override
	public void onStart() {
		super.onStart();
		int w = ScreenUtil.getDisplaySize(getActivity()).x;// 画面の幅を正方形(幅＝高さ)にする
		LogUtil.d(TAG,"#onStart displayWidth=" + w);
		FrameLayout.LayoutParams editAreaLayoutParams = new FrameLayout.LayoutParams(w, w);// レイアウトパラメータをセット 幅は画面のサイズと同じにする
        _EditAreaFrame.setLayoutParams(editAreaLayoutParams);
        FrameLayout.LayoutParams editTouchLayoutParams = new FrameLayout.LayoutParams(w, w);// レイアウトパラメータをセット 幅は画面のサイズと同じにする
        _EditTouchLinear.setLayoutParams(editTouchLayoutParams);
        FrameLayout.LayoutParams editBgLayoutParams = new FrameLayout.LayoutParams(w, w);// レイアウトパラメータをセット 幅は画面のサイズと同じにする
        _EditBgImg.setLayoutParams(editBgLayoutParams);
        FrameLayout.LayoutParams editFrameLayoutParams = new FrameLayout.LayoutParams(w, w);// レイアウトパラメータをセット 幅は画面のサイズと同じにする
        _EditFrameImg.setLayoutParams(editFrameLayoutParams);
	}


	/**
	 * 背景画像をImageViewにセットします
	 * @param fileName
	 */
	public void setBackground(String fileName) {

		// Records the path, which is used by the trim fallback, and decodes the file sampled
		// towards a w×w square instead of at full resolution.
		int w = ScreenUtil.getDisplaySize(getActivity()).x;// 画面の幅を正方形(幅＝高さ)にする
		_EditBgFilePath = fileName;
		// 編集領域のサイズとImageViewのサイズを合わせる
		FrameLayout.LayoutParams bgLayoutParams = new FrameLayout.LayoutParams(w, w);// レイアウトパラメータをセット 幅は画面のサイズと同じにする
		_EditBgImg.setLayoutParams(bgLayoutParams);

		// ファイルからデコードして表示する
		String appDirPath = FileUtil.getAppTmpDirectoryPath(getActivity());
		LogUtil.d(TAG,"#setBackground appDirPath=" + appDirPath +" fn=" + fileName);
		File file = new File(fileName);
		Bitmap image = BitmapUtil.decodeSampleBitmapFromFile(file.getAbsolutePath(), w, w);// 取得
		_EditBgImg.setImageBitmap(image);
		// Forces a redraw so the new bitmap appears at once.
		_EditBgImg.invalidate();	// 画面に即反映させるのに必要

	}

	/**
	 * When addStamp has set the flag and a target exists, moves the stamp by a quarter of the
	 * screen width on both axes and sets it to scale 0.4. Example: a 1080-pixel-wide screen gives
	 * a shift of (270,270). The flag is cleared, so this happens once per added stamp.
	 */
	public void onWindowFocusChanged(boolean hasFocus) {
		if(_NeedStampFormat && _TargetImageView != null) {
			// 描画サイズが決まるとき
			int displayWidth = ScreenUtil.getDisplaySize(getActivity()).x;
			float screenX = (float) displayWidth /4;

			_TargetImageView.translate(screenX, screenX);
			_TargetImageView.zoom(0.4F,false);
			_NeedStampFormat = false;
		}
	}

	/**
	 * シールを追加します
	 * @param resourceId シールのｒID
	 */
	public void addStamp(int resourceId) {
		// A resource ID of 0 is ignored. Otherwise the stamp is decoded, inflated, made the target
		// and inserted at index 0 of both lists.
		LogUtil.d(TAG, "resource id="+resourceId);
		if(resourceId == 0) {
			return;
		}
		// The stamp bitmap is sampled towards half the screen width, for example 540×540 on a
		// 1080-pixel-wide screen.
		int displayWidth = ScreenUtil.getDisplaySize(getActivity()).x/2;
		Bitmap bitmap = BitmapUtil.decodeSampledBitmapFromResource(getResources(), resourceId, displayWidth, displayWidth);

		//戻り値はInflateしたViewなのでキャストして編集
		LayoutInflater inflater =
			(LayoutInflater)getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		EditImageMatrixImageView imageView =
			(EditImageMatrixImageView)inflater.inflate(R.layout.edit_image_matrix, null);
		// Registers this fragment so the stamp's zoom and rotate callbacks reach onZoom and
		// onRotate.
		imageView.setOnEditImageListener(this);

		imageView.setImageBitmap(bitmap);

		//最初にセットされたImageViewはターゲット
		_TargetImageView = imageView;
		_TargetImageView.setIsTarget(true);

		//スタンプを追加したら少し縮小
		_NeedStampFormat = true;

		//編集エリアにシールを追加
		_EditAreaFrame.addView(imageView);

		// The new stamp goes first and every older stamp follows with its selection cleared,
		// matching the order used by the touch code.
		List<EditImageMatrixImageView> tmpAryMatrixImageView = new ArrayList<EditImageMatrixImageView>();
		tmpAryMatrixImageView.add(imageView);

		//すべてのImageViewのターゲット解除
		for(int i=0; i<_AryMatrixImageView.size(); i++){
			EditImageMatrixImageView imagetmp = _AryMatrixImageView.get(i);
			imagetmp.setIsTarget(false);
			tmpAryMatrixImageView.add(imagetmp);
		}
		_AryMatrixImageView = tmpAryMatrixImageView;


		//すべてのDrawableResIDを並び替え
		List<Integer> tmpAryDrawableResId = new ArrayList<Integer>();
		// The ID is inserted at index 0 to stay aligned with the view list.
		tmpAryDrawableResId.add(Integer.valueOf(resourceId));
		for(int i=0; i<_AryDrawableResId.size(); i++){
			tmpAryDrawableResId.add(_AryDrawableResId.get(i));
		}
		_AryDrawableResId = tmpAryDrawableResId;
		// _TargetImageView was assigned above, so the delete button ends up enabled here.
		if(null == _TargetImageView){
			_BtnDel.setEnabled(false);
		}else{
			_BtnDel.setEnabled(true);
		}

		//シークバーの表示可否設定
		changeSeekBarVisibleState();
		setStampPosition();
	}


	/**
	 * フレームを背景画像にセットします
	 * @param resourceId フレーム画像のr ID
	 */
	public void addFrame(int resourceId) {

		// 0 clears the frame overlay; any other ID is decoded to screen-width size and replaces
		// the current frame.
		if(resourceId == 0){
			//フレーム画像が未設定の場合
	        _EditFrameImg.destroyDrawingCache();
	        _EditFrameImg.setImageMatrix(null);
	        _EditFrameImg.setImageBitmap(null);
	        _EditFrameImg.setImageDrawable(null);
		}else{
			//フレーム画像を背景画像の上のImageViewにセットする
			int displayWidth = ScreenUtil.getDisplaySize(getActivity()).x;
			Bitmap image = BitmapUtil.decodeSampledBitmapFromResource(getResources(), resourceId, displayWidth, displayWidth);
			//既に設定済みのデータが存在する場合は、いったん削除
	        _EditFrameImg.destroyDrawingCache();
	        _EditFrameImg.setImageBitmap(image);
		}
		// Forces a redraw so the change appears at once.
		_EditFrameImg.invalidate();	// 画面に即反映させるのに必要
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		LogUtil.d(TAG,"#onActivityResult requestCode="+requestCode+" resultCode="+resultCode+" data="+data);
		super.onActivityResult(requestCode, resultCode, data);

		// Tests whether the "stamp" extra is non-null, non-empty and not "0".
		if (requestCode == REQUEST_CODE_ICON && resultCode == Activity.RESULT_OK){
			if(data != null && data.getStringExtra("stamp") != null && data.getStringExtra("stamp") != null  &&  !"".equals(data.getStringExtra("stamp")) &&  !"0".equals(data.getStringExtra("stamp"))) {
			}

		}
	}

	/**
	 * ScanCompletedListener
	 */
	private MediaScannerConnection.OnScanCompletedListener _ScanCompletedListener = new MediaScannerConnection.OnScanCompletedListener() {
		/* (非 Javadoc)
		 * @see android.media.MediaScannerConnection.OnScanCompletedListener#onScanCompleted(java.lang.String, android.net.Uri)
		 */
		public void onScanCompleted(String path, Uri uri) {
			// Only logs the scanned path.
			LogUtil.v("OnScanCompletedListener", "Scan completed: path = "+path);
		}
	};
	
	/**
	 * Exposes the listener to code that runs a media scan on a saved file.
	 */
	public MediaScannerConnection.OnScanCompletedListener getScanCompletedListener() {
		return _ScanCompletedListener;
	}

	/**
	 * 保存ボタンリスナ
	 */
	private View.OnClickListener _OnClickListenerBtnSave = new View.OnClickListener() {

		// Saves only when a background drawable exists together with a frame or at least one
		// stamp. The action-bar "完了" item calls saveImage without this check.
		public void onClick(View v) {

			if(  (
					(_EditFrameImg != null && _EditFrameImg.getDrawable() != null)
				||	(
						_AryMatrixImageView != null
					&&	_AryMatrixImageView.size() != 0
					)
				)
			&& (_EditBgImg != null && _EditBgImg.getDrawable() != null) ) {
				saveImage();
			}
		}
	};

	// 編集画像を保存
	private void saveImage(){
		// プログレスDialogを表示
		mProgressDialog = TrimmingFragment.LoadingDialog.getDialog(getActivity());
		// Each call creates a new task and gives it this fragment and the handler, which later
		// dismisses the dialog.
		mProgressDialog.show();
		_SaveEditImageAsyncTask = new SaveEditImageAsyncTask(this,_SaveEditImageHandler);
		_SaveEditImageAsyncTask.execute();
	}
	
	/**
	 * ハンドラ
	 */
	private Handler _SaveEditImageHandler = new Handler(){

		// Uses the no-argument Handler constructor, so messages run on the Looper of the thread
		// that created the fragment.
		@Override
		public void handleMessage(Message msg) {

			// プログレスDialogを閉じる
			mProgressDialog.dismiss();
			// getActivity() is null after the fragment detaches, in which case the dialog is
			// closed but no result is reported.
			if(getActivity() != null && getActivity() instanceof ImageEditFragment.Callback){
				((ImageEditFragment.Callback)getActivity()).onSaveFinish(_SaveEditImageAsyncTask.getTmpImgFileName());
			}
		}

	};


	/**
	 * 呼び出し元アクティビティに対するコールバックIF。
	 */
	interface Callback {
		/**
		 * 切抜きボタンをクリックしたとき呼ばれる。
		 * @param filePath
		 */
		void onClickTrimming(String filePath);
		/**
		 * フレームボタンをクリックしたとき呼ばれる。
		 */
		void onClickFrame();
		/**
		 * スタンプボタンをクリックしたとき呼ばれる。
		 */
		void onClickStamp();
		/**
		 * 保存終了時に呼ばれる。
		 * @param tmpImgFileName
		 */
		void onSaveFinish(String tmpImgFileName);
	}


	/* (非 Javadoc)
	 * @see jp.co.galnevia.ninpumemo.editimage.OnEditImageListenerInterface#onZoom(float)
	 */
	@Override
	public void onZoom(float ratio) {
		// Uses the same mapping as the touch-release code: ratio × 50 / 2 − 1, rounded half-up, so
		// 0.4 gives 9 and 1.0 gives 24. Dividing by 2 always terminates, so BigDecimal.divide
		// without a scale does not throw here.
		int Zoom = new BigDecimal(ratio)
		.multiply(new BigDecimal(SEEK_ZOOM_RATIO))
		.divide(new BigDecimal(2))
		.subtract(new BigDecimal(1))
		.setScale(0, BigDecimal.ROUND_HALF_UP)
		.intValue();
	}
	
	/* (非 Javadoc)
	 * @see jp.co.galnevia.ninpumemo.editimage.OnEditImageListenerInterface#onRotate(float)
	 */
	@Override
	public void onRotate(float agl) {
		// Computes angle × 100 + 18000, kept to 2 decimal places; intValue then truncates.
		// Example: 90° gives 27000 and 0.123° gives 18012.
		int Angle = new BigDecimal(agl).multiply(new BigDecimal(SEEK_ROTATE_RATIO)).add(new BigDecimal(SEEK_ROTATE_DEFAULT_PROGRESS)).setScale(2,BigDecimal.ROUND_HALF_UP).intValue();
		//負の角度の場合は360°を加算して補正
		if(Angle < 0){
			// Wraps values below 0 by one full turn. Example: −200° gives −2000, which becomes
			// 34000.
			Angle = Angle + 36000;
		}
	}

	private void changeSeekBarVisibleState(){
	}
	
	public void setStampPosition(){
	}


}
