/*
 * Decodes images from files, assets or drawable resources at reduced size. A bounds-only decode
 * first fills the shared Options with outWidth and outHeight, calculateInSampleSize then picks a
 * power-of-two reduction from those values, and the full decode reuses the same Options. Further
 * helpers rotate a bitmap, scale it to fit a box while keeping its aspect ratio, and read the EXIF
 * orientation of a file.
 */
package jp.co.galnevia.ninpumemo.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmapの操作を担うクラス
 *
 */
public class BitmapUtil {
	private static final String TAG = "BitmapUtil";

	/**
	 * 画像ファイルを指定の大きさに圧縮する
	 *
	 * @param filePath
	 *            入力画像ファイルパス
	 * @param width
	 *            圧縮した画像ファイルの横サイズ
	 * @param height
	 *            圧縮した画像ファイルの縦サイズ
	 * @return 圧縮した画像
	 */
	public static Bitmap decodeSampleBitmapFromFile(
			String filePath, int width, int height) {
		Options options = new Options();
		// The same Options object carries the measured size into calculateInSampleSize and then
		// into the real decode. getBitmapSize turns inJustDecodeBounds back off so that this
		// decode returns pixels.
		BitmapUtil.getBitmapSize(filePath, options);
		int sampleSize = BitmapUtil.calculateInSampleSize(
				options, width, height, false);
		options.inSampleSize = sampleSize;
		Bitmap photoBitmap = BitmapFactory.decodeFile(filePath, options);
		Log.d(TAG, "resize image size: width=" + options.outWidth
				+ " height=" + options.outHeight + " sampleSize=" + options.inSampleSize);
		return photoBitmap;
	}

	/**
	 * 読み込む予定のbitmapのサイズを取得する
	 *
	 * @param filePath
	 *            入力画像ファイルパス
	 * @param options
	 *          Options
	 * @return
	 */
	public static void getBitmapSize(String filePath, Options options) {
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		options.inJustDecodeBounds = false;
	}

	/**
	 * アセットの画像ファイルを指定の大きさに圧縮する
	 *
	 * @param res Resource
	 * @param fn asset assetファイル名
	 * @param width 圧縮した画像ファイルの横サイズ
	 * @param height 圧縮した画像ファイルの縦サイズ
	 * @return 圧縮した画像
	 */
	public static Bitmap decodeSampleBitmapFromAsset(Resources res, String fn,
			int width, int height) {
		InputStream in;
		Options options = new Options();
		// The asset is opened a second time here because the stream used for the bounds pass was
		// consumed and closed. If the asset cannot be opened, the method returns null.
		getBitmapSize(res, fn, options);
		try {
			in = res.getAssets().open(fn);
		} catch (final IOException e) {
			LogUtil.e(TAG, "Unknown assets. fn=" + fn, e);
			return null;
		}
		int sampleSize = BitmapUtil.calculateInSampleSize(options, width, height, false);
		options.inSampleSize = sampleSize;
		options.inJustDecodeBounds = false;
		Bitmap bm = BitmapFactory.decodeStream(in, null, options);
		try {
			in.close();
		} catch (final IOException e) {
			LogUtil.w(TAG, "caught exception in Asset's InputStream#close. fn=" + fn, e);
		}
		return bm;
	}

	/**
	 * 読み込む予定のassetsのbitmapのサイズを取得する
	 *
	 * @param res Resource
	 * @param assetFileName
	 *            assetsファイル名
	 * @param options
	 *          Options
	 * @return
	 */
	public static void getBitmapSize(Resources res, String assetFileName, Options options) {
		options.inJustDecodeBounds = true;
		InputStream in = null;
		try {
			in = res.getAssets().open(assetFileName);
		} catch (final IOException e) {
			LogUtil.e(TAG, "Unknown assets. fn=" + assetFileName, e);
		}
		BitmapFactory.decodeStream(in, null, options);
		if (in != null) {
			try {
				in.close();
			} catch (final IOException e) {
				LogUtil.w(TAG, "caught exception in Asset's InputStream#close. fn=" + assetFileName, e);
			}
		}
		options.inJustDecodeBounds = false;
	}

