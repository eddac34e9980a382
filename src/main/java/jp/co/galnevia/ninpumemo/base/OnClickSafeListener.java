package jp.co.galnevia.ninpumemo.base;

import android.os.SystemClock;
import android.view.View;

/**
 * 連打を防ぐクリックリスナー.
 * 前回のクリックから一定時間内のクリックは無視し、それ以外は fireOnClick に渡す。
 */
public abstract class OnClickSafeListener implements View.OnClickListener {

    /** 連続クリックとみなす間隔(ミリ秒) */
    private static final long MIN_CLICK_INTERVAL = 500;

    private long mLastClickTime = -MIN_CLICK_INTERVAL;

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - mLastClickTime < MIN_CLICK_INTERVAL) {
            return;
        }
        mLastClickTime = now;
        fireOnClick(v);
    }

    /**
     * クリック時の処理.
     *
     * @param v クリックされたView
     */
    public void fireOnClick(View v) {
    }
}
