/*
 * Answers two device questions: whether the active network is connected, and what local file path
 * stands behind a Uri. For content URIs it first asks the provider for the _data column. When that
 * yields no path, it copies the content through an opened file descriptor into a fixed file in the
 * cache directory and returns that path. Other schemes return the URI's path part.
 */
package jp.co.galnevia.ninpumemo.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.google.android.gms.common.util.IOUtils;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Locale;

public class HardwareUtil {

	public static final String TAG = "HardwareUtil";
	/**
	 * ネットワーク接続状態を確認。
	 * @param ctx コンテキスト
	 * @return true:接続中 false:未接続
	 */
	public static boolean isConnectedNetwork(Context ctx) {
        ConnectivityManager connectivityManager = 
                (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which counts as not
        // connected.
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        boolean isConnected = false;
        
        if (activeNetwork != null) {
            isConnected = activeNetwork.isConnected();
        }
        
        return isConnected;
	}

	/**
	 * URIから絶対パスを取得します。
	 * パスを取得できないcontent URIの場合は、キャッシュディレクトリへコピーしたファイルのパスを返します。
	 * @param context コンテキスト
	 * @param uri URI
	 * @return 絶対パス
	 */
	public static String getFileAbsolutePath(Context context, Uri uri) {
		ContentResolver cr = context.getContentResolver();
		String absolutePath = null;
		if (uri != null){
			// Lowercased with a fixed English locale so the comparison does not depend on the
			// device language.
			String scheme = uri.getScheme().toLowerCase(Locale.ENGLISH);
			if ("content".equals(scheme)) {
				Cursor cursor = cr.query(uri, 
						new String[]{"_data"},
						null, null, null);
				if (cursor != null){
					Log.d(TAG, "cursor count=" + cursor.getCount());
					// A provider may return no rows or a null _data value; either leaves
					// absolutePath null and leads to the copy below.
					if (cursor.getCount() > 0){
						cursor.moveToFirst();
						absolutePath = cursor.getString(0);
					}
					cursor.close();
				}
				if (absolutePath == null){
					// Every fallback copy uses the same cache file name, so each call overwrites
					// the previous copy.
					absolutePath = context.getCacheDir() 
							+ File.separator + "read_from_other.png";
					
					try {
						ParcelFileDescriptor pfd = cr.openFileDescriptor(uri, "r");
						FileDescriptor descriptor = pfd.getFileDescriptor();
						
						FileChannel inChannel = new FileInputStream(descriptor).getChannel();
						FileChannel  outChannel = null;
						try {
							outChannel = new FileOutputStream(absolutePath).getChannel();
							outChannel.transferFrom(inChannel, 0, inChannel.size());
						} finally {
							// Closed quietly in reverse order of opening, so a close failure does
							// not replace the transfer's outcome.
							IOUtils.closeQuietly(outChannel);
							IOUtils.closeQuietly(inChannel);
							IOUtils.closeQuietly(pfd);
						}
					} catch (IOException e) {
						Log.e(TAG, "can't read uri=" + uri, e);
						// No copy is left behind, so the previous URI's picture is never read in
						// this one's place.
						new File(absolutePath).delete();
					}
				}
			} else {
				// For other schemes, such as file, the URI's path part is used directly.
				absolutePath = uri.getPath();
			}
		}
		return absolutePath;
	}
}
