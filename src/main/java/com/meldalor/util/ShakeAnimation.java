package com.meldalor.util;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Shakes a view from side to side: CYCLES swings of AMPLITUDE px that die down over DURATION ms.
 */
public class ShakeAnimation extends Animation {

	private static final int DURATION = 500;
	private static final int CYCLES = 4;
	private static final float AMPLITUDE = 10f;

	public ShakeAnimation() {
		setDuration(DURATION);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		float dx = (float) Math.sin(interpolatedTime * CYCLES * 2 * Math.PI) * AMPLITUDE * (1 - interpolatedTime);
		t.getMatrix().setTranslate(dx, 0);
	}
}
