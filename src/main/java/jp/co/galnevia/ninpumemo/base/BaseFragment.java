package jp.co.galnevia.ninpumemo.base;

import androidx.fragment.app.Fragment;

/**
 * Fragmentの基底クラス.
 */
public class BaseFragment extends Fragment {

    public BaseFragment() {
        super();
    }
}
