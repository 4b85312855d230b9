/*
 * Collects a phone number and a payment amount for a chosen payment operator and starts a
 * QiwiPaymentTask. onCreate fills the currency label and the operator name, and sets a hint that
 * shows the limit's minimum and maximum. The pay button's listener validates the input. On success
 * it builds a PaymentRequest carrying the current Authorization auth, the phone and the operator
 * id, dismisses, and runs the task. On failure it shows an error dialog and leaves this dialog
 * open.
 */
package com.meldalor.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.meldalor.R;
import com.meldalor.model.PaymentOperator;
import com.meldalor.model.PaymentOperatorLimit;
import com.meldalor.model.PaymentRequest;
import com.meldalor.task.QiwiPaymentTask;
import com.meldalor.util.Authorization;
import com.meldalor.util.ErrorDialogUtil;
import com.meldalor.util.MoneyValueFilter;

import java.text.DecimalFormat;

public class QiwiDialog extends Dialog {
  private final Activity context;
  private final PaymentOperator operator;
  private final PaymentOperatorLimit limit;

  private Button rechargeBtn;

  private EditText phoneEdit;

  private EditText sumEdit;

  private TextView paymentAmountLabel;
  
  public QiwiDialog(Activity context, PaymentOperator operator, PaymentOperatorLimit limit) {
    super(context);
    this.context = context;
    this.operator = operator;
    this.limit = limit;
  }

  
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The window feature has to be requested before setContentView.
    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    // Opens the soft keyboard as soon as the dialog appears.
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    setContentView(R.layout.qiwi_dialog);
    
    paymentAmountLabel = (TextView)findViewById(R.id.payment_amount_label);
    paymentAmountLabel.setText(String.format(context.getString(R.string.payment_amount), limit.getCurrency()));
    
    TextView operatorView = (TextView)findViewById(R.id.payment_operator);
    operatorView.setText(operator.getName());
    
    sumEdit = (EditText)findViewById(R.id.qiwi_amount);
    // "#.##" drops trailing zeros and keeps at most two decimals: 100.0 prints as "100", 10.5 as
    // "10.5". The same formatter is reused for the error message.
    DecimalFormat df = new DecimalFormat("#.##");
    sumEdit.setHint(String.format(
        context.getString(R.string.payment_amount_hint), 
        df.format(limit.getMinAmount()), 
        df.format(limit.getMaxAmount())
    ));
    MoneyValueFilter.addFilter(sumEdit);
    phoneEdit = (EditText)findViewById(R.id.payment_phone);

    rechargeBtn =
        (Button)findViewById(R.id.pay_button);
    rechargeBtn.setOnClickListener(
        new View.OnClickListener() {
          
          @Override
          public void onClick(View v) {
            // Only whole numbers parse here. "10.5" or an empty field throws, which leaves amount
            // at 0 for the range check below.
            long amount = 0;
            try {
              amount = Long.parseLong(sumEdit.getText().toString());
            } catch (Throwable t) {
              
            }
            String phone = phoneEdit.getText().toString().trim();
            // The phone is checked first, so an empty phone reports only that error even when the
            // amount is also out of range.
            if (phone.equals("")) {
              ErrorDialogUtil.showError(
                  QiwiDialog.this.context, 
                  QiwiDialog.this.context.getString(R.string.error_title),
                  QiwiDialog.this.context.getString(R.string.payment_phone_error),
                  false
              );
            } else if (amount >= limit.getMinAmount() && amount <= limit.getMaxAmount()) { 
              PaymentRequest request = new PaymentRequest();
              request.setAmount(amount);
              Authorization.AuthRequest auth = Authorization.getInstance().getAuth();
              request.setAuth(auth);
              request.setAmount(amount);
              request.setPhone(phone);
              request.setOperatorId(operator.getId());
              // A failure while dismissing is only logged, so the payment task still starts.
              try {
                dismiss();
              } catch (Throwable t) {
                Log.e(toString(), t.toString(), t);
              }
              QiwiPaymentTask task = new QiwiPaymentTask(context, request);
              task.execute();
            } else {
              // error
              String errorText = String.format(
                  context.getString(R.string.payment_sum_error),
                  df.format(limit.getMinAmount()),
                  df.format(limit.getMaxAmount())
              );
              ErrorDialogUtil.showError(
                  QiwiDialog.this.context, 
                  QiwiDialog.this.context.getString(R.string.error_title),
                  errorText,
                  false
              );
            }
          }
        }
    );
  }
  
}
