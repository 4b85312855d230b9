package com.meldalor.util;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * Accelerometer listener that reports a shake: several strong moves, each sensed within
 * MAX_PAUSE_BETWEEN_MOVES ms of the last, that add up within MAX_TOTAL_DURATION ms.
 */
public class ShakeEventListener implements SensorEventListener {

	/**
	 * Change of acceleration (m/s², summed over the three axes) that counts as a move.
	 */
	private static final int MIN_FORCE = 10;

	private static final int MIN_MOVES = 4;

	private static final int MAX_PAUSE_BETWEEN_MOVES = 200;

	private static final int MAX_TOTAL_DURATION = 400;

	private long firstMoveTime;
	private long lastMoveTime;
	private int moveCount;

	private float lastX;
	private float lastY;
	private float lastZ;

	private OnShakeListener onShakeListener;

	public interface OnShakeListener {
		void onShake();
	}

	public void setOnShakeListener(OnShakeListener listener) {
		onShakeListener = listener;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];

		float force = Math.abs(x + y + z - lastX - lastY - lastZ);
		lastX = x;
		lastY = y;
		lastZ = z;

		if (force > MIN_FORCE) {
			long now = System.currentTimeMillis();
			// A move after a long pause starts a new shake.
			if (moveCount == 0 || now - lastMoveTime > MAX_PAUSE_BETWEEN_MOVES) {
				firstMoveTime = now;
				moveCount = 0;
			}
			lastMoveTime = now;
			moveCount++;

			if (moveCount >= MIN_MOVES && now - firstMoveTime < MAX_TOTAL_DURATION) {
				moveCount = 0;
				onShakeListener.onShake();
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
