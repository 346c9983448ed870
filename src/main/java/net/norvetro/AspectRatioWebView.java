package net.norvetro;

import android.content.Context;
import android.webkit.WebView;

/**
 * WebView that keeps width equal to height times aspect, measured like AspectImageView; an aspect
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
		int[] size = AspectImageView.measure(aspect, widthMeasureSpec, heightMeasureSpec);
		if (size == null)
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		else
			setMeasuredDimension(size[0], size[1]);
	}
}
