/*
 * ImageView that, when a subclass supplies a mask, draws its normal content into an off-screen
 * bitmap and keeps only the part covered by the mask. The base class returns no mask and so draws
 * like a plain ImageView.
 */
package jp.co.galnevia.ninpumemo.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * マスク画像の形に切り抜いて表示するImageView.
 * マスクはサブクラスが getMaskDrawable で渡す。
 */
public class RoundImageView extends AppCompatImageView {

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @return 切り抜きに使うマスク (nullなら切り抜かない)
     */
    protected Drawable getMaskDrawable() {
        return null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable mask = getMaskDrawable();
        // A view of width or height 0 skips masking, because Bitmap.createBitmap throws for a zero
        // size.
        if (mask == null || getWidth() == 0 || getHeight() == 0) {
            super.onDraw(canvas);
            return;
        }
        // Two full-size ARGB bitmaps are allocated on every draw.
        Bitmap content = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        super.onDraw(new Canvas(content));
        Bitmap masked = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas maskCanvas = new Canvas(masked);
        mask.setBounds(0, 0, getWidth(), getHeight());
        mask.draw(maskCanvas);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // SRC_IN keeps content pixels only where the mask has alpha, scaled by it, so the mask
        // gives only shape and transparency and none of its colour.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        maskCanvas.drawBitmap(content, 0, 0, paint);
        canvas.drawBitmap(masked, 0, 0, null);
    }
}
