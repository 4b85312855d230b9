/*
 * A dialog with a message and up to three buttons, configured through setter methods in the manner
 * of AlertDialog. The setters only store titles and listeners. onCreate reads them to fill the
 * view, so the message and titles must be set before the dialog is first shown. Listeners are
 * looked up at click time. A click passes this dialog and the matching DialogInterface button
 * constant to the stored listener and does not close the dialog by itself.
 */
package com.meldalor.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.meldalor.R;

public class BetsChangedDialog extends Dialog {

	/**
	 * Starts empty so onCreate can set it as text even if setMessage was never called.
	 */
	private String message = "";
	
	private TextView contentView;
	
	private Button positiveButton;
	
	private DialogInterface.OnClickListener positiveOnClickListener;
	
	private Button neutralButton;
	
	private DialogInterface.OnClickListener neutralOnClickListener;
	
	private Button negativeButton;
	
	private DialogInterface.OnClickListener negativeOnClickListener;

	private String positiveTitle;
	
	private String neutralTitle;
	
	private String negativeTitle;

	public BetsChangedDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.bets_changed_dialog);
		this.contentView = (TextView)findViewById(R.id.content_view);
		this.contentView.setText(this.message);
		
		this.positiveButton = (Button)findViewById(R.id.positive_btn);
		this.positiveButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (BetsChangedDialog.this.positiveOnClickListener != null) {
					// The listener gets this dialog and BUTTON_POSITIVE, so one callback can serve
					// several buttons and can dismiss the dialog itself.
					BetsChangedDialog.this.positiveOnClickListener.onClick(BetsChangedDialog.this, DialogInterface.BUTTON_POSITIVE);
				}
			}
		});
		// The button is made visible only when a title was given; without one its visibility stays
		// as the layout defines it.
		if (this.positiveTitle != null) {
			this.positiveButton.setText(this.positiveTitle);
			this.positiveButton.setVisibility(View.VISIBLE);
		}
		
		this.neutralButton = (Button)findViewById(R.id.neutral_btn);
		this.neutralButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (BetsChangedDialog.this.neutralOnClickListener != null) {
					BetsChangedDialog.this.neutralOnClickListener.onClick(BetsChangedDialog.this, DialogInterface.BUTTON_NEUTRAL);
				}
			}
		});
		if (this.neutralTitle != null) {
			this.neutralButton.setText(this.neutralTitle);
			this.neutralButton.setVisibility(View.VISIBLE);
		}
		
		this.negativeButton = (Button)findViewById(R.id.negative_btn);
		this.negativeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (BetsChangedDialog.this.negativeOnClickListener != null) {
					BetsChangedDialog.this.negativeOnClickListener.onClick(BetsChangedDialog.this, DialogInterface.BUTTON_NEGATIVE);
				}
			}
		});
		if (this.negativeTitle != null) {
			this.negativeButton.setText(this.negativeTitle);
			this.negativeButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Has effect only before onCreate, since the text view is filled once there.
	 */
	public void setMessage(String message) {
		this.message = message;
	}
	
	public void setPositiveButton(String title, OnClickListener onClickListener) {
		this.positiveTitle = title;
		this.positiveOnClickListener = onClickListener;
	}
	
	/**
	 * Resolves the string resource at once through the dialog's context, so the title is stored as
	 * text just like the String overload.
	 */
	public void setPositiveButton(int titleId, OnClickListener onClickListener) {
		this.positiveTitle = this.getContext().getString(titleId);
		this.positiveOnClickListener = onClickListener;
	}
	
	public void setNeutralButton(String title, OnClickListener onClickListener) {
		this.neutralTitle = title;
		this.neutralOnClickListener = onClickListener;
	}
	
	public void setNeutralButton(int titleId, OnClickListener onClickListener) {
		this.neutralTitle = this.getContext().getString(titleId);
		this.neutralOnClickListener = onClickListener;
	}
	
	public void setNegativeButton(String title, OnClickListener onClickListener) {
		this.negativeTitle = title;
		this.negativeOnClickListener = onClickListener;
	}
	
	public void setNegativeButton(int titleId, OnClickListener onClickListener) {
		this.negativeTitle = this.getContext().getString(titleId);
		this.negativeOnClickListener = onClickListener;
	}
	
}
