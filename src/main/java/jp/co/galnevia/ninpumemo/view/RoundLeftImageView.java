/*
 * Image view that differs from RoundImageView only in the mask drawable it returns, the
 * mask_kadomaru_left_image resource; the superclass applies the mask.
 */
package jp.co.galnevia.ninpumemo.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.core.content.res.ResourcesCompat;

import jp.co.galnevia.ninpumemo.R;

/**
 * 左側角丸のマスクを使うImageView
 *
 */
public class RoundLeftImageView extends RoundImageView {

    public RoundLeftImageView(Context context) {
        this(context, null);
    }

    public RoundLeftImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected Drawable getMaskDrawable() {
        // A null theme is passed, so theme attributes inside the drawable are not resolved.
        return ResourcesCompat.getDrawable(getResources(), R.drawable.mask_kadomaru_left_image, null);
    }
}
