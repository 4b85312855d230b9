/*
 * Collects client code, email, old and new password and starts a ChangePasswordTask with them and
 * this dialog. Each time the dialog is shown, onStart refills the client code from Authorization
 * and clears both password fields. The button handler then runs checkInput, which trims the fields
 * and stores them in the instance fields the task is built from. Problems are reported through
 * showError.
 */
package com.meldalor.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.meldalor.R;
import com.meldalor.activity.AccountActivity;
import com.meldalor.task.ChangePasswordTask;
import com.meldalor.util.Authorization;

public class ChangePasswordDialog extends Dialog implements View.OnClickListener {

	public static final int NEW_PASSWORD_MIN_LENGTH = 6;

	/**
	 * Error ids accepted by showError; any other value makes it throw.
	 */
	public static final int NOT_ALL_INPUT_ERROR = 1;

	public static final int NEW_PASSWORD_ERROR = 2;

	private final AccountActivity context;

	private TextView errorLabel;

	private EditText clientCodeField;

	private EditText emailField;

	private EditText oldPassField;

	private EditText newPassField;

	private Button changePassBtn;

	private long clientCode;

	private String email;

	private String oldPass;

	private String newPass;

	public ChangePasswordDialog(AccountActivity context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.change_password);
		setTitle(R.string.account_change_password);

		errorLabel = (TextView) findViewById(R.id.error_label);
		clientCodeField = (EditText) findViewById(R.id.client_code);
		emailField = (EditText) findViewById(R.id.email);
		oldPassField = (EditText) findViewById(R.id.old_pass);
		newPassField = (EditText) findViewById(R.id.new_pass);
		changePassBtn = (Button) findViewById(R.id.change_password_btn);
		changePassBtn.setOnClickListener(this);
	}

	protected void onStart() {
		super.onStart();

		Authorization authorization = Authorization.getInstance();

		errorLabel.setVisibility(View.GONE);
		
		// The email field is not cleared here, so an earlier entry stays when the dialog is shown
		// again.
		clientCodeField.setText(Long.toString(authorization.getClientCode()));
		oldPassField.setText("");
		newPassField.setText("");
	}

	@Override
	public void onClick(View v) {
		// checkInput must run first, because it fills clientCode, email, oldPass and newPass for
		// the task.
		if (checkInput()) {
			ChangePasswordTask task = new ChangePasswordTask(context,
					clientCode, email, oldPass, newPass, this);
			task.execute();
		}
	}

	private boolean checkInput() {
		boolean result = false;

		String clientCodeStr = clientCodeField.getText().toString().trim();
		email = emailField.getText().toString().trim();
		oldPass = oldPassField.getText().toString().trim();
		newPass = newPassField.getText().toString().trim();

		if (clientCodeStr.equals("") || email.equals("") || oldPass.equals("")
				|| newPass.equals("")) {
			result = false;
			showError(NOT_ALL_INPUT_ERROR);
		} else {
			try {
				// A code that is not a whole number within long range gets the same message as a
				// missing field.
				clientCode = Long.parseLong(clientCodeStr);
			} catch (Throwable t) {
				Log.e(toString(), t.toString(), t);
				showError(NOT_ALL_INPUT_ERROR);
				return false;
			}
			// Checked after trimming, so "  abc12 " counts as five characters and is rejected with
			// the minimum of 6.
			if (newPass.length() < NEW_PASSWORD_MIN_LENGTH) {
				showError(NEW_PASSWORD_ERROR);
			} else {
				result = true;
			}
		}

		return result;
	}

	private void showError(int errorId) {
		errorLabel.setVisibility(View.VISIBLE);
		switch (errorId) {
		case NOT_ALL_INPUT_ERROR:
			errorLabel.setText(R.string.reset_password_error_text);
			break;
		case NEW_PASSWORD_ERROR:
			// The string resource is a format pattern into which the minimum length is filled.
			errorLabel
					.setText(String
							.format(
									context
											.getString(R.string.change_password_new_pass_error_text),
									NEW_PASSWORD_MIN_LENGTH));
			break;
		default:
			throw new RuntimeException(String.format("No such errorId %s",
					errorId));
		}
	}
}
