package jp.co.galnevia.ninpumemo.util;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class ScreenUtil {
	
	private static DisplayMetrics getDisplayMetrics(Context ctx){
		return ctx.getResources().getDisplayMetrics();
	}
	
	/**
	 * px単位からdip単位へ変換
	 * @param ctx コンテキスト
	 * @param px px値
	 * @return dip値
	 */
	public static int px2dip(Context ctx, int px){
		DisplayMetrics metrics = getDisplayMetrics(ctx);
		// The cast truncates. Example: 3 px at density 2.0 gives 1.
		return (int)(px / metrics.density);
	}
	
	/**
	 * px単位からdip単位へ変換
	 * @param ctx コンテキスト
	 * @param rect Rect
	 * @return 変換されたRect
	 */
	public static Rect px2dip(Context ctx, Rect rect){
		DisplayMetrics metrics = getDisplayMetrics(ctx);
		// The passed Rect is changed in place and returned. Each edge is truncated to int.
		rect.left = (int)(rect.left / metrics.density);
		rect.top = (int)(rect.top / metrics.density);
		rect.right = (int)(rect.right / metrics.density);
		rect.bottom = (int)(rect.bottom / metrics.density);
		return rect;
	}

	/**
	 * px単位からdip単位へ変換
	 * @param ctx コンテキスト
	 * @param rect Rect
	 * @return 変換されたRect
	 */
	public static RectF px2dip(Context ctx, RectF rect){
		DisplayMetrics metrics = getDisplayMetrics(ctx);
		// RectF keeps fractions, so there is no truncation here.
		rect.left = (rect.left / metrics.density);
		rect.top = (rect.top / metrics.density);
		rect.right = (rect.right / metrics.density);
		rect.bottom = (rect.bottom / metrics.density);
		return rect;
	}

	/**
	 * dip単位からpx単位へ変換
	 * @param ctx コンテキスト
	 * @param dip dip値
	 * @return px値
	 */
	public static int dip2px(Context ctx, int dip){
		DisplayMetrics metrics = getDisplayMetrics(ctx);
		// The cast truncates. Example: 3 dip at density 1.5 gives 4, from 4.5.
		return (int)(dip * metrics.density);
	}

	/**
	 * ディスプレイサイズを取得。
	 * @param ctx コンテキスト
	 * @return ディスプレイサイズ
	 */
	@SuppressWarnings("deprecation")
	public static Point getDisplaySize(Context ctx){
		WindowManager wm = (WindowManager)ctx.getSystemService(Context.WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();
		Point size = new Point();
		// getSize exists from HONEYCOMB_MR2. Older versions fall back to the deprecated getWidth
		// and getHeight.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			disp.getSize(size);
		} else {
			size.x = disp.getWidth();
			size.y = disp.getHeight();
		}
		return size;
	}

}
