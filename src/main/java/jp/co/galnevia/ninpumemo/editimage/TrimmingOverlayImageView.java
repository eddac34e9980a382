/*
 * Shows a bitmap and lets the user drag a square red crop frame over it, then cuts the framed area
 * out of the full-size source image. On a down event, onTouchEvent sorts the touch into one of
 * four corner handles, inside or outside. A later move then either shifts the whole frame or
 * passes the corner to adjustRect, which keeps the frame square, at least a minimum size, and
 * pulls it back inside the displayed image. The frame is kept in view pixels in mOverlayRect and
 * is built on the first onDraw. When rotateImage turns the bitmap, onDraw remaps the frame through
 * rotateRect, using the image rect saved before the turn. mPaddingLeft (from onLayout) and
 * mCurrentDegree let cropImage and cropAssetImage map the frame back to source pixels with the
 * negated rotation, decode only that region, and turn the result to match the screen.
 */
package jp.co.galnevia.ninpumemo.editimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ImageView;

import com.google.android.gms.common.util.IOUtils;

import java.io.IOException;
import java.io.InputStream;

import jp.co.galnevia.ninpumemo.util.BitmapUtil;
import jp.co.galnevia.ninpumemo.util.LogUtil;
import jp.co.galnevia.ninpumemo.util.ScreenUtil;

public class TrimmingOverlayImageView extends ImageView {
    private static final String TAG = "TrimmingOverlayImageView";

    /**
     * Touch states: the four corner handles; In, the inner area plus the edge strips between
     * corner squares, which moves the whole frame; and Out, beyond the frame grown by the touch
     * margin.
     */
    private enum EdgeType {
        TopLeft, TopRight, BottomLeft, BottomRight, In, Out
    };

    /**
     * Half the side, in dip, of the square touch target centred on each corner; onTouchEvent
     * converts it to pixels on every down event.
     */
    private int EDGE_AREA_SIZE = 30;              // 枠のタッチ可能エリア
    /**
     * Integer division makes this 7 dip (30 / 4), the half side of each filled corner handle drawn
     * by onDraw.
     */
    private int DISP_EDGE_AREA_SIZE = EDGE_AREA_SIZE / 4;   // 枠のドラッグマークの大きさ
    private int MIN_OVERLAY_SIZE = 100;           // 枠の一辺の最小の長さ(dip単位)

    /**
     * Frame in view pixel coordinates; it stays null until the first onDraw builds it, and
     * onTouchEvent declines touches until then.
     */
    private Rect mOverlayRect;                    // 枠の矩形
    private EdgeType mTouchEdge = EdgeType.Out;   // 現在触れている枠
    /**
     * Displayed image rect, with its left offset, captured by rotateImage just before the bitmap
     * is swapped; onDraw maps the frame from this old rect to the new one.
     */
    private Rect mLastImageRect;                       // 回転前の画像領域
    /**
     * Horizontal offset of the displayed image from the view's left edge, taken from the image
     * matrix in onLayout; moving keeps the frame between this offset and the same distance from
     * the right edge.
     */
    private int mPaddingLeft = 0;
    private int mLastDegree = 0;
    /**
     * Sum of the rotations passed to rotateImage, reset to 0 when it lands on an exact multiple of
     * 360 (90, 180, 270, then 360 becomes 0); the crop methods undo it and then reapply it.
     */
    private int mCurrentDegree = 0;

    /**
     * Set on down and updated on every move, so each move delta is measured from the previous
     * event, not from the start of the drag.
     */
    private float mLastX = -1;                    // 枠をドラッグする際に前回移動した座標
    private float mLastY = -1;                    // 枠をドラッグする際に前回移動した座標

    /**
     * Rotation still waiting to be applied to the frame by the next onDraw, which clears it after
     * use.
     */
    private int mInitialDegree = 0;


    public TrimmingOverlayImageView(Context context) {
        this(context, null);
    }

