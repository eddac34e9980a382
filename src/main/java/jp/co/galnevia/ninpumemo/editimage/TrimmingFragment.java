/*
 * Lets the user rotate and crop an image file, then saves the crop as a temporary PNG whose path
 * is handed to the hosting activity. The path arrives through newInstance's arguments and is read
 * in onViewCreated, which loads a downsampled bitmap into TrimmingOverlayImageView, applies the
 * EXIF rotation and wires the rotate buttons. The "完了" menu item shows a blocking dialog and crops
 * and writes the file on a worker thread. It then posts the outcome to a Handler on the UI thread,
 * which dismisses the dialog and notifies the activity on success.
 */
package jp.co.galnevia.ninpumemo.editimage;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import jp.co.galnevia.ninpumemo.R;
import jp.co.galnevia.ninpumemo.base.BaseFragment;
import jp.co.galnevia.ninpumemo.util.BitmapUtil;
import jp.co.galnevia.ninpumemo.util.LogUtil;
import jp.co.galnevia.ninpumemo.util.ScreenUtil;

/**
 * 画像トリミングフラグメント.
 */
public class TrimmingFragment extends BaseFragment {

    private static final String TAG = "TrimmingFragment";

    private static final String BUNDLE_KEY_IMAGE_PATH = "image_path";

    private View mRootView;
    private Dialog mProgressDialog;
    private String mImagePath;

    /**
     * Menu.FIRST is 1; onOptionsItemSelected matches on this id to start the save.
     */
    private static final int MENU_SAVE = Menu.FIRST;     // 完了

    /**
     * ファクトリーメソッド.
     */
    public static TrimmingFragment newInstance(String imagePath) {
        LogUtil.d(TAG, "#newInstance imagePath=" + imagePath);
        TrimmingFragment fragment = new TrimmingFragment();
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_KEY_IMAGE_PATH, imagePath);
        // The path goes into the arguments bundle so it survives the fragment being recreated by
        // the system.
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this flag the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called.
        setHasOptionsMenu(true);
        mRootView = inflater.inflate(R.layout.fragment_trimming, container, false);
        return mRootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        LogUtil.d(TAG, "#onCreateOptionsMenu");
        // Clearing first leaves only the "完了" item, which SHOW_AS_ACTION_ALWAYS keeps on the
        // toolbar instead of in the overflow.
        menu.clear();
        MenuItem menuItem = menu.add(Menu.NONE, MENU_SAVE, 0, "完了");
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case MENU_SAVE:
                //トリミング実行
                final String imagePath = mImagePath;
                // Read here, as the fragment may be detached before the thread needs it.
                final File tmpDir = getContext().getCacheDir();

                // The dialog is not cancelable, so it stays until handleMessage dismisses it for
                // either outcome.
                mProgressDialog = LoadingDialog.getDialog(getActivity());
                mProgressDialog.show();

                // Created on the UI thread, the no-argument Handler binds to that thread's Looper,
                // so handleMessage runs there and may touch the dialog and the activity.
                final Handler handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        mProgressDialog.dismiss();

