/*
 * View that draws three one-pixel vertical lines over its full height at x = 0, 3 and 6, in blues
 * that darken from left to right.
 */
package com.meldalor.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.view.View;

public class StripesView extends View {
	public StripesView(Context context) {
        super(context);
    }
    public StripesView(Context context,AttributeSet attrs) {
            super(context,attrs);
    }
    public StripesView(Context context,AttributeSet attrs,int defStyle) {
            super(context,attrs,defStyle);
    } 
    @Override
     protected void onDraw(Canvas canvas) {
          super.onDraw(canvas);
          // A new Paint is built on each draw and reused for all three lines, changing only its
          // color.
          Paint paint = new Paint();
    	  paint.setStrokeWidth(1);
    	  paint.setStyle(Style.STROKE);
    	  
    	  // Only the green channel changes across the stripes: 119, 102, then 85.
    	  paint.setARGB(255, 0, 119, 187);
    	  canvas.drawLine(0, 0, 0, this.getHeight(), paint);
    	  	    	  	      
    	  paint.setARGB(255, 0, 102, 187);
    	  canvas.drawLine(3, 0, 3, this.getHeight(), paint);
    	  
    	  paint.setARGB(255, 0, 85, 187);
    	  canvas.drawLine(6, 0, 6, this.getHeight(), paint);
      }
     
}
