/*
 * Shows one tutorial page whose layout resource and init flag come from the arguments set by
 * newInstance. It must therefore be built through that factory, or getArguments returns null in
 * onCreateView. A page layout that contains btn_regist forwards the button's tap to the host
 * activity through OnClickStartTutorialEntry.
 */
package jp.co.galnevia.ninpumemo.tutorial;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.fragment.app.FragmentActivity;

import jp.co.galnevia.ninpumemo.R;
import jp.co.galnevia.ninpumemo.base.BaseFragment;
import jp.co.galnevia.ninpumemo.base.OnClickSafeListener;
import jp.co.galnevia.ninpumemo.util.LogUtil;

public class TutorialImageFragment extends BaseFragment {

    private static final String TAG = "TutorialImageFragment";
    private static final String BUNDLE_KEY_FRAGMENT_RESOURCE_ID = "fragment_layout_id";
    private static final String BUNDLE_KEY_IS_INIT = "is_init";

    private Boolean mIsInit = false;

    /**
     * Puts the layout id and flag into arguments so they survive fragment recreation by the
     * framework.
     */
    public static TutorialImageFragment newInstance(int fragmentLayoutId, boolean isInit) {
        TutorialImageFragment f = new TutorialImageFragment();
        Bundle args = new Bundle();
        args.putInt(BUNDLE_KEY_FRAGMENT_RESOURCE_ID, fragmentLayoutId);
        args.putBoolean(BUNDLE_KEY_IS_INIT, isInit);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        Bundle args = getArguments();
        int fragmentLayoutId = args.getInt(BUNDLE_KEY_FRAGMENT_RESOURCE_ID);
        mIsInit = args.getBoolean(BUNDLE_KEY_IS_INIT);

        View v = inflater.inflate(fragmentLayoutId, container, false);

        ImageButton btnRegist = v.findViewById(R.id.btn_regist);
        // Only page layouts that include the button reach this branch; the others have no click
        // handling.
        if (btnRegist != null) {
            btnRegist.setOnClickListener(new OnClickSafeListener() {
                @Override
                public void fireOnClick(View v) {

                    super.fireOnClick(v);

                    final FragmentActivity activity = getActivity();
                    LogUtil.d(TAG, "#onClick btn_regist. activity=" + activity);
                    // A host that does not implement the interface, or a null activity after
                    // detaching, makes the tap do nothing.
                    if (activity instanceof OnClickStartTutorialEntry) {

                        // アクティビティに「チュートリアル終了」イベントを通知
                        ((OnClickStartTutorialEntry) activity).onClickStartTutorialEntry();
                    }
                }
            });

            // 初期登録時以外は、登録ボタンは出さない
            if (!mIsInit) {
                // INVISIBLE keeps the button's space, so the page layout looks the same in both
                // modes.
                btnRegist.setVisibility(View.INVISIBLE);
            }
        }

        return v;
    }

    /**
     * Implemented by the hosting activity to receive the start-button tap.
     */
    interface OnClickStartTutorialEntry {

        void onClickStartTutorialEntry();
    }
}
