/*
 * An image view that spins its drawable while a process runs: setRunning schedules the rotation
 * after a short system delay and disables the view, and turning it off cancels a pending start or
 * stops the spin and re-enables the view.
 */
package ru.solnonix.shared;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * Вид для индикации выполнения процесса - изображение с вращением
 * Включение/выключение анимации - свойство {@link #setRunning(boolean)}. По
 * умолчанию анимация выключена.
 */
public class RotatingProcessIndicatorView extends ImageView {
	
	/** Длительность вращения в мс */
	private static final long ANIMATION_DURATION = 1200;
	
	private long mAnimationDelay;
	private boolean mRunning = false;
	private Animation mAnimation = null;
	/**
	 * Posted with a delay rather than run directly, so stopRotating can cancel it before the spin
	 * ever appears.
	 */
	private Runnable mStartAnimationRunnable = new Runnable() {
		@Override
		public void run() {
			startAnimation(mAnimation);
		}
	};

	public RotatingProcessIndicatorView(Context context) {
		super(context);
		init(context);
	}

	public RotatingProcessIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public RotatingProcessIndicatorView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context) {
		mRunning = false;
		mAnimationDelay = context.getResources().getInteger(android.R.integer.config_shortAnimTime);
		// Rotates a full turn about the view's centre every 1200 ms, repeating forever at constant
		// speed thanks to the linear interpolator.
		mAnimation = new RotateAnimation(0f, 360f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mAnimation.setDuration(ANIMATION_DURATION);
		mAnimation.setRepeatCount(Animation.INFINITE);
		mAnimation.setInterpolator(context, android.R.anim.linear_interpolator);
	}
	
	public void setRunning(boolean value) {
		// Acts only on a change, so calling setRunning(true) twice does not post the start twice.
		if (mRunning != value) {
			mRunning = value;
			if (value) {
				startRotating();
			} else {
				stopRotating();
			}
		}
	}
	
	private void startRotating() {
		// Анимация - лишнего мелькания не должно быть
		postDelayed(mStartAnimationRunnable, mAnimationDelay);
		setEnabled(false);
	}
	
	private void stopRotating() {
		removeCallbacks(mStartAnimationRunnable);
		clearAnimation();
		setEnabled(true);
	}
	
	public boolean getRunning() {
		return mRunning;
	}

}
