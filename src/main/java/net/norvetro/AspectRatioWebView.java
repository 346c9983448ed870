package net.norvetro;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

/**
 * WebView that keeps width equal to height times aspect, measured like AspectImageView2; an aspect
 * of zero turns this off.
 */
final class AspectRatioWebView extends WebView {
	private float aspect;

	public AspectRatioWebView(Context context, float aspect) {
		super(context);
		if (aspect < 0)
			throw new IllegalArgumentException("Argument 'aspect' must be greater or equal to zero");
		this.aspect = aspect;
	}

	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
		// Exact sizes on both sides cannot be changed, so normal measuring applies.
		if (aspect == 0 || (widthMode == View.MeasureSpec.EXACTLY && heightMode == View.MeasureSpec.EXACTLY))
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		else {
			int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
			int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
			if (widthMode == View.MeasureSpec.UNSPECIFIED || (widthMode == View.MeasureSpec.AT_MOST && widthSize > heightSize * aspect))
				// resizing width to fit in larger height
				widthSize = (int)(heightSize * aspect);
			else
				// else resizing height
				if (heightMode == View.MeasureSpec.UNSPECIFIED || (heightMode == View.MeasureSpec.AT_MOST && widthSize < heightSize * aspect))
					heightSize = (int)(widthSize / aspect);
			setMeasuredDimension(widthSize, heightSize);
		}
	}
}
