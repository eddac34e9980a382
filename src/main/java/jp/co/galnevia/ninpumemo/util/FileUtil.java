/*
 * Builds app directory paths and writes files. saveImage encodes a Bitmap as PNG into a directory
 * it creates if needed. copyFile streams a file or an open descriptor into a destination path
 * through a FileChannel transfer, and renameFile moves a file by copying it and then deleting the
 * source. The tmp, diary and baby paths all start from the context's ApplicationInfo data
 * directory, while the external path starts from the shared external storage root.
 */
package jp.co.galnevia.ninpumemo.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.channels.FileChannel;

/**
 * Fileユーティリティクラス
 */
public class FileUtil {
	
	/** TAG **/
	private static final String TAG = "FileUtil";
	
	/** ストレージパス **/
	public static final String STORAGE_PATH = "/data/data/";
	
    /** ベースディレクトリ */
    public static final String DIR_NAME_APP = "/mommymemo";
	
    /** 一時ディレクトリ */
    public static final String DIR_NAME_TMP = "/tmp";
    
    /** 育児日記保存ディレクトリ */
    public static final String DIR_NAME_DIARY = "/diary";
	
    /** 子供情報保存ディレクトリ */
    public static final String DIR_NAME_BABY = "/baby";
    
    /** 画像補正一時ファイル */
    public static final String TMP_EDIT_IMG_FILE_NAME = "__interim_edit_image.png";

    
    /**
     * メディアストレージのアプリケーションパスを取得。
     * @return メディアストレージアプリケーションのパス
     */
    public static String getExternalStorageAppPath(){
    	// The shared external storage root with DIR_NAME_APP appended, e.g. a root of /sdcard
    	// gives /sdcard/mommymemo; no directory is created here.
    	return new StringBuffer(Environment.getExternalStorageDirectory().getPath()).append(DIR_NAME_APP).toString();
    }
    
    /**
     * アプリケーション用ストレージのパスを取得。
     * @param context コンテキスト
     * @return アプリケーションストレージのパス
     */
    public static String getApplicationStoragePath(Context context){
    	// The app's own data directory (/data/data/<package> for the device owner), taken from the
    	// ApplicationInfo so that it is also right for other users and profiles.
    	return context.getApplicationInfo().dataDir;
    }
    
    /**
     * アプリケーションの一時ディレクトリパスを取得。
     * @param context コンテキスト
     * @return 一時ディレクトリのパス
     */
    public static String getAppTmpDirectoryPath(Context context){
    	// Only the string is built; nothing here creates the directory, though saveImage and
    	// copyFile create a missing target directory themselves.
    	return new StringBuffer(getApplicationStoragePath(context)).append(DIR_NAME_TMP).toString();
    }
    
    /**
     * アプリケーションの育児日記保存用ディレクトリを取得する。
     * @param context コンテキスト
     * @return 育児日記保存ディレクトパス
     */
    public static String getDiaryDirectoryPath(Context context){
    	return getApplicationStoragePath(context) + DIR_NAME_DIARY;
    }
    
    /**
     * アプリケーションの子供情報保存用ディレクトリを取得する。
     * @param context コンテキスト
     * @return 子供情報保存ディレクトパス
     */
    public static String getBabyDirectoryPath(Context context){
    	return getApplicationStoragePath(context) + DIR_NAME_BABY;
    }
    
    /**
     * 画像をPNG形式で保存する。
     * 
     * @param bitmap 保存する画像のbitmap
     * @param outputPath 保存ディレクトリ
     * @param outputFileName 保存ファイル名
     * @return 成功した場合は、保存ファイルのフルパスを返却する。ファイルを作成できない場合はnull。
     * @throws IOException
     */
    public static String saveImage(Bitmap bitmap, String outputPath, String outputFileName) throws IOException {
		// The whole missing directory chain is made with mkdirs, and a failure is thrown as
		// IOException rather than returned as null.
		File dir = new File(outputPath);
		if(!dir.exists()){
			if(!dir.mkdirs()){
				LogUtil.v(TAG, outputPath + " mkdirs failed.");
				throw new IOException(outputPath + " mkdirs failed.");
			}
		}
		String outputKey;
		OutputStream out = null;
		File outputFile = new File(outputPath, outputFileName);
		// An existing file is removed first so that createNewFile below can succeed; if deletion
		// fails the method throws instead of writing over it.
		if(outputFile.exists()){
			if(!outputFile.delete()){
				LogUtil.v(TAG, outputFile.toString() + " delete file failed.");
				throw new IOException(outputFile.toString() + " delete file failed.");
			}
		}
		// createNewFile returns false if a file with that name exists by now; then nothing is
		// written and null is returned.
		if(outputFile.createNewFile()){
			out = new FileOutputStream(outputFile);
			// Quality 100 is ignored for PNG, which is lossless.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			outputKey = outputFile.getCanonicalPath();
		} else {
			outputKey = null;
		}
		if(out != null){
			out.close();
		}
		return outputKey;
    }
    