	/**
	 * リソースIDからbitmapを作成し、指定の大きさに圧縮する
	 *
	 * @param res
	 * @param resId
	 * @param width
	 * @param height
	 * @return
	 */
	public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int width,
			int height) {
		Options options = new Options();
		// The logged outWidth and outHeight come from the bounds pass, before any sampling.
		getBitmapSize(res, resId, options);
		Log.d(TAG, "original image size: width=" + options.outWidth
				+ " height=" + options.outHeight + " sampleSize=" + options.inSampleSize);
		int sampleSize = calculateInSampleSize(options, width, height, false);
		options.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeResource(res, resId, options);
		Log.d(TAG, "resize image size: width=" + options.outWidth
				+ " height=" + options.outHeight + " sampleSize=" + options.inSampleSize
				+ " reqWidth=" + width + " reqHeight=" + height);
		// Sampling only reduces the size by a power of two; resizeImage then scales the result to
		// fit within the requested width and height.
		return resizeImage(bitmap, width, height);
	}

	/**
	 * 指定のdrawableリソースIDの画像のサイズを取得する
	 *
	 * @param res
	 *            リソース
	 * @param resId
	 *            取得対象のdrawableリソースID
	 * @param options
	 *          Options
	 * @return
	 */
	public static void getBitmapSize(Resources res, int resId, Options options) {
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);
		options.inJustDecodeBounds = false;
	}

	/**
	 * 圧縮画像のサンプルサイズを計算
	 * (ファイルサイズを小さくするため、指定のWidth,Heightに近いサンプルサイズを計算する)
	 * (2^nのみが算出される)
	 *
	 * @param options
	 *            読み込む画像オプション
	 * @param reqWidth
	 *            圧縮した画像ファイルの横サイズ
	 * @param reqHeight
	 *            圧縮した画像ファイルの縦サイズ
	 * @param resized
	 *            一度加工した画像かどうか
	 * @return サンプルサイズ
	 */
	public static int calculateInSampleSize(Options options, int reqWidth, int reqHeight,
			boolean resized) {
		int height = options.outHeight;
		int width = options.outWidth;
		int inSampleSize = 1;

		// 2回目以降の画像加工では圧縮サイズ指定を無視する
		if ((reqWidth == 0) || (reqHeight == 0) || resized) {
			// A zero width or height, or an image that has already been processed once, always
			// gives a sample size of 1.
			return inSampleSize;
		}

		if ((height > reqHeight) || (width > reqWidth)) {
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;
			// The size keeps doubling while half the image, divided by the current size, is still
			// larger than the request on both sides. For 4000x3000 requested at 800x600, 2000x1500
			// gives 2, then 1000x750 gives 4, then 500 is not above 800, so 4 is returned and the
			// decode is 1000x750.
			while ((halfHeight / inSampleSize) > reqHeight
					&& (halfWidth / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}

	/**
	 * 画像を角度回転
	 *
	 * @param bitmap
	 *            角度回転する対象bitmap
	 * @param degree
	 *            回転角度
	 * @return 角度回転した画像
	 */
	public static Bitmap rotateImage(Bitmap bitmap, int degree) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		// Creates a new bitmap without filtering. For 90 or 270 degrees, the width and height
		// swap.
		return Bitmap.createBitmap(
				bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(),
				matrix, false);
	}

	/**
	 * 画像のサイズを加工する
	 *
	 * @param bitmap
	 *            加工元bitmap
	 * @param newWidth
	 *            加工後の幅
	 * @param newHeight
	 *            加工後の高さ
	 * @return 加工後画像
	 */
	public static Bitmap resizeImage(Bitmap bitmap, int newWidth, int newHeight) {
		Bitmap suitableImage = bitmap;
		if ((newWidth == 0) || (newHeight == 0)) {
			// 加工無し
			return suitableImage;
		}

		Matrix scaleMatrix = new Matrix();
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		float xscl = ((float) newWidth) / width;
		float yscl = ((float) newHeight) / height;
		// The smaller factor keeps the aspect ratio and fits both sides. 1000x750 into 800x800
		// uses min(0.8, 1.067) = 0.8, giving 800x600; smaller images are scaled up the same way.
		float scl = Math.min(xscl, yscl);

		scaleMatrix.postScale(scl, scl);
		suitableImage = Bitmap.createBitmap(
				bitmap, 0, 0, width, height, scaleMatrix, true);

		return suitableImage;
	}

	/**
	 * 写真のOrientationを取得
	 * @param imagePath
	 * @return
	 */
	public static int getExifOrientation(String imagePath) {
		// Returns ORIENTATION_UNDEFINED (0) when the tag is missing, and also 0 when the file
		// cannot be read.
		int orientation = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(imagePath);
			orientation = exifInterface.getAttributeInt(
	                ExifInterface.TAG_ORIENTATION,
	                ExifInterface.ORIENTATION_UNDEFINED);
		} catch (IOException e) {
			LogUtil.e(TAG, "#getExifOrientation", e);
		}
		return orientation;
	}
}
