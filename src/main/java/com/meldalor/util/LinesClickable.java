/*
 * Callback contract for three button clicks, each handed the clicked view.
 */
package com.meldalor.util;

import android.view.View;

public interface LinesClickable {

	public abstract void onHotLineButtonClicked(View view);

	public abstract void onFullLineButtonClicked(View view);

	public abstract void onLiveLineButtonClicked(View view);

}
