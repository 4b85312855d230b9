/*
 * Shows a login form in a dialog, checks the typed client code and password, and hands them to an
 * AuthTask together with this dialog. What follows a login is left to subclasses through onLogin.
 * The login button's listener validates input and shows problems in a shared error label through
 * updateError. The registration button opens RegistrationActivity, and the reset link swaps this
 * dialog for a ResetPasswordDialog. The error label is looked up only in onCreate, so updateError
 * works only after the dialog has been created.
 */
package com.meldalor.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.meldalor.R;
import com.meldalor.activity.RegistrationActivity;
import com.meldalor.task.AuthTask;

public abstract class AuthorizationDialog extends Dialog {

	/**
	 * Kept as an Activity, not a plain Context, because the listeners start activities and read
	 * strings, and subclasses check whether it is finishing.
	 */
	protected final Activity context;
	private TextView errorLabel;

	public AuthorizationDialog(Activity context) {
		// Made cancelable with no cancel listener, so the back key closes the dialog without any
		// callback.
		super(context, true, (DialogInterface.OnCancelListener) null);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.auth_dialog);
		setTitle(R.string.auth_title);

		// Hidden until a validation or other error message needs it.
		errorLabel = (TextView) findViewById(R.id.auth_error_label);
		errorLabel.setVisibility(View.GONE);
		
		EditText loginField = (EditText) findViewById(R.id.auth_login);
		EditText passField = (EditText) findViewById(R.id.auth_password);
		CheckBox saveChk = (CheckBox) findViewById(R.id.account_save_chk);
		Button loginButton = (Button) findViewById(R.id.auth_button_login);
		loginButton.setOnClickListener(new OnLoginClickListener(loginField, passField, saveChk));
		
		Button regButton = (Button) findViewById(R.id.auth_reg_btn);
		regButton.setOnClickListener(new OnRegistrationClickListener());
		
		TextView resetPassLink = (TextView) findViewById(R.id.reset_password_link);
		resetPassLink.setOnClickListener(new OnResetPasswordClickListener());
	}

	/**
	 * Implemented by each subclass to carry on with its own action after login, for example
	 * placing a bet.
	 */
	public abstract void onLogin();
	
	/**
	 * Public, so code holding this dialog can report errors in the same label; before onCreate
	 * errorLabel is still null.
	 */
	public void updateError(String message) {
		errorLabel.setText(message);
		errorLabel.setVisibility(View.VISIBLE);
	}

	private class OnLoginClickListener implements Button.OnClickListener {

		private final EditText loginField;
		private final EditText passField;
		private final CheckBox saveChk;
		
		public OnLoginClickListener(EditText loginField, EditText passField, CheckBox saveChk) {
			this.loginField = loginField;
			this.passField = passField;
			this.saveChk = saveChk;
		}
		
		@Override
		public void onClick(View v) {
			String loginStr = loginField.getText().toString();
			String password = passField.getText().toString();
			// The task starts only when both fields are non-empty and the login is a numeric
			// client code.
			boolean isValid = checkInput(loginStr, password);

			if (isValid) {

				long clientCode;
				try {
					clientCode = Long.parseLong(loginStr);
				} catch (NumberFormatException e) {
					// Not a whole number that fits a client code: asked for again, like an empty one.
					updateError(context.getString(R.string.auth_error_login));
					return;
				}
				// Whether the credentials should be remembered is passed to the task unchanged.
				boolean store = saveChk.isChecked();
				
				AuthTask task = new AuthTask(context, AuthorizationDialog.this, clientCode, password, store);
				task.execute();
			}
		}

		private boolean checkInput(String login, String password) {
			boolean result = true;
			// The combined case is tested first, so an empty form gets one message naming both
			// fields rather than only the login message.
			if (login.equals("") && password.equals("")) {
				result = false;
				updateError(context.getString(R.string.auth_error_login_and_pass));
			} else if (login.equals("")) {
				result = false;
				updateError(context.getString(R.string.auth_error_login));
			} else if (password.equals("")) {
				result = false;
				updateError(context.getString(R.string.auth_error_pass));
			} else {
				// Valid input clears and hides any earlier message before the task runs.
				errorLabel.setText("");
				errorLabel.setVisibility(View.GONE);
			}

			return result;
		}

	}
	
	private class OnRegistrationClickListener implements Button.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, RegistrationActivity.class);
			context.startActivity(intent);
		}
		
	}
	
	private class OnResetPasswordClickListener implements Button.OnClickListener {

		@Override
		public void onClick(View v) {
			try {
				// This dialog closes before the reset dialog opens, so the two are never shown
				// together; a failure in either step is only logged.
				AuthorizationDialog.this.dismiss();
				ResetPasswordDialog resetPasswordDialog = new ResetPasswordDialog(context);
				resetPasswordDialog.show();
			} catch (Throwable t) {
				Log.e(toString(), t.toString(), t);
			}
		}
		
	}

}
