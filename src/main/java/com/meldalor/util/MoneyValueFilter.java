/*
 * Input filter for an EditText that accepts an unsigned decimal number with at most `digits`
 * fractional digits, two by default. addFilter appends it after a field's existing filters.
 */
package com.meldalor.util;

import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.DigitsKeyListener;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MoneyValueFilter extends DigitsKeyListener {
	
	private int digits;
	
	public MoneyValueFilter() {
		super(false, true);
		digits = 2;
	}
	
	public void setDigits(int d) 
	{
		digits = d;
	}

	public int getInputType() 
	{
		return InputType.TYPE_CLASS_PHONE;
	}

	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) 
	{
		// The DigitsKeyListener pass drops signs and other characters. If it altered the input,
		// the checks below run on its result.
		CharSequence out = super.filter(source, start, end, dest, dstart, dend);
		
		if (out != null) {
			source = out;
			start = 0;
			end = out.length();
		}
		
		int len = end - start;
		
		if (len == 0) {
			return source;
		}
		
		int dlen = dest.length();
		
		for (int i = 0; i < dstart; i++) {
			if (dest.charAt(i) == '.') {
				
				// A dot already sits before the cursor, so the characters after it plus the
				// insertion are counted. With dest "12.5", inserting "3" at the end gives 4-3+1 =
				// 2, which is accepted. Then "4" gives 5-3+1 = 3, which is rejected.
				return  (dlen-(i+1) + len > digits) ? 
						"" : new SpannableStringBuilder(source, start, end);

			}
		}
		
		for (int i = start; i < end; ++i) {
			if (source.charAt(i) == '.') {
				// The inserted text has a dot, so the digits after it plus the text after dend
				// must fit. Inserting "." after "1" in "1234" gives (4-1)+0 = 3, which is
				// rejected.
				if ( (dlen-dend) + (end-(i+1)) > digits ) {
					return "";
				}
				else {
					break;
				}
			}
		}
		
		return new SpannableStringBuilder(source, start, end);
		

	}

	public static void addFilter(EditText edit) {
		InputFilter[] fits = edit.getFilters();
		List<InputFilter> ifList = new ArrayList<InputFilter>(fits.length + 1);
		ifList.addAll(Arrays.asList(fits));
		ifList.add(new MoneyValueFilter());
		InputFilter[] res = new InputFilter[ifList.size()];
		ifList.toArray(res);
		edit.setFilters(res);
	}
	
}
