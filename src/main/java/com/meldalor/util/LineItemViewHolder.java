/*
 * Plain holder for one checkable list row: its check box and text view, the row position, and the
 * BaseCheckableEntity shown in it, all set and read through accessors with no further logic.
 */
package com.meldalor.util;

import android.widget.CheckBox;
import android.widget.TextView;

import com.meldalor.model.BaseCheckableEntity;

public class LineItemViewHolder {
	private CheckBox checkbox;
	
	private TextView text;
	
	private int position;
	
	private BaseCheckableEntity entity;

	public CheckBox getCheckbox() {
		return checkbox;
	}

	public TextView getText() {
		return text;
	}

	public void setCheckbox(CheckBox checkBox) {
		this.checkbox = checkBox;
	}

	public void setText(TextView textView) {
		this.text = textView;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getPosition() {
		return position;
	}

	public BaseCheckableEntity getEntity() {
		return entity;
	}

	public void setEntity(BaseCheckableEntity entity) {
		this.entity = entity;
	}
}