                        //リスナーに通知
                        FragmentActivity activity = getActivity();
                        // what == 0 marks a finished save; 1 marks a failed crop or write, which
                        // only closes the dialog. getActivity() is null once the fragment
                        // is detached, and instanceof is false for null, so no callback is made
                        // then.
                        if (msg.what == 0 && activity instanceof OnCompleteTrimming) {
                            ((OnCompleteTrimming) activity).onCompleteTrimming((String) msg.obj);
                        }
                    }
                };

                new Thread() {
                    @Override
                    public void run() {
                        // Looks up the overlay view through mRootView on this worker thread and
                        // asks it to crop using the original file at imagePath; a null result
                        // sends what 1 straight away.
                        TrimmingOverlayImageView overlayImageView = mRootView.findViewById(R.id.imageView4);
                        Bitmap trimmedBitmap = overlayImageView.cropImage(imagePath);
                        if (trimmedBitmap != null) {
                            //取得したBitmap画像を一時ディレクトリに保存
                            Bitmap saveBitmap = BitmapUtil.resizeImage(trimmedBitmap, 1000, 1000);
                            LogUtil.d(TAG, "get cropAssetImage! w=" + saveBitmap.getWidth() + " h=" + saveBitmap.getHeight());

                            String tmpFilePath = null;
                            FileOutputStream fos = null;
                            try {
                                // createTempFile puts a unique name between the "tmp" prefix and
                                // ".img" suffix in the cache directory, so repeated saves get
                                // separate files; the content is PNG despite the suffix.
                                File tmpFile = File.createTempFile("tmp", ".img", tmpDir);
                                fos = new FileOutputStream(tmpFile);
                                // PNG is lossless, so compress ignores the quality value 100.
                                saveBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos); // pngの一時ディレクトリに書き込み
                                tmpFilePath = tmpFile.getCanonicalPath();
                            } catch (IOException e) {
                                LogUtil.e(TAG, "can't create temp file", e);
                            } finally {
                                // Closing in finally releases the stream even when compress or
                                // getCanonicalPath throws; a close failure is only logged and
                                // leaves an already set path in place.
                                if (fos != null) {
                                    try {
                                        fos.close();
                                    } catch (Exception e) {
                                        LogUtil.e(TAG, "missed close outputstream", e);
                                    }
                                }
                            }

                            //保存先パスをハンドラーに通知
                            Message message = Message.obtain();
                            // This stays null if an IOException occurred before the path was read,
                            // and the message is then sent with what == 1.
                            message.obj = tmpFilePath;
                            message.what = tmpFilePath != null ? 0 : 1;
                            handler.sendMessage(message);
                        } else {
                            handler.sendEmptyMessage(1);
                        }
                    }
                }.start();

                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle bundle = getArguments();
        // Assumes arguments were set by newInstance; a fragment built any other way has no bundle
        // and this line throws.
        mImagePath = bundle.getString(BUNDLE_KEY_IMAGE_PATH);
        LogUtil.d(TAG, "#onViewCreated mImagePath=" + mImagePath);

        //選択した画像サイズが大きすぎる場合はこけるので縮小する（OutOfMemoryを起こしやすいので注意
        int orientation = BitmapUtil.getExifOrientation(mImagePath);
        final TrimmingOverlayImageView iv = mRootView.findViewById(R.id.imageView4);
        // Decodes with 300dp converted to pixels as the target width and height, keeping the
        // preview small, while cropImage is later given the original path.
        Bitmap bitmap = BitmapUtil.decodeSampleBitmapFromFile(mImagePath, ScreenUtil.dip2px(getContext(), 300), ScreenUtil.dip2px(getContext(), 300));
        iv.setImageBitmap(bitmap);

        LogUtil.d(TAG, "orientation=" + orientation);
        // Rotates the preview to match the EXIF tag; the mirrored TRANSPOSE and TRANSVERSE tags
        // get only the rotation of ROTATE_90 and ROTATE_270, and any unlisted value, including
        // flip-only tags, leaves the image as decoded.
        switch (orientation) {
            case ExifInterface.ORIENTATION_NORMAL:
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
            case ExifInterface.ORIENTATION_ROTATE_90:
                iv.rotateImage(90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                iv.rotateImage(180);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
            case ExifInterface.ORIENTATION_ROTATE_270:
                iv.rotateImage(-90);
                break;
        }

        //回転ボタン
        ImageView btnRight = mRootView.findViewById(R.id.btn_rotate_right);
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap calls rotateImage with 90, and the left button below with -90, the same
                // values used for the EXIF cases.
                iv.rotateImage(90);
            }
        });
        ImageView btnLeft = mRootView.findViewById(R.id.btn_rotate_left);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv.rotateImage(-90);
            }
        });
    }

    /**
     * Implemented by the hosting activity; handleMessage casts getActivity() to this type only
     * after a successful save.
     */
    interface OnCompleteTrimming {
        void onCompleteTrimming(String savedFilePath);
    }

    static class LoadingDialog {

        /**
         * ローディングダイアログ.
         */
        public static Dialog getDialog(Context context) {
            // Builds an untitled, full-screen dialog with a transparent window background so only
            // dialog_progress is drawn; requestWindowFeature comes before setContentView, as
            // Dialog requires.
            Dialog progressDialog = new Dialog(context);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.setContentView(R.layout.dialog_progress);
            // Not cancelable, so the back key cannot close it while the save runs.
            progressDialog.setCancelable(false);
            return progressDialog;
        }
    }

}
