/*
 * Button that paints two extra strings over its normal drawing. The name is left-aligned at
 * nameLeftMargin. The value is right-aligned so it ends valueRightMargin from the right edge. Both
 * sit around the vertical middle. Margins, colors and initial text come from the QuoteButton
 * styleable attributes, and the paints are built lazily on first draw.
 */
package com.meldalor.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.meldalor.R;

public class QuoteButton extends Button {
	
	private Paint namePaint;
	private Paint valuePaint;
	
	private String name = "";
	private String value = "";
	private final Rect nameTextBounds = new Rect();
	private final Rect valueTextBounds = new Rect();
	
	private float nameLeftMargin;
	private float valueRightMargin;
	
	private int valueTextColor;
	private int nameTextColor;

	/**
	 * This constructor reads no attributes, so the margins and both color fields stay 0 until the
	 * setters run.
	 */
	public QuoteButton(Context context) {
		super(context);
	}

	public QuoteButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray attrsArray = context.obtainStyledAttributes(
				attrs, R.styleable.QuoteButton, defStyle, 0); 
	    if (attrsArray.hasValue(R.styleable.QuoteButton_name) ) {
	    	name = attrsArray.getString(R.styleable.QuoteButton_name);
	    }
	    if (attrsArray.hasValue(R.styleable.QuoteButton_value) ) {
	    	value = attrsArray.getString(R.styleable.QuoteButton_value);
	    }
	    
	    nameLeftMargin = attrsArray.getDimension(R.styleable.QuoteButton_name_left_margin, 0f);
	    valueRightMargin = attrsArray.getDimension(R.styleable.QuoteButton_value_right_margin, 0f);
	    valueTextColor = attrsArray.getColor(R.styleable.QuoteButton_value_text_color, Color.BLACK);
	    nameTextColor = attrsArray.getColor(R.styleable.QuoteButton_name_text_color, Color.BLACK);
	    // recycle returns the TypedArray to the system, so it must not be read afterwards.
	    attrsArray.recycle();
	}

	public QuoteButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	/**
	 * Created once, so the text size is taken at the first draw. The color set here is overwritten
	 * in every onDraw.
	 */
	private Paint getNamePaint() {
		if (namePaint == null) {
			namePaint = new Paint();
			namePaint.setStyle(Style.FILL_AND_STROKE);
			namePaint.setTextAlign(Align.LEFT);
			namePaint.setColor(Color.BLACK);
			namePaint.setTextSize(getTextSize());
			namePaint.setAntiAlias(true);
		}

		return namePaint;
	}
	
	private Paint getValuePaint() {
		if (valuePaint == null) {
			valuePaint = new Paint();
			valuePaint.setStyle(Style.FILL_AND_STROKE);
			valuePaint.setTextAlign(Align.LEFT);
			valuePaint.setTextSize(getTextSize());
			valuePaint.setAntiAlias(true);
			valuePaint.setTypeface(Typeface.DEFAULT_BOLD);
		}

		return valuePaint;
	}
	
	/**
	 * The color setters only store the value and do not invalidate, so a redraw must be requested
	 * for the change to show.
	 */
	public void setValueTextColor(int color) {
		valueTextColor = color;
	}
	
	public void setNameTextColor(int color) {
		nameTextColor = color;
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint namePaint = getNamePaint();
		namePaint.setColor(nameTextColor);
		namePaint.getTextBounds(name, 0, name.length(), nameTextBounds);
		// The baseline is the middle plus a quarter of the text height. With height 100, ascent
		// -20 and descent 5 it is 50 + 25/4 = 56.25.
		float yStart = getHeight() / 2.0f;
		
		canvas.drawText(name, nameLeftMargin, yStart + (-namePaint.ascent() + namePaint.descent()) / 4.0f, namePaint);
		
		Paint valuePaint = getValuePaint();
		valuePaint.setColor(valueTextColor);
		valuePaint.getTextBounds(value, 0, value.length(), valueTextBounds);
		
		// Right-aligns by measured width: with width 200, text 40 wide and a margin of 10, the
		// value starts at x = 150.
		canvas.drawText(value, getWidth() - valueTextBounds.width() - valueRightMargin, 
				yStart + (-valuePaint.ascent() + valuePaint.descent()) / 4.0f, valuePaint);
	}

	public float getNameLeftMargin() {
		return nameLeftMargin;
	}

	public void setNameLeftMargin(float nameLeftMargin) {
		this.nameLeftMargin = nameLeftMargin;
	}

	public float getValueRightMargin() {
		return valueRightMargin;
	}

	public void setValueRightMargin(float valueRightMargin) {
		this.valueRightMargin = valueRightMargin;
	}
	
	
}
