/*
 * Lists system-bet choices as buttons in a dialog. Tapping one checks the sum typed in the shared
 * sum field against the minimum system bet from Authorization. If the sum is too low, it shows an
 * error in the error field. Otherwise it dismisses the dialog and starts a PlaceCompositeBetTask
 * with the cart's bets, the entered sum and the chosen value.
 */
package com.meldalor.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.meldalor.R;
import com.meldalor.activity.CartActivity;
import com.meldalor.dialog.SystemBetDialog;
import com.meldalor.task.PlaceCompositeBetTask;
import com.meldalor.util.Authorization;
import com.meldalor.util.Cart;
import com.meldalor.util.OnEventsOutdatedListener;
import com.meldalor.util.SystemBetChoice;

import java.util.List;

public class SystemBetAdapter extends ArrayAdapter<SystemBetChoice> {

  private final CartActivity context;
  private final List<SystemBetChoice> items;
  private final EditText sumField;
  private final TextView errorField;
  private final SystemBetDialog dialog;
  private final OnEventsOutdatedListener outdatedListener;

  public SystemBetAdapter(CartActivity context, List<SystemBetChoice> items, EditText sumField,
                          TextView errorField, SystemBetDialog dialog, OnEventsOutdatedListener outdatedListener) {
    super(context, R.layout.system_bet_item, items);
    this.context = context;
    this.items = items;
    this.sumField = sumField;
    this.errorField = errorField;
    this.dialog = dialog;
    this.outdatedListener = outdatedListener;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // Items are read from the list passed to the constructor, which is the same list handed to
    // ArrayAdapter, so position indexes it directly.
    SystemBetChoice item = items.get(position);
    View view = convertView;
    if (view == null) {
      // Recycled rows skip inflation; only their button text, tag and listener are rebound below.
      view = context.getLayoutInflater().inflate(R.layout.system_bet_item, null);
    }
    Button btn = (Button) view.findViewById(R.id.system_bet_btn);
    view.setTag(btn);
    btn.setText(item.getName());
    // The choice travels on the button tag, so the listener can tell which row was tapped without
    // holding a position.
    btn.setTag(item);
    // A fresh listener replaces any earlier one on a recycled button.
    btn.setOnClickListener(new SystemButtonListener());
    return view;
  }

  private class SystemButtonListener implements View.OnClickListener {

    @Override
    public void onClick(View view) {
      Authorization auth = Authorization.getInstance();
        // The minimum is read at click time, so a changed minimum applies without rebuilding the
        // list.
        double min = auth.getMinBet().getMinSystem();
        String sumStr = sumField.getText().toString();
        if (sumStr.equals("")) {
          // empty sum field
          updateError(min);
        } else {
          // sum field contains text, validate by minimal bet
          double sum = 0d;
          try {
            // On a non-numeric string the parse throws and sum stays 0, which then fails the
            // minimum check whenever min is above zero; for example, "abc" with min 10 shows the
            // error.
            sum = Double.parseDouble(sumStr);
          } catch (Throwable t) {
            // do not anything
          }
          // A sum equal to the minimum is accepted: sum 10 with min 10 places the bet.
          if (sum < min) {
            updateError(min);
          } else {
            // all ok, start placing bet
            dialog.dismiss();
            // Here view is the clicked button, whose tag was set to the choice in getView.
            SystemBetChoice item = (SystemBetChoice) view.getTag();
            auth = Authorization.getInstance();
            PlaceCompositeBetTask task = new PlaceCompositeBetTask(context,
                Cart.getInstance().getBetsRequestBody(), auth.getClientCode(),
                auth.getPassword(), sum, item.getValue(), false, outdatedListener, null);
            task.execute();
          }
        }
    }

    /**
     * Formats the minimum into the localized message and makes the error line visible.
     */
    private void updateError(double min) {
      errorField.setText(String.format(
          context.getString(R.string.bet_sum_error_min_text), min));
      errorField.setVisibility(View.VISIBLE);

    }
  }

}
