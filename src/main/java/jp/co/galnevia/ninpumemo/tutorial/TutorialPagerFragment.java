/*
 * Shows the tutorial as a swipeable pager, one TutorialImageFragment per layout in
 * TUTORIAL_RESOURCE_IDS. The init flag read from this fragment's arguments is passed to every
 * page. mIsInit is set in onCreateView before the adapter is attached, because getItem reads it
 * when it builds pages.
 */
package jp.co.galnevia.ninpumemo.tutorial;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import jp.co.galnevia.ninpumemo.R;
import jp.co.galnevia.ninpumemo.base.BaseFragment;

public class TutorialPagerFragment extends BaseFragment {

    private static final String BUNDLE_KEY_IS_INIT = "is_init";

    /**
     * Array order is page order, and getCount uses the length, so adding a layout here adds a
     * page.
     */
    private final static int[] TUTORIAL_RESOURCE_IDS = new int[]{
            R.layout.fragment_tutorial1,
            R.layout.fragment_tutorial2,
            R.layout.fragment_tutorial3,
            R.layout.fragment_tutorial4,
            R.layout.fragment_tutorial5,
            R.layout.fragment_tutorial6,
            R.layout.fragment_tutorial7,
    };

    private Boolean mIsInit = false;

    public static TutorialPagerFragment newInstance(boolean isInit) {
        TutorialPagerFragment f = new TutorialPagerFragment();
        Bundle args = new Bundle();
        args.putBoolean(BUNDLE_KEY_IS_INIT, isInit);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_tutorial, container, false);

        ViewPager pagerView = v.findViewById(R.id.view_pager);

        Bundle args = getArguments();
        mIsInit = args.getBoolean(BUNDLE_KEY_IS_INIT);

        // The child fragment manager nests the page fragments inside this fragment rather than the
        // activity.
        pagerView.setAdapter(new TutorialPagerAdapter(getChildFragmentManager()));
        return v;
    }

    /**
     * チュートリアル画面のページャーアダプタ.
     */
    class TutorialPagerAdapter extends FragmentPagerAdapter {

        public TutorialPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment f = null;
            // getCount keeps positions at 0 to 6 for these seven layouts; a larger position would
            // return null.
            if (position < TUTORIAL_RESOURCE_IDS.length) {
                // チュートリアル画像を表示
                f = TutorialImageFragment.newInstance(TUTORIAL_RESOURCE_IDS[position], mIsInit);
            }
            return f;
        }

        @Override
        public int getCount() {
            return TUTORIAL_RESOURCE_IDS.length;
        }
    }
}
