/*
 * Draws a black dashed line along the view's top edge, with a stroke as thick as the view is wide.
 * Each constructor switches to a software layer from Honeycomb on.
 */
package com.meldalor.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class DashedView extends View {
 public DashedView(Context context) {
	super(context);
	// dash path effects are drawn with a software layer
	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) setLayerType(View.LAYER_TYPE_SOFTWARE, null);
}

 public DashedView(Context context, AttributeSet attrs) {
	super(context, attrs);
	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) setLayerType(View.LAYER_TYPE_SOFTWARE, null);
}

 public DashedView(Context context, AttributeSet attrs, int defStyle) {
	super(context, attrs, defStyle);
	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) setLayerType(View.LAYER_TYPE_SOFTWARE, null);
}

@Override
protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    Paint paint = new Paint();
    paint.setARGB(255, 0, 0, 0);
    paint.setStyle(Paint.Style.STROKE);
    // The stroke is centred on y=0, so only its lower half falls inside the view.
    paint.setStrokeWidth(getWidth());
    Resources r = this.getResources();
    // The dash is 2dp and the gap 6dp, scaled by display density; at density 2.0 that is 4px and
    // 12px, an 8dp repeat.
    float dashLength = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
            2, r.getDisplayMetrics());
    float gapLength = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
            6, r.getDisplayMetrics());
    // A phase of 2 starts the dash pattern 2 pixels into its cycle.
    paint.setPathEffect(new DashPathEffect(new float[]{dashLength, gapLength}, 2));

    canvas.drawLine(0, 0, getWidth(), 0, paint);
}
}
