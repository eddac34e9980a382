/*
 * Flattens the edit fragment's frame, stamps and background into a 1000×1000 PNG in the app's
 * temporary directory, working on a background thread. The frame and stamps are first drawn with
 * their on-screen matrices onto a square bitmap as wide as the display. That bitmap is scaled to
 * 1000×1000 and laid over the background read from the fragment's background file path. The
 * outcome is kept in _Result and _TmpImgFileName. Both onPostExecute and a dialog cancel send only
 * an empty message 0 to the handler, so those getters are the only way to learn the outcome.
 */
package jp.co.galnevia.ninpumemo.editimage;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import java.io.IOException;
import java.util.List;

import jp.co.galnevia.ninpumemo.R;
import jp.co.galnevia.ninpumemo.util.BitmapUtil;
import jp.co.galnevia.ninpumemo.util.FileUtil;
import jp.co.galnevia.ninpumemo.util.LogUtil;
import jp.co.galnevia.ninpumemo.util.ScreenUtil;

/**
 * 画像編集を保存するAsyncTask.
 */
final class SaveEditImageAsyncTask extends AsyncTask<String, Integer, Long> implements DialogInterface.OnCancelListener {
	// Logクラス(お作法)
	final String TAG = "SaveEditImageAsyncTask";

	// メンバ変数
	private ImageEditFragment _Fragment;
	/**
	 * Stays RESULT_CANCELED unless the save step finishes without an IOException.
	 */
	private int _Result = Activity.RESULT_CANCELED;
	/**
	 * Set only when FileUtil.saveImage returns a non-null path, so it can stay null even after
	 * _Result becomes RESULT_OK.
	 */
	private String _TmpImgFileName = null;
	private Handler _Handler;

	/**
	 * コンストラクタ
	 * 
	 * @param fragment
	 */
	public SaveEditImageAsyncTask(ImageEditFragment fragment, Handler handler) {
		super();
		_Fragment = fragment;
		_Handler = handler;
	}

	public int getResult() {
		return _Result;
	}

