/*
 * Lets the user switch a profile's fast bet on or off and set its amount. onCreate wires the close
 * button, checkbox and amount field. onStart copies the profile's current flag and amount into
 * them each time the dialog is shown, and the checkbox keeps the amount field editable only while
 * it is ticked. Pressing close writes both values back to the profile through save. The dialog
 * dismisses only when save accepts them; otherwise the error label stays visible.
 */
package com.meldalor.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.meldalor.R;
import com.meldalor.util.MoneyValueFilter;
import com.meldalor.util.settings.Profile;

public class FastBetDialog extends Dialog implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
  private final Profile profile;
  
  private Button closeButton;
  private CheckBox enabledCheckbox;
  private EditText fastBetValueField;
  private TextView errorLabel;

  public FastBetDialog(Context context, Profile profile) {
    super(context);
    this.profile = profile;
    
    setTitle(R.string.profiles_fast_bet_label);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    setContentView(R.layout.fast_bet_dialog);
    closeButton = (Button) findViewById(R.id.close_button);
    closeButton.setOnClickListener(this);
    
    enabledCheckbox = (CheckBox) findViewById(R.id.enabled_checkbox);
    enabledCheckbox.setOnCheckedChangeListener(this);
    fastBetValueField = (EditText) findViewById(R.id.fast_bet_value);
    MoneyValueFilter.addFilter(fastBetValueField);
    
    errorLabel = (TextView) findViewById(R.id.error_label);
  }
  
  @Override
  protected void onStart() {
    super.onStart();
    // Filling the fields in onStart rather than onCreate makes a reshown instance pick up the
    // profile's latest values.
    populateFields();
  }

  @Override
  public void onClick(View v) {
    // close button click
    if (save()) {
      hideError();
      dismiss();
    }
  }
  
  private void showError() {
    errorLabel.setVisibility(View.VISIBLE);
  }
  
  private void hideError() {
    errorLabel.setVisibility(View.GONE);
  }
  
  /**
   * Empty or unparseable text counts as 0. So "enabled with no amount" is rejected, shows the
   * error and leaves the profile unchanged. A disabled fast bet is saved even with an amount of 0
   * or less. Example: box ticked, field "" gives value 0, so save returns false.
   */
  protected boolean save() {
    boolean enabled = enabledCheckbox.isChecked();
    double value = 0;
    try {
      value = Double.parseDouble(fastBetValueField.getText().toString());
    } catch (Throwable t) {
    }
    boolean result = true;
    if (enabled && value <= 0) {
      showError();
      result = false;
    } else {
      profile.setFastBetEnabled(enabled);
      profile.setFastBet(value);
    }
    return result;
  }
  
  private void populateFields() {
    boolean enabled = profile.isFastBetEnabled();
    enabledCheckbox.setChecked(enabled);
    
    // Only the disabled case is set here. When enabled, the field keeps its current state, or is
    // enabled by onCheckedChanged if setChecked changed the box.
    if (!enabled) {
      fastBetValueField.setEnabled(false);
    }
    
    double value = profile.getFastBet();
    // An amount of 0 or less leaves the field's text untouched, so an unset amount is not shown as
    // "0.0".
    if (value > 0) {
      fastBetValueField.setText(Double.toString(value));
    }
  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    if (isChecked) {
      fastBetValueField.setEnabled(true);
    } else {
      fastBetValueField.setEnabled(false);
    }
  }

}
