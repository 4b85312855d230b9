/*
 * Gathers a client code, email and phone for a password reset and hands them to a
 * ResetPasswordTask. Clicking the reset button checks the fields in order. The first failure shows
 * the single shared error label and stops. When every check passes, the task starts with this
 * dialog passed to it, and nothing here dismisses the dialog.
 */
package com.meldalor.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.meldalor.R;
import com.meldalor.task.ResetPasswordTask;

public class ResetPasswordDialog extends Dialog implements View.OnClickListener {
  private final Activity context;

  public ResetPasswordDialog(Activity context) {
    super(context);
    this.context = context;

  }

  private TextView errorLabel;

  private EditText clientCodeField;

  private EditText emailField;

  private EditText phoneField;

  private Button resetBtn;
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.reset_password);
    setTitle(R.string.reset_password_title);
    clientCodeField = (EditText)findViewById(R.id.client_code);
    emailField = (EditText)findViewById(R.id.email);
    phoneField = (EditText)findViewById(R.id.phone);
    errorLabel = (TextView)findViewById(R.id.error_label);

    resetBtn = (Button)findViewById(R.id.reset_password_btn);
    resetBtn.setOnClickListener(this);
  }
  
  private void showErrorLabel() {
    errorLabel.setVisibility(View.VISIBLE);
  }

  @Override
  public void onClick(View v) {
    onResetButtonClick();
    
  }



  /**
   * Order of checks: the client code must be non-empty and parse as a long ("12a" fails and is
   * logged), then email, then phone must be non-empty after trimming. Nothing here hides the label
   * again once it has been shown.
   */
  private void onResetButtonClick() {
    String clientCodeStr = clientCodeField.getText().toString().trim();
    if (clientCodeStr.equals("")) {
      showErrorLabel();
      return;
    }
    long clientCode;
    try {
      clientCode = Long.parseLong(clientCodeStr);
    } catch (Throwable t) {
      Log.e(toString(), t.toString(), t);
      showErrorLabel();
      return;
    }
    String email = emailField.getText().toString().trim();
    if (email.equals("")) {
      showErrorLabel();
      return;
    }
    String phone = phoneField.getText().toString().trim();
    if (phone.equals("")) {
      showErrorLabel();
      return;
    }
    // The task gets the activity, the parsed values and this dialog; the dialog stays open while
    // the task is started.
    ResetPasswordTask task = new ResetPasswordTask(context, clientCode, email, phone, this);
    task.execute();
  }
  
  
  
  
}