	/**
	 * ファイルを移動する。(コピー後にコピー元を削除)
	 * @param src コピー元ファイル
	 * @param dest コピー先ファイル(ファイルパス付)
	 * @return コピー元ファイルの削除に成功した場合はtrue、コピーできない場合は削除せずfalse
	 * @throws IOException
	 */
	public static boolean renameFile(String src, String dest) throws IOException{
		// A copy that returns false because the destination directory could not be made leaves the
		// source untouched; exceptions from copyFile propagate.
		if(!copyFile(src, dest)){
			return false;
		}
		File srcFile = new File(src);
		// After a successful copy, false here means the copy exists but the source could not be
		// deleted.
		return srcFile.delete();
	}
    
	/**
	 * ファイルのコピーをする。
	 * @param src コピー元ファイル
	 * @param dest コピー先ファイル(ファイルパス付)
	 * @return 成功した場合はtrue、保存ディレクトリを作成できない場合はfalse。その他の失敗は例外返却。
	 * @throws IOException
	 */
	public static boolean copyFile(String src, String dest) throws IOException {
		
		LogUtil.d(TAG, "#copyFile src=" + src + " dest=" + dest);
		
		File destFile = new File(dest);
		
		// 保存ディレクトリがない場合は作成する。
		File dir = new File(destFile.getParent());
		if (!dir.exists()) {
			if(!dir.mkdirs()){
				LogUtil.d(TAG, "#renameFile return false. because dest dir can't create");
				return false;
			}
		}
		
		File srcFile = new File(src);
		
		LogUtil.d(TAG, "#copyFile destFile.exists=" + destFile.exists());
		LogUtil.d(TAG, "#copyFile destFile.isDirectory=" + destFile.isDirectory());

		// FileOutputStream cannot open a directory, so this case is reported first with a message
		// naming the destination.
		if(destFile.exists() && destFile.isDirectory()) {
			throw new IOException("Destination '" + destFile + "' exists but is a directory");
		}
		
		// The source channel is opened outside both try blocks, so if opening fails nothing needs
		// closing; the nested finally blocks close the destination before the source.
		FileChannel srcChannel = new FileInputStream(srcFile).getChannel();
		try {
			FileChannel destChannel = new FileOutputStream(destFile).getChannel();
			try {
				// FileOutputStream truncates the destination on open, and transferFrom writes from
				// its position 0 up to the source's size.
				destChannel.transferFrom(srcChannel, 0, srcChannel.size());
			} finally {
				closeQuietly(destChannel);
			}
		} finally {
			closeQuietly(srcChannel);
		}
		
		// transferFrom may move fewer bytes than asked, so the lengths are compared afterwards and
		// a short copy becomes an IOException, leaving the partial destination in place.
		if(srcFile.length() != destFile.length()) {
			throw new IOException("Failed to copy full contents from '" + srcFile + "' to '" + destFile + "'");
		}
		
		return true;
	}

	
	/**
	 * ファイルのコピーをする。
	 * @param src コピー元ファイルディスクプリタ
	 * @param dest コピー先ファイル(ファイルパス付)
	 * @return 成功した場合はtrue、保存ディレクトリを作成できない場合はfalse。その他の失敗は例外返却。
	 * @throws IOException
	 */
	public static boolean copyFile(FileDescriptor src, String dest) throws IOException {
		
		LogUtil.d(TAG, "#copyFile src=" + src + " dest=" + dest);
		
		File destFile = new File(dest);

		// 保存ディレクトリがない場合は作成する。
		File dir = new File(destFile.getParent());
		if (!dir.exists()) {
			if(!dir.mkdirs()){
				LogUtil.d(TAG, "#copyFile return false. because dest dir can't create");
				return false;
			}
		}

		LogUtil.d(TAG, "#copyFile destFile.exists=" + destFile.exists());
		LogUtil.d(TAG, "#copyFile destFile.isDirectory=" + destFile.isDirectory());
		
		if(destFile.exists() && destFile.isDirectory()) {
			throw new IOException("Destination '" + destFile + "' exists but is a directory");
		}
		
		FileChannel srcChannel = new FileInputStream(src).getChannel();
		try {
			FileChannel destChannel = new FileOutputStream(destFile).getChannel();
			try {
				destChannel.transferFrom(srcChannel, 0, srcChannel.size());
			} finally {
				closeQuietly(destChannel);
			}
		} finally {
			closeQuietly(srcChannel);
		}
		
		return true;
	}
	
	/**
	 * Close failures are swallowed so that a failing close in a finally block does not replace an
	 * exception from the transfer.
	 */
	private static void closeQuietly(FileChannel channel){
		try {
			if(channel != null){
				channel.close();
			}
		} catch(Exception e){
		}
	}
}
