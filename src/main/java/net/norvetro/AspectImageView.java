/*
 * An ImageView whose measured size keeps its width equal to its height times a fixed aspect, with
 * the image stretched to fill that box. onMeasure asks the static measure for a size and falls
 * back to normal measuring when it gets null, which happens when the aspect is zero or both
 * dimensions are exact.
 */
package net.norvetro;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

final class AspectImageView extends ImageView {
	private float aspect;
	
	public AspectImageView(Context context, float aspect) {
		super(context);
		// Zero is allowed and switches the aspect rule off, since measure then returns null.
		if (aspect < 0)
			throw new IllegalArgumentException("Argument 'aspect' must be greater or equal to zero");
		this.aspect = aspect;
		requestLayout();
		setAdjustViewBounds(false);
		setScaleType(ScaleType.FIT_XY);
	}
	
	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int[] size = measure(aspect, widthMeasureSpec, heightMeasureSpec);
		if (size == null)
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		else
			setMeasuredDimension(size[0], size[1]);
	}

	/**
	 * The width and height that keep width equal to height times aspect, or null where normal
	 * measuring applies. AspectRatioWebView measures the same way.
	 */
	static int[] measure(float aspect, int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
		if (aspect == 0 || (widthMode == View.MeasureSpec.EXACTLY && heightMode == View.MeasureSpec.EXACTLY))
			return null;
		else {
			int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
			int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
			// Example with aspect 1.5: width AT_MOST 600 and height EXACTLY 300 gives 600 > 450,
			// so the width becomes 450; width EXACTLY 600 with height AT_MOST 1000 skips this
			// branch and sets the height to 400.
			if (widthMode == View.MeasureSpec.UNSPECIFIED || (widthMode == View.MeasureSpec.AT_MOST && widthSize > heightSize * aspect))
				// resizing width to fit in larger height
				widthSize = (int)(heightSize * aspect);
			else
				// else resizing height
				if (heightMode == View.MeasureSpec.UNSPECIFIED || (heightMode == View.MeasureSpec.AT_MOST && widthSize < heightSize * aspect))
					heightSize = (int)(widthSize / aspect);
			return new int[] { widthSize, heightSize };
		}
	}
}
