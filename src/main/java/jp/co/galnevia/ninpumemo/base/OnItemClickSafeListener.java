package jp.co.galnevia.ninpumemo.base;

import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;

/**
 * 連打を防ぐ項目クリックリスナー.
 * 前回のクリックから一定時間内のクリックは無視し、それ以外は fireItemClick に渡す。
 */
public abstract class OnItemClickSafeListener implements AdapterView.OnItemClickListener {

    /** 連続クリックとみなす間隔(ミリ秒) */
    private static final long MIN_CLICK_INTERVAL = 500;

    private long mLastClickTime = -MIN_CLICK_INTERVAL;

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        long now = SystemClock.elapsedRealtime();
        if (now - mLastClickTime < MIN_CLICK_INTERVAL) {
            return;
        }
        mLastClickTime = now;
        fireItemClick(parent, view, position, id);
    }

    /**
     * 項目クリック時の処理.
     */
    public void fireItemClick(AdapterView<?> parent, View view, int position, long id) {
    }
}
