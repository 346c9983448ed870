/*
 * Scales the drawable uniformly so that its width exactly fills the view's width, keeping the
 * image's top-left corner at the view's top-left and letting any extra height be clipped at the
 * bottom. Every constructor and both setter overrides force the scale type to MATRIX and turn
 * adjustViewBounds off, so neither XML attributes nor callers can change them. onLayout then
 * rebuilds the image matrix after each layout pass, so the scale follows the current view width.
 */
package ru.solnonix.tvcenter;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class FitWidthShowTopImageView extends ImageView {

    public FitWidthShowTopImageView(Context context) {
        super(context);
        super.setScaleType(ImageView.ScaleType.MATRIX);
        super.setAdjustViewBounds(false);
    }
    
    public FitWidthShowTopImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setScaleType(ImageView.ScaleType.MATRIX);
        super.setAdjustViewBounds(false);
    }

    public FitWidthShowTopImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setScaleType(ImageView.ScaleType.MATRIX);
        super.setAdjustViewBounds(false);
    }

    /**
     * The requested scale type is ignored, because the matrix set in onLayout only takes effect
     * under MATRIX.
     */
    @Override
    public void setScaleType(ScaleType scaleType) {
        super.setScaleType(ImageView.ScaleType.MATRIX);
        super.setAdjustViewBounds(false);
    }
    
    @Override
    public void setAdjustViewBounds(boolean adjustViewBounds) {
        super.setAdjustViewBounds(false);
    }
    
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        
        Drawable d = getDrawable();
        
        if (d != null) {
            final float viewWidth = getWidth();
            // Uses the drawable's bounds width; a zero width falls back to scale 1 so the division
            // cannot produce an infinite scale.
            final float imgWidth = d.getBounds().width();
            float scale;
            
            if (imgWidth == 0) {
                scale = 1;
            }
            else {
                // Example: a view 720 wide showing a 480x300 image gives scale 1.5, so the image
                // is drawn 720x450 from y=0 because no translation is applied.
                scale = viewWidth / imgWidth;
            }
            
            Matrix m = new Matrix();
            m.postScale(scale, scale);
                        
            setImageMatrix(m);
        }
    }
    
}
