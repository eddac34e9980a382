/*
 * Hosts the image editing flow in a single container, switching between a trimming fragment and an
 * edit fragment, and returns the saved file path to its caller. The start mode extra picks the
 * first fragment. Trimming can then lead to editing, and editing can open trimming on top of
 * itself through the back stack. Stamp and frame choices come back from StampListActivity and
 * FrameListActivity through onActivityResult and are handed to the edit fragment currently in the
 * container. When that fragment reports a save, the new path goes back with RESULT_OK under the
 * file_path key.
 */
package jp.co.galnevia.ninpumemo.editimage;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import jp.co.galnevia.ninpumemo.R;
import jp.co.galnevia.ninpumemo.base.BaseActionBarActivity;
import jp.co.galnevia.ninpumemo.base.BaseFragment;
import jp.co.galnevia.ninpumemo.util.AnalyticsUtil;
import jp.co.galnevia.ninpumemo.util.LogUtil;
import jp.co.galnevia.ninpumemo.util.TrackUtil;

/**
 * 画像編集画面.<br>
 * フレーム、スタンプを付ける、トリミング.<br>
 * トリミング、画像編集を切り替えるのみで編集の復元はできない.<br>
 */
public class ImageEditActivity extends BaseActionBarActivity implements ImageEditFragment.Callback
        , TrimmingFragment.OnCompleteTrimming
{

    /** ファイルパス */
    public static final String INTENT_KEY_FILE_PATH = "file_path";
    /** 開始モード */
    public static final String INTENT_KEY_START_MODE = "start_mode";

    /** 開始モード（トリミング）　*/
    public static final String START_TRIMMING = "1";
    /** 開始モード（画像編集）　*/
    public static final String START_EDIT = "2";

    /** スタンプ選択モード */
    public static final int REQUEST_CODE_ICON = 1;
    /** フレーム選択モード */
    public static final int REQUEST_CODE_FRAME = 2;
    /** クラス名 */
    private static final String TAG = "ImageEditActivity";
    /**
     * onClickTrimming and onCompleteTrimming find each fragment by these tags, so they must match
     * the tags used when adding or replacing.
     */
    private static final String TAG_FRAGMENT_TRIMMING = "trimming";
    private static final String TAG_FRAGMENT_EDIT = "edit";

    /**
     * Path of the image passed in at start. It is kept across recreation and given to each new
     * edit fragment as its second path argument.
     */
    private String mFilePath;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        LogUtil.d(TAG, "#onCreate");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_image_edit);
        Toolbar toolbar = (Toolbar) findViewById(R.id.image_edit_toolbar);
        setSupportActionBar(toolbar);
        setTitle("画像編集");

        // パラメータ取得
        Intent intent = getIntent();
        mFilePath = intent.getStringExtra(INTENT_KEY_FILE_PATH);

        BaseFragment fragment;
        final String tag;
        // Only "1" starts trimming. "2", any other value, or a missing extra starts the edit
        // screen, whose two path arguments are then both the start path.
        String startMode = intent.getStringExtra(INTENT_KEY_START_MODE);
        if (START_TRIMMING.equals(startMode))
        {
            // トリミング開始
            fragment = TrimmingFragment.newInstance(mFilePath);
            tag = TAG_FRAGMENT_TRIMMING;
        }
        else
        {
            // 画像編集開始
            fragment = ImageEditFragment.newInstance(mFilePath, mFilePath);
            tag = TAG_FRAGMENT_EDIT;
        }

        // 編集画面開始
        // A recreated activity gets its fragments back from the saved state.
        if (savedInstanceState == null)
        {
            LogUtil.d(TAG, "#onCreate add fragment tag=" + tag + " mFilePath=" + mFilePath);
            // Added only on first creation. On recreation the restored fragment is already in the
            // container, and adding again would stack a second copy.
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.image_edit_container, fragment, tag).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        AnalyticsUtil.getInstance(this).logScreen(this, TrackUtil.PV_SCREEN.IMAGE_EDIT.toString(), this.getClass().getName());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putString(INTENT_KEY_FILE_PATH, mFilePath);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        // This runs after onCreate, so the path from the saved bundle replaces the one read from
        // the intent.
        mFilePath = savedInstanceState.getString(INTENT_KEY_FILE_PATH);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // No items are inflated; returning true only lets the menu be shown.
        return true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus changes are forwarded only when the container's current fragment is an
        // ImageEditFragment, so a trimming fragment shown on top does not receive them.
        if(getSupportFragmentManager().findFragmentById(R.id.image_edit_container) instanceof ImageEditFragment){
            ((ImageEditFragment) getSupportFragmentManager().findFragmentById(R.id.image_edit_container)).onWindowFocusChanged(hasFocus);
        }
    }

    /**
     * コールバック.<br>
     * 画像だけ編集した場合のみコールされる.<br>
     */
    @Override
    public void onSaveFinish(String newFilePath)
    {
        LogUtil.d(TAG, "#onSaveFinish path=" + newFilePath);

        Intent intent = new Intent();
        intent.putExtra(INTENT_KEY_FILE_PATH, newFilePath);
        // The caller reads the edited image path from the file_path extra.
        setResult(RESULT_OK, intent);
        finishToActivity();
    }

    @Override
    public void onClickStamp()
    {
        Intent intent = new Intent(this, StampListActivity.class);
        // The choice comes back in onActivityResult under REQUEST_CODE_ICON with a "stamp" extra.
        startActivityForResult(intent, REQUEST_CODE_ICON);
    }

    @Override
    public void onClickFrame()
    {
        Intent intent = new Intent(this, FrameListActivity.class);
        startActivityForResult(intent, REQUEST_CODE_FRAME);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        LogUtil.d(TAG, "#onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode + " data=" + data);

        ImageEditFragment fragment = null;
        // Results are dropped unless the container's current fragment is an ImageEditFragment, for
        // example while trimming is shown.
        if(getSupportFragmentManager().findFragmentById(R.id.image_edit_container) instanceof ImageEditFragment){
            fragment = ((ImageEditFragment) getSupportFragmentManager().findFragmentById(R.id.image_edit_container));
        }
        if(fragment == null)
        {
            return;
        }

        switch (requestCode) {
            case REQUEST_CODE_FRAME:
                if(resultCode == RESULT_OK)
                {
                    // -1 is the default when the extra is missing, so only a delivered value is
                    // passed on. FrameListActivity sends 0 for its first entry, and that 0 is
                    // passed through too.
                    if(data != null && data.getIntExtra("frame", -1) != -1)
                    {
                        fragment.addFrame(data.getIntExtra("frame", -1));
                    }
                }
                break;
            case REQUEST_CODE_ICON:
                if(resultCode == RESULT_OK)
                {
                    // Same -1 sentinel as for frames, read from the "stamp" extra.
                    if(data != null && data.getIntExtra("stamp", -1) != -1)
                    {
                        fragment.addStamp(data.getIntExtra("stamp", -1));
                    }
                }
                break;
        }
    }

    @Override
    public void onClickTrimming(String path)
    {
        FragmentManager manager = getSupportFragmentManager();

        LogUtil.d(TAG, "#onClickTrimming path=" + path);
        Fragment fragment = TrimmingFragment.newInstance(path);

        // トリミング開始
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        Fragment editFragment = manager.findFragmentByTag(TAG_FRAGMENT_EDIT);
        // The edit fragment is hidden, not removed. The hide and the add below are recorded as one
        // back stack entry, so popping it removes trimming and shows the same edit fragment again.
        // In trimming start mode there is no edit fragment, and nothing goes on the back stack.
        if(editFragment != null)
        {
            transaction.hide(editFragment);
            transaction.addToBackStack(null);
            LogUtil.d(TAG, "add TrimmingFragment");
        }
        transaction.add(R.id.image_edit_container, fragment, TAG_FRAGMENT_TRIMMING).commit();

    }

    /**
     * 画像編集画面へ
     */
    @Override
    public void onCompleteTrimming(String filePath)
    {
        FragmentManager manager = getSupportFragmentManager();
        LogUtil.d(TAG, "#onCompleteTrimming backStackEntryCount=" + manager.getBackStackEntryCount());

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // A count of 1 means trimming was opened from the edit screen by onClickTrimming. A count
        // of 0 means the activity started in trimming mode.
        if(manager.getBackStackEntryCount() == 1)
        {
            // 1つ未満はないから==で判定
            Fragment trimmingFragment = manager.findFragmentByTag(TAG_FRAGMENT_TRIMMING);
            LogUtil.d(TAG, "remove TrimmingFragment");
            // Popping reverses the recorded hide-and-add, which removes the trimming fragment.
            // popBackStack runs asynchronously, so the count logged next may still read 1.
            manager.popBackStack();
            LogUtil.d(TAG, "backStackEntryCount=" + manager.getBackStackEntryCount());

            // ImageEditFragmentを取り出してBG変更
            ImageEditFragment editFragment = (ImageEditFragment)manager.findFragmentByTag(TAG_FRAGMENT_EDIT);
            LogUtil.d(TAG, "editFragment=" + editFragment);
            // The existing edit fragment is reused and given the trimmed file as its background,
            // instead of a new fragment being created.
            editFragment.setBackground(filePath);

            transaction.show(editFragment);
        }
        else
        {
            // In trimming start mode a new edit fragment replaces the trimming one, taking the
            // trimmed file as its first path and the original start path as its second.
            transaction.replace(R.id.image_edit_container, ImageEditFragment.newInstance(filePath, mFilePath), TAG_FRAGMENT_EDIT);
        }

        transaction.commit();
    }
}
