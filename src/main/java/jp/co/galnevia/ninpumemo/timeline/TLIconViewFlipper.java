/*
 * A ViewFlipper that pages through its children on horizontal fling gestures and keeps its own
 * 1-based page number. Every touch goes first to a GestureDetector handed in through
 * initComponent, together with the four slide animations. initComponent must therefore be called
 * before any touch arrives. A fling moving right shows the previous child and one moving left
 * shows the next, each with the matching pair of animations. The page number stays between 1 and
 * the child count, and flings are ignored while the external flag set through
 * setInAnimation(boolean) is true.
 */
package jp.co.galnevia.ninpumemo.timeline;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.widget.ViewFlipper;

/**
 * タイムライン項目一覧のViewFlipperです。
 */
public class TLIconViewFlipper extends ViewFlipper implements GestureDetector.OnGestureListener {

    /**
     * スクロールアニメーション（左から中央へ）
     */
    private Animation _InFromLeft;
    /**
     * スクロールアニメーション（中央から左へ）
     */
    private Animation _OutToLeft;
    /**
     * スクロールアニメーション（右から中央へ）
     */
    private Animation _InFromRight;
    /**
     * スクロールアニメーション（中央から右へ）
     */
    private Animation _OutToRight;

    /**
     * ジェスチャー検出
     */
	private GestureDetector _GestureDetector;

	/**
	 * 現在のページ.
	 */
	private int _CurrentPage = 1;

	/**
	 * アニメーション中かを判定するフラグ
	 */
	private boolean _InAnimation = false;

    /**
     * 現在のページを取得します。
     * @return 現在のページ
     */
    public int getCurrentPage() {
        // Pages count from 1, so with three children the value runs from 1 to 3, and onFling keeps
        // it in that range as long as it starts there.
        return _CurrentPage;
    }

    /**
      * 現在のページを設定します。
     */
    public void setCurrentPage(int currentPage ) {
        // The value is stored as given. onFling only tests it against 1 and getChildCount, so a
        // caller that moves the displayed child directly has to keep it in step.
        _CurrentPage = currentPage;
    }

    /**
     * アニメーション中を設定します。
     */
    public void setInAnimation(boolean inAnimation) {
        // This boolean overload is separate from ViewAnimator's setInAnimation(Animation). It only
        // sets the flag that makes onFling ignore gestures, and the caller has to clear it again.
        _InAnimation = inAnimation;
    }

    /**
     * コンストラクタ
     * @param context コンテキスト
     */
    public TLIconViewFlipper(Context context) {
        super(context);
    }

    /**
     * コンストラクタ
     * @param context コンテキスト
     * @param attrs   属性
     */
    public TLIconViewFlipper(Context context, AttributeSet attrs){
        // This constructor is the one used when the view is inflated from XML.
        super(context, attrs);
    }

    /**
     * コンポーネントの初期化処理を行います。
     * @param gestureDetector ジェスチャー
     * @param prevInAnimation 前の画面・中央
     * @param prevOutAnimation 前の画面・右へ
     * @param nextInAnimation 次の画面・中央へ
     * @param nextOutAnimation 次の画面・左
     */
    public void initComponent(GestureDetector gestureDetector,
                              Animation prevInAnimation,
                              Animation prevOutAnimation,
                              Animation nextInAnimation,
                              Animation nextOutAnimation) {
    	// ジェスチャー
        _GestureDetector = gestureDetector;

        // アニメーション設定
        _InFromLeft  = prevInAnimation;
        // The two "prev" animations are always applied together when going back, and the two
        // "next" animations together when going forward.
        _OutToRight = prevOutAnimation;
        _InFromRight = nextInAnimation;
        // dispatchTouchEvent calls the stored detector with no null check, so touches must not
        // reach this view before this method has run.
        _OutToLeft  = nextOutAnimation;
    }

    // ユーザのタッチをカスタマイズ処理
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // ジェスチャーマネージャのコールバックを呼び出す.
        return (_GestureDetector.onTouchEvent(ev) || super.dispatchTouchEvent(ev));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // アニメーション中の場合
        if( _InAnimation ) {
            // 何もしません
            return true;
        }

        // Absolute values make the speed test work for both directions. The fling must be faster
        // horizontally than vertically and over 150 pixels per second. For example, velocityX -800
        // with velocityY 200 passes, while 120 with 40 does not.
        float absVelocityX = Math.abs(velocityX);
        float absVelocityY = Math.abs(velocityY);

        // 始点が未取得、または横方向のフリングでない場合
        if (e1 == null || absVelocityX <= absVelocityY || absVelocityX <= 150.0) {
            //何もしません
            return false;
        }

        // 右スワイプの場合
        if( e2.getX() - e1.getX() > 50 ) {

            // １ページ目の場合
            if( _CurrentPage <= 1 ) {
                // 何もしません
            } else {
                // 前ページへ
                _CurrentPage = _CurrentPage - 1;
                // アニメーションの設定
                setInAnimation(_InFromLeft);
                // These calls pass Animation objects, so they reach ViewAnimator's own in and out
                // animation setters, not the boolean setter above.
                setOutAnimation(_OutToRight);
                // 前ページへ
                showPrevious();
            }

        // 左スワイプ
        } else {
            // A leftward move of 50 pixels or less is consumed but changes nothing. For example, a
            // start x of 300 and an end x of 100 give 200, which moves to the next page.
            if ( e1.getX() - e2.getX() <= 50 ) {
                //何もしません
                return true;
            }

            // 最終ページ場合
            if( _CurrentPage >= getChildCount()  ) {
                // 何もしません
            } else {
                // 次ページへ
                _CurrentPage++;
                // アニメーションの設定
                setInAnimation(_InFromRight);
                setOutAnimation(_OutToLeft);
                // 次ページへ
                showNext();
            }
        }
        // Any horizontal fling that passed the speed test returns true, even at the first or last
        // page where nothing moves, so the detector reports it as handled.
        return true;
	}

    /**
     * {@inheritDoc}
     */
	@Override
	public boolean onDown(MotionEvent e) {
		// Returning false here makes the detector report a down event as unhandled, so
		// dispatchTouchEvent also passes it to super and the children still receive the press.
		return false;
	}

    /**
     * {@inheritDoc}
     */
	@Override
	public void onLongPress(MotionEvent e) {
	}

    /**
     * {@inheritDoc}
     */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
            float distanceY) {
		// Returning false lets scroll events fall through to super.dispatchTouchEvent.
		return false;
	}

    /**
     * {@inheritDoc}
     */
	@Override
	public void onShowPress(MotionEvent e) {
	}

    /**
     * {@inheritDoc}
     */
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// Returning false lets taps fall through to the children through super.dispatchTouchEvent.
		return false;
	}
}