    public TrimmingOverlayImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TrimmingOverlayImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        LogUtil.d(TAG, "#onLayout changed=" + changed + " Rect("
                + left + ", " + top + ", " + right + ", " + bottom + ")");

        // Mapping an empty rect at the origin through the image matrix leaves only the matrix's
        // translation, so dstRect.left is where the image starts horizontally; ceil puts the
        // offset on a whole pixel inside the image.
        RectF dstRect = new RectF();
        Matrix mtx = getImageMatrix();
        mtx.mapRect(dstRect);
        mPaddingLeft = (int) Math.ceil(dstRect.left);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                mLastY = event.getY();

                // Converted on each event so the hit area keeps the same physical size at any
                // screen density.
                int edgeSize = ScreenUtil.dip2px(getContext(), EDGE_AREA_SIZE);

                // Before the first draw there is no frame; returning false on down declines the
                // gesture, so no move or up events follow for it.
                if (null == mOverlayRect) {
                    return false;
                }

                // Corners are tested first, each as a square of side 2 * edgeSize centred on it,
                // in this order; if a small frame makes the squares overlap, top-left wins, then
                // top-right, bottom-left and bottom-right.
                if (mOverlayRect.left - edgeSize < mLastX && mLastX < mOverlayRect.left + edgeSize
                        && mOverlayRect.top - edgeSize < mLastY && mLastY < mOverlayRect.top + edgeSize) {
                    mTouchEdge = EdgeType.TopLeft;

                } else if (mOverlayRect.left + mOverlayRect.width() - edgeSize < mLastX
                        && mLastX < mOverlayRect.left + mOverlayRect.width() + edgeSize
                        && mOverlayRect.top - edgeSize < mLastY && mLastY < mOverlayRect.top + edgeSize) {
                    mTouchEdge = EdgeType.TopRight;

                } else if (mOverlayRect.left - edgeSize < mLastX && mLastX < mOverlayRect.left + edgeSize
                        && mOverlayRect.top + mOverlayRect.height() - edgeSize < mLastY
                        && mLastY < mOverlayRect.top + mOverlayRect.height() + edgeSize) {
                    mTouchEdge = EdgeType.BottomLeft;

                } else if (mOverlayRect.left + mOverlayRect.width() - edgeSize < mLastX
                        && mLastX < mOverlayRect.left + mOverlayRect.width() + edgeSize
                        && mOverlayRect.top + mOverlayRect.height() - edgeSize < mLastY
                        && mLastY < mOverlayRect.top + mOverlayRect.height() + edgeSize) {
                    mTouchEdge = EdgeType.BottomRight;

                } else if (mLastX < mOverlayRect.left - edgeSize
                        || mOverlayRect.left + mOverlayRect.width() + edgeSize < mLastX
                        || mLastY < mOverlayRect.top - edgeSize
                        || mOverlayRect.top + mOverlayRect.height() + edgeSize < mLastY) {
                    mTouchEdge = EdgeType.Out;

                } else {
                    mTouchEdge = EdgeType.In;
                }

                return true;

            case MotionEvent.ACTION_MOVE:
                float currentX = event.getX();
                float currentY = event.getY();
                float dx = currentX - mLastX;
                float dy = currentY - mLastY;
                mLastX = currentX;
                mLastY = currentY;

                if (mTouchEdge == EdgeType.In) {

                    // 枠内をドラッグ
                    if (mOverlayRect.left + dx < mPaddingLeft) {
                        dx = -mOverlayRect.left + mPaddingLeft;
                    } else if (getWidth() - mPaddingLeft <= mOverlayRect.right + dx) {
                        dx = getWidth() - mPaddingLeft - mOverlayRect.right;
                    }
                    if (mOverlayRect.top + dy < 0) {
                        dy = -mOverlayRect.top;
                    } else if (getHeight() <= mOverlayRect.bottom + dy) {
                        dy = getHeight() - mOverlayRect.bottom;
                    }

                    // 枠の移動
                    mOverlayRect.left += Math.round(dx);
                    mOverlayRect.top += Math.round(dy);
                    mOverlayRect.right += Math.round(dx);
                    mOverlayRect.bottom += Math.round(dy);

                } else {

                    // Corner drags go through adjustRect against the displayed image rect, offset
                    // included, so the result is in the frame's view coordinates; an Out drag
                    // changes no edge there and leaves the frame as it was.
                    Rect dr = getImageRect(true);
                    mOverlayRect = adjustRect(dr, mOverlayRect, currentX, currentY);
                }