	public String getTmpImgFileName() {
		return _TmpImgFileName;
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see android.os.AsyncTask#onPreExecute()
	 */
	@Override
	protected void onPreExecute() {
		LogUtil.d(TAG, "onPreExecute");
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected Long doInBackground(String... params) {
		LogUtil.d(TAG, "#doInBackground start");

		Paint paint = new Paint();
		paint.setAntiAlias(true);

		// Width is used for both sides so the layer is square. For example, a 1080-pixel-wide
		// display gives a 1080×1080 bitmap, and the same width is passed to prepareCombine below.
		final int displayWidth = ScreenUtil.getDisplaySize(_Fragment.getActivity()).x; // スタンプ合成時の中間Bitmapは画面サイズ×画面サイズで作成する
		final int displayHeight = displayWidth;

		Bitmap temp = Bitmap.createBitmap(displayWidth, displayHeight, Bitmap.Config.ARGB_8888);
		Canvas combineCanvas = new Canvas(temp);

		// フレーム画像の合成
		LogUtil.d(TAG, "write frame start");
		final ImageView editFrameImg = _Fragment.getEditFrameImg();
		if (editFrameImg != null && editFrameImg.getDrawable() != null) //フレーム画像が選択されている
		{
			final Bitmap frameImg = ((BitmapDrawable) editFrameImg.getDrawable()).getBitmap();
			// The view's own image matrix places the frame exactly as it appears on screen.
			final Matrix frameMatrix = editFrameImg.getImageMatrix();

			if (frameImg != null && frameMatrix != null) {
				combineCanvas.drawBitmap(frameImg, frameMatrix, paint);
			}
		}

		LogUtil.d(TAG, "write stamp start");
		final List<EditImageMatrixImageView> aryMatrixImageView = _Fragment.getAryMatrixImageView();
		LogUtil.d(TAG, "aryMatrixImageView size=" + aryMatrixImageView.size());
		if (aryMatrixImageView == null || aryMatrixImageView.size() == 0) //スタンプ画像の数が0
		{
			// do nothing
		} else {
			// z-index順に下から順番にスタンプ画像を合成する
			for (int i = aryMatrixImageView.size() - 1; i >= 0; i--) {
				// The loop runs from the last index down, so index 0 is drawn last and ends up on
				// top.
				LogUtil.d(TAG, "  stamp start index=" + i);
				if (aryMatrixImageView.get(i) == null ||
						aryMatrixImageView.get(i).getDrawable() == null ||
						aryMatrixImageView.get(i).getImageMatrix() == null) //データ異常
				{
					// do nothing
				} else {
					// 画像とマトリックスを取得する
					final EditImageMatrixImageView matrixView = aryMatrixImageView.get(i);

					// DrawableのIDを取得する
					final List<Integer> aryDrawableResId = _Fragment.getAryDrawableResId();
					// Stamp views and resource IDs are parallel lists matched by index. A stamp
					// whose index has no ID, or whose ID is 0, is skipped.
					if (aryDrawableResId == null || i >= aryDrawableResId.size()) //スタンプ画像のIDリストが取得できない
					{
						// do nothing
					} else {
						final Integer iDrawableResId = aryDrawableResId.get(i);
						if (iDrawableResId == null || iDrawableResId.intValue() == 0) //スタンプ画像のIDが取得できない
						{
							// do nothing
						} else {
							LogUtil.d(TAG, "stamp id=" + iDrawableResId);

							// Resourcesから画像を読み込む
							Bitmap stamp = BitmapUtil.decodeSampledBitmapFromResource(_Fragment.getResources(),
									iDrawableResId, displayWidth, displayHeight);

							if (stamp == null) {
								// do nothing
							} else {
								// 画像を中間Bitmapの大きさに拡大する
								Bitmap resizeStamp = BitmapUtil.resizeImage(stamp, displayWidth, displayHeight);

								// 中間Bitmapに合成
								combineCanvas.drawBitmap(resizeStamp, matrixView.prepareCombine(displayWidth), paint);

								// メモリ解放
								resizeStamp.recycle();

								LogUtil.d(TAG, "  stamp end index=" + i);
							}

						}

					}

				}
			}
		}

		LogUtil.d(TAG, "change scale");
		int resizeWidth;
		int resizeHeight;
		int targetWidth;
		int targetHeight;
		float scaleWidth = 1; // 1=原寸
		float scaleHeight;
		{
			// 1000×1000画像の大きさに変換する
			resizeWidth = temp.getWidth();
			resizeHeight = temp.getHeight();
			targetWidth = 1000;
			targetHeight = 1000;
			// The layer is square, so both ratios are equal. For example, a width of 1080 gives
			// 1000/1080 ≈ 0.926, and the scaled copy comes out at 1000×1000.
			scaleWidth = Math.min((float) targetWidth / resizeWidth, (float) targetWidth / resizeHeight);
			scaleHeight = scaleWidth;

			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);

			temp = Bitmap.createBitmap(temp, 0, 0, resizeWidth, resizeHeight, matrix, true);
		}

		// 原画と合成
		LogUtil.d(TAG, "merge start");
		// The final bitmap takes the background first, then the scaled frame-and-stamp layer on
		// top, both at 1000×1000.
		final Bitmap bmp = Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);

		// 背景画像を描画
		LogUtil.d(TAG, "  load background");
		// Decoded with 1000×1000 as the sampling target, so a large photo is read at reduced size.
		// The exact size still varies, which is why the fitting below is needed.
		Bitmap srcBg = BitmapUtil.decodeSampleBitmapFromFile(_Fragment.getEditBgFilePath(), targetWidth, targetHeight);

		resizeWidth = srcBg.getWidth();
		resizeHeight = srcBg.getHeight();

		// 背景画像は以下のようにアスペクト比を保ったまま拡大・縮小して描画する
		if (resizeWidth == targetWidth && resizeHeight == targetHeight) {
			//背景画像が正方形の時
			canvas.drawBitmap(srcBg, 0, 0, paint);
		} else {
			LogUtil.d(TAG, "  change background scale");

			// Only a background that is not exactly 1000×1000 gets this white fill, which shows in
			// the margins left by fitting.
			canvas.drawColor(Color.WHITE);

			float bgScale = 1.0f;
			float bgTranslateX = 0.0f;
			float bgTranslateY = 0.0f;

			// アスペクト比を保ってうまく描画されるように拡大率と移動量を設定
			if (resizeWidth >= resizeHeight) {
				// Landscape or square: fit the width and center vertically. 800×600 gives scale
				// 1.25, height 750 and a top offset of (1000−750)/2 = 125, while 500×500 gives
				// scale 2 and offset 0.
				bgScale = (float) targetWidth / (float) resizeWidth;
				bgTranslateY = ((float) targetHeight - (float) resizeHeight * bgScale) / 2.0f;
			} else {
				// Portrait: fit the height and center horizontally. 600×800 gives scale 1.25,
				// width 750 and a left offset of 125.
				bgScale = (float) targetHeight / (float) resizeHeight;
				bgTranslateX = ((float) targetWidth - (float) resizeWidth * bgScale) / 2.0f;
			}

			Matrix matrix = new Matrix();
			matrix.postScale(bgScale, bgScale);
			// Scale is applied before translate, so the offsets are in output pixels of the
			// 1000×1000 canvas.
			matrix.postTranslate(bgTranslateX, bgTranslateY);

			canvas.drawBitmap(srcBg, matrix, paint);
		}

		LogUtil.d(TAG, "  merge");
		canvas.drawBitmap(temp, 0, 0, paint);

		// 保存処理開始
		LogUtil.d(TAG, "save start");
		try {
			String tempImgPath = FileUtil.getAppTmpDirectoryPath(_Fragment.getActivity());
			// The name is fixed, so every save targets the same file name in the temp directory.
			String filename = "__interim_edit_image.png";
			String ret = FileUtil.saveImage(bmp, tempImgPath, filename);
			if (ret != null) {
				_TmpImgFileName = ret;
			}
			LogUtil.d(TAG, "save done");
			// Set even when saveImage returns null; only an IOException keeps RESULT_CANCELED.
			_Result = Activity.RESULT_OK;
		} catch (IOException e) {
			LogUtil.e(TAG, "in save image", e);
		}

		return 123L; //未使用
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see android.os.AsyncTask#onProgressUpdate(Progress[])
	 */
	@Override
	protected void onProgressUpdate(Integer... values) {
		LogUtil.d(TAG, "onProgressUpdate - " + values[0]);

	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see android.os.AsyncTask#onCancelled()
	 */
	@Override
	protected void onCancelled() {
		LogUtil.d(TAG, "onCancelled");
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected void onPostExecute(Long result) {
		LogUtil.d(TAG, "onPostExecute - " + result);
		// Only an empty message with what = 0 is sent. After cancellation AsyncTask calls
		// onCancelled instead of this method, so the cancel path sends its own message in
		// onCancel.
		_Handler.sendEmptyMessage(0);
	}

	/**
	 * ダイアログのキャンセル
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		LogUtil.d(TAG, "Dialog onCancell... calling cancel(true)");
		_Handler.sendEmptyMessage(0);
		// The message goes out before cancelling. cancel(true) makes AsyncTask skip onPostExecute,
		// so the handler receives just this one message.
		this.cancel(true);

	}

	/**
	 * ダイアログ
	 */
	static class LoadingDialog
	{
		public static Dialog getDialog(Context context)
		{
			Dialog dialog = new Dialog(context);
			// Requested before setContentView, because window features must be set before content
			// is added.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

			dialog.setContentView(R.layout.dialog_progress);
			// Not cancelable, so neither the back key nor an outside touch dismisses it; it stays
			// up until code dismisses it.
			dialog.setCancelable(false);

			return dialog;
		}
	}
}
