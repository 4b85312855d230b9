/*
 * Plain public-field holder for the text views and icon of one result row.
 */
package com.meldalor.util;

import android.widget.ImageView;
import android.widget.TextView;

public class ResultViewHolder {
	
	public TextView sportName;
	public TextView date;
	public TextView eventName;
	public TextView score;
	public TextView additionalScores;
	public TextView status;
	public ImageView skIcon;

}