                invalidate();

                return false;

            case MotionEvent.ACTION_UP:
                // Clearing the edge on release makes onDraw show all four corner handles again.
                mTouchEdge = EdgeType.Out;
                invalidate();
                return true;
        }

        return true;
    }


    @Override
    public void setImageDrawable(Drawable drawable) {

        LogUtil.d(TAG, "#setImageDrawable beforeRect=" + this.mLastImageRect);
        super.setImageDrawable(drawable);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        // On the first draw, centre a square of three fifths of the image's shorter side, using
        // integer steps; e.g. a 1000 x 750 image gives 750 / 5 * 3 = 450, x = 275 + mPaddingLeft
        // and y = 150.
        if (null == mOverlayRect) {

            Rect drawableRect = getImageRect(true);
            int rectSize = Math.min(drawableRect.width(), drawableRect.height());
            LogUtil.d(TAG, "drawableRect=" + drawableRect + " rectSize=" + rectSize);

            int overlaySize = (rectSize / 5) * 3;
            int x = (drawableRect.width() - overlaySize) / 2;
            int y = (drawableRect.height() - overlaySize) / 2;

            x = x + mPaddingLeft;
            mOverlayRect = new Rect(x, y, x + overlaySize, y + overlaySize);
            LogUtil.d(TAG, "initial rect=" + mOverlayRect);

            // A rotation set before the frame existed is dropped here, since there is no earlier
            // frame to map.
            mInitialDegree = 0;
        }
        // A rotation left pending by rotateImage or setInitialRotation maps the frame from the
        // image rect saved before the turn (mLastImageRect, which must already be set) to the rect
        // shown now. It is then cleared, so the mapping runs once.
        if (mInitialDegree != 0) {
            Rect drawableRect = getImageRect(true);
            int newWidth = drawableRect.width();
            int newHeight = drawableRect.height();
            int oldWidth = mLastImageRect.width();
            int oldHeight = mLastImageRect.height();
            mOverlayRect = rotateRect(mInitialDegree, mOverlayRect, newWidth, newHeight,
                    drawableRect.left, oldWidth, oldHeight, mLastImageRect.left);
            LogUtil.d(TAG, "lastImageRect=" + mLastImageRect);
            LogUtil.d(TAG, "rotated rect=" + mOverlayRect);

            mInitialDegree = 0;
        }

        canvas.save();

        // 枠
        Path path = new Path();
        // The frame outline is drawn as a 2 px red stroke; the same path and paint are then reset,
        // switched to fill, and reused for the handles.
        Paint paint = new Paint();

        paint.setColor(Color.RED);
        paint.setStrokeWidth(2f);
        paint.setStyle(Paint.Style.STROKE);

        LogUtil.d(TAG, "oOverlayRect=" + mOverlayRect);
        path.addRect(new RectF(mOverlayRect), Path.Direction.CW);

        canvas.drawPath(path, paint);

        Display disp = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point point = new Point();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            disp.getSize(point);
        }

        path.reset();
        paint.setStyle(Paint.Style.FILL);
        int dashSize = ScreenUtil.dip2px(getContext(), DISP_EDGE_AREA_SIZE);

        // Handles are filled squares of side 2 * dashSize centred on the corners: all four show
        // with no drag, only the dragged one during a corner drag, and none while the whole frame
        // moves.
        if (mTouchEdge == EdgeType.TopLeft || mTouchEdge == EdgeType.Out) {
            path.addRect(
                    mOverlayRect.left - dashSize, mOverlayRect.top - dashSize,
                    mOverlayRect.left + dashSize, mOverlayRect.top + dashSize,
                    Path.Direction.CW);
        }

        if (mTouchEdge == EdgeType.TopRight || mTouchEdge == EdgeType.Out) {
            path.addRect(
                    mOverlayRect.right - dashSize, mOverlayRect.top - dashSize,
                    mOverlayRect.right + dashSize, mOverlayRect.top + dashSize,
                    Path.Direction.CW);
        }

        if (mTouchEdge == EdgeType.BottomLeft || mTouchEdge == EdgeType.Out) {
            path.addRect(
                    mOverlayRect.left - dashSize, mOverlayRect.bottom - dashSize,
                    mOverlayRect.left + dashSize, mOverlayRect.bottom + dashSize,
                    Path.Direction.CW);
        }

        if (mTouchEdge == EdgeType.BottomRight || mTouchEdge == EdgeType.Out) {
            path.addRect(
                    mOverlayRect.right - dashSize, mOverlayRect.bottom - dashSize,
                    mOverlayRect.right + dashSize, mOverlayRect.bottom + dashSize,
                    Path.Direction.CW);
        }

        canvas.drawPath(path, paint);

        canvas.restore();
    }


    /**
     * 初期の回転角度を設定します．
     *
     * @param degree 回転角度
     */
    public void setInitialRotation(int degree) {

        // This only stores the degree. It takes effect on the next onDraw, and only if the frame
        // already exists; that step also reads mLastImageRect, which rotateImage sets.
        mInitialDegree = degree;
    }



    /**
     * 画像を回転します．
     *
     * @param degree 回転角度
     */
    public void rotateImage(int degree) {

        // Queued for onDraw, which remaps the frame once the turned bitmap is shown.
        mInitialDegree = degree;

        mCurrentDegree += degree;
        if (mCurrentDegree % 360 == 0) {
            mCurrentDegree = 0;
        }

        // Saved before the swap; with keepPadding true it holds the old left offset, which onDraw
        // passes to rotateRect as oldPadding.
        mLastImageRect = getImageRect(true);

        LogUtil.d(TAG, "#rotateImage degree=" + degree + " imageRect=" + mLastImageRect);

        // The current drawable must be a BitmapDrawable or this cast throws; the turned copy then
        // replaces it.
        BitmapDrawable bd = (BitmapDrawable) getDrawable();
        Bitmap src = bd.getBitmap();

        Bitmap dst = BitmapUtil.rotateImage(src, degree);

        setImageDrawable(new BitmapDrawable(getResources(), dst));

        if (degree == 5) {

            if (src.getWidth() == dst.getWidth()) {
                Rect imageRect = getImageRect(false);

                Rect dr = getImageRect(true);

                mOverlayRect = rotateRect(degree, mOverlayRect,
                        imageRect.width(), imageRect.height(),
                        dr.left, imageRect.width(), imageRect.height(),
                        mLastImageRect.left);
            } else {
                mLastDegree = degree;
            }

            mCurrentDegree += degree;
            if (mCurrentDegree % 360 == 0) {
                mCurrentDegree = 0;
            }
        }
    }


    /**
     * Maps a square overlay from a displayed image of oldWidth x oldHeight, shifted by oldPadding,
     * into a frame turned by degree and scaled to newWidth, then shifts it by newPadding.
     * Only ±90, ±180 and ±270 turn the rect; any other degree, 0 included, only scales and shifts.
     */
    protected Rect rotateRect(int degree, Rect srcRect, int newWidth, int newHeight,
                              int newPadding, int oldWidth, int oldHeight,
                              int oldPadding) {

        Rect dstRect = new Rect(srcRect);

        // A quarter turn swaps the old sides, so the new width is compared with the old height;
        // e.g. an old 400 x 300 image turned 90 and shown 225 wide gives 225 / 300 = 0.75.
        float scale = 1;
        if (degree % 180 == 0) {
            scale = newWidth / (float) oldWidth;
        } else {
            scale = newWidth / (float) oldHeight;
        }

        LogUtil.d(TAG, "#rotateRect degree=" + degree + " rect=" + srcRect + " scale=" + scale
                + " w=" + newWidth + " h=" + newHeight + " oldw=" + oldWidth + " oldh=" + oldHeight);

        int swapLeft;
        int swapTop;

        // Work relative to the image's top-left; only the horizontal offset is removed, and top
        // and bottom are used as they stand.
        int left = srcRect.left - oldPadding;
        int top = srcRect.top;
        int right = srcRect.right - oldPadding;
        int bottom = srcRect.bottom;
        int width = srcRect.width();
        int height = srcRect.height();

        // 回転角度により矩形の回転
        if (degree == 90 || degree == -270) {
            swapLeft = oldHeight - bottom;
            swapTop = left;

            dstRect.left = swapLeft;
            dstRect.top = swapTop;

        } else if (degree == 180 || degree == -180) {
            // A half turn mirrors both axes: the gaps to the old right and bottom edges become the
            // new left and top.
            swapLeft = oldWidth - right;
            swapTop = oldHeight - bottom;

            dstRect.left = swapLeft;
            dstRect.top = swapTop;

        } else if (degree == 270 || degree == -90) {
            // For 270 or -90 the old top becomes the new left, and the gap to the old right edge
            // becomes the new top.
            swapLeft = top;
            swapTop = oldWidth - right;

            dstRect.left = swapLeft;
            dstRect.top = swapTop;

        } else {
            // それ以外の角度の場合
            dstRect.left = left;
            dstRect.top = top;
        }

        // Size is carried over unswapped; for the square frame both sides are equal, so a turn
        // does not change them.
        dstRect.right = dstRect.left + width;
        dstRect.bottom = dstRect.top + height;

        // 新しい画像の大きさからスケーリング
        dstRect.left *= scale;
        // Rect edges are ints, so each compound multiply truncates; with scale 0.75, 100 becomes
        // 75 and so does 101 (75.75).
        dstRect.top *= scale;
        dstRect.right *= scale;
        dstRect.bottom *= scale;

        // 回転した座標を絶対座標に変換
        dstRect.left += newPadding;
        // Only the target image's horizontal offset is added back; top and bottom stay relative to
        // the image top.
        dstRect.right += newPadding;

        return dstRect;
    }


    /**
     * 枠のサイズを調整します．
     *
     * @param imageArea  画像のRect
     * @param overlayRect 枠のRect
     * @param x          タッチしたx座標
     * @param y          タッチしたy座標
     * @return 新しい枠のRect
     */
    private Rect adjustRect(Rect imageArea, Rect overlayRect, float x, float y) {

        // Minimum side converted from dip to pixels for this call.
        int minOverlaySize = ScreenUtil.dip2px(getContext(), MIN_OVERLAY_SIZE);

        Rect dstRect = new Rect(overlayRect);

        // The touched corner jumps to the touch point, truncated to int, while the opposite corner
        // stays fixed.
        if (mTouchEdge == EdgeType.TopLeft) {
            dstRect.top = (int) y;
            dstRect.left = (int) x;
        } else if (mTouchEdge == EdgeType.TopRight) {
            dstRect.top = (int) y;
            dstRect.right = (int) x;
        } else if (mTouchEdge == EdgeType.BottomLeft) {
            dstRect.left = (int) x;
            dstRect.bottom = (int) y;
        } else if (mTouchEdge == EdgeType.BottomRight) {
            dstRect.right = (int) x;
            dstRect.bottom = (int) y;
        }


        // Square the frame by growing the shorter side to match the longer, on the touched
        // corner's side; e.g. bottom-right dragged from (100,100,300,300) to (400,350) gives 300 x
        // 250, so bottom grows by 50 to 400.
        if (dstRect.width() != dstRect.height()) {

            boolean isAddWidth = false;

            if (dstRect.width() > dstRect.height()) {
                isAddWidth = true;
            }

            int diffLen = dstRect.width() - dstRect.height();
            diffLen = Math.abs(diffLen);

            if (mTouchEdge == EdgeType.TopLeft) {
                if (isAddWidth) {
                    dstRect.top -= diffLen;
                } else {
                    dstRect.left -= diffLen;
                }

            } else if (mTouchEdge == EdgeType.TopRight) {
                if (isAddWidth) {
                    dstRect.top -= diffLen;
                } else {
                    dstRect.right += diffLen;
                }

            } else if (mTouchEdge == EdgeType.BottomLeft) {
                if (isAddWidth) {
                    dstRect.bottom += diffLen;
                } else {
                    dstRect.left -= diffLen;
                }

            } else if (mTouchEdge == EdgeType.BottomRight) {
                if (isAddWidth) {
                    dstRect.bottom += diffLen;
                } else {
                    dstRect.right += diffLen;
                }
            }

        }

        // 最小サイズ判定
        if (dstRect.width() < minOverlaySize || dstRect.height() < minOverlaySize) {
            // If the frame is too small after squaring, the unchanged input is returned, so the
            // frame stops instead of shrinking below the minimum.
            return overlayRect;
        }

        // 画像内判定
        if (!imageArea.contains(dstRect)) {
            // Clamp the moved corner back to the image border and pull the next edge in by the
            // same amount, so the frame stays square; e.g. top-left with left 20 against an image
            // left of 50 moves top down by 30 and sets left to 50.
            if (mTouchEdge == EdgeType.TopLeft) {
                if (dstRect.left < imageArea.left) {
                    dstRect.top += imageArea.left - dstRect.left;
                    dstRect.left = imageArea.left;
                }
                if (dstRect.top < imageArea.top) {
                    dstRect.left += imageArea.top - dstRect.top;
                    dstRect.top = imageArea.top;
                }

            } else if (mTouchEdge == EdgeType.TopRight) {
                if (imageArea.right < dstRect.right) {
                    dstRect.top += dstRect.right - imageArea.right;
                    dstRect.right = imageArea.right;
                }
                if (dstRect.top < imageArea.top) {
                    dstRect.right -= imageArea.top - dstRect.top;
                    dstRect.top = imageArea.top;
                }

            } else if (mTouchEdge == EdgeType.BottomLeft) {
                if (dstRect.left < imageArea.left) {
                    dstRect.bottom -= imageArea.left - dstRect.left;
                    dstRect.left = imageArea.left;
                }
                if (imageArea.bottom < dstRect.bottom) {
                    dstRect.left += dstRect.bottom - imageArea.bottom;
                    dstRect.bottom = imageArea.bottom;
                }

            } else if (mTouchEdge == EdgeType.BottomRight) {
                if (imageArea.right < dstRect.right) {
                    dstRect.bottom -= dstRect.right - imageArea.right;
                    dstRect.right = imageArea.right;
                }
                if (imageArea.bottom < dstRect.bottom) {
                    dstRect.right -= dstRect.bottom - imageArea.bottom;
                    dstRect.bottom = imageArea.bottom;
                }
            }
        }

        return dstRect;
    }


    /**
     * 画像の矩形範囲を取得します．
     *
     * @param keepPadding 左の座標を保持する（余白を維持する）か．
     * @return 画像の矩形範囲
     */
    public Rect getImageRect(boolean keepPadding) {

        Matrix mtx = getImageMatrix();

        Rect dstRect = null;
        if (null == getDrawable()) {
            // With no drawable there is nothing to map, so an empty rect at the origin is
            // returned.
            return new Rect(0, 0, 0, 0);
        }
        RectF srcRect = new RectF();
        // The drawable's intrinsic bounds, mapped through the image matrix, give where it is drawn
        // in the view.
        srcRect.right = getDrawable().getIntrinsicWidth();
        srcRect.bottom = getDrawable().getIntrinsicHeight();
        mtx.mapRect(srcRect);

        // Rounding inward (ceil for left and top, floor for right and bottom) keeps the int rect
        // inside the drawn image; e.g. 12.4 to 587.6 becomes 13 to 587.
        dstRect = new Rect(
                (int) Math.ceil(srcRect.left),
                (int) Math.ceil(srcRect.top),
                (int) Math.floor(srcRect.right),
                (int) Math.floor(srcRect.bottom));

        // Without padding, the same size is moved to the origin, giving coordinates relative to
        // the image.
        if (!keepPadding) {
            int w = dstRect.width();
            int h = dstRect.height();

            dstRect.left = 0;
            dstRect.top = 0;
            dstRect.right = w;
            dstRect.bottom = h;
        }

        return dstRect;
    }


    /**
     * Assetsの画像を切り抜きます．
     */
    public Bitmap cropAssetImage(String srcFilename) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Fills options with the source's full pixel size, read below as outWidth and outHeight.
        BitmapUtil.getBitmapSize(getResources(), srcFilename, options);

        Rect imageRect = getImageRect(false);
        // Negating the accumulated rotation maps the view frame back onto the unrotated source.
        // The old size is the displayed image and the old offset is mPaddingLeft; the frame is
        // scaled up to source pixels with no offset.
        Rect overlayArea = rotateRect(-mCurrentDegree, mOverlayRect,
                options.outWidth, options.outHeight, 0,
                imageRect.width(), imageRect.height(), mPaddingLeft);

        InputStream in = null;
        BitmapRegionDecoder decoder = null;
        try {
            in = getResources().getAssets().open(srcFilename);
            decoder = BitmapRegionDecoder.newInstance(in, true);

        } catch (IOException e) {
            LogUtil.e(TAG, "Can't open Assets. fn=" + srcFilename);
            // If the asset cannot be opened, the caller gets null and nothing is cropped.
            return null;
        } finally {
            // The decoder keeps its own copy of the data.
            IOUtils.closeQuietly(in);
        }

        // Decode only the mapped area, release the decoder, then turn the crop by mCurrentDegree
        // so it looks as it did on screen.
        Bitmap cropped = decoder.decodeRegion(overlayArea, options);
        decoder.recycle();
        Bitmap cropRotated = BitmapUtil.rotateImage(cropped, mCurrentDegree);

        LogUtil.d(TAG, "cropped image w=" + cropRotated.getWidth()
                + " h=" + cropRotated.getHeight());

        return cropRotated;
    }


    /**
     * 画像を切り抜きます．
     */
    public Bitmap cropImage(String srcFilename) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Same mapping as cropAssetImage, but the size and pixel data come from a file path
        // instead of the assets.
        BitmapUtil.getBitmapSize(srcFilename, options);

        LogUtil.d(TAG, "original image size w=" + options.outWidth + " h=" + options.outHeight);

        Rect imageRect = getImageRect(false);
        Rect overlayArea = rotateRect(-mCurrentDegree, mOverlayRect,
            options.outWidth, options.outHeight, 0,
            imageRect.width(), imageRect.height(), mPaddingLeft);

        BitmapRegionDecoder decoder = null;
        try {
            // Opened by path, so there is no stream to close here; an open failure returns null.
            decoder = BitmapRegionDecoder.newInstance(srcFilename, true);

        } catch (IOException e) {
            LogUtil.e(TAG, "Can't open File. path=" + srcFilename);
            return null;
        }

        // Decode the region, release the decoder and rotate the crop to match the on-screen
        // orientation.
        Bitmap cropped = decoder.decodeRegion(overlayArea, options);
        decoder.recycle();
        Bitmap cropRotated = BitmapUtil.rotateImage(cropped, mCurrentDegree);

        LogUtil.d(TAG, "cropped image w=" + cropRotated.getWidth()
            + " h=" + cropRotated.getHeight());

        return cropRotated;

    }

    public void dump() {
    }

}
