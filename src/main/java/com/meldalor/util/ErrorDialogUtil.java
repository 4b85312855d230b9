/*
 * Builds and shows the app's alert dialogs for errors, info notes, server failures, rejected bet
 * sums and bets the server reports as changed. The bets-changed flow has two steps:
 * createBetsChangedBuilder reads the server's Change list, writes the message into a new
 * BetsChangedDialog and records which kinds of change it saw, then a showBetsChanged overload
 * hands that builder and the pending task to showChanged, which picks the buttons from the
 * recorded flags. Accepting re-executes a task built from the original, while the remove buttons
 * edit the shared Cart singleton's bets and refresh a CartActivity host. No dialog is shown while
 * its activity is finishing, and exceptions from showing are caught and either logged or dropped.
 * getErrorMessage builds the same text as a plain string, with no flags and no buttons.
 */
package com.meldalor.util;

import android.app.Activity;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.meldalor.R;
import com.meldalor.activity.CartActivity;
import com.meldalor.activity.HomeActivity;
import com.meldalor.adapter.BetsAdapter;
import com.meldalor.dialog.BetsChangedDialog;
import com.meldalor.dialog.ExpressBetSumDialog;
import com.meldalor.dialog.SimpleBetSumDialog;
import com.meldalor.dialog.SystemBetDialog;
import com.meldalor.model.Bet;
import com.meldalor.model.BetsRequestBody;
import com.meldalor.model.BetsRequestBody.BetWrapper;
import com.meldalor.model.Error;
import com.meldalor.model.Error.Change;
import com.meldalor.task.BaseTask;
import com.meldalor.task.CheckBetTask;
import com.meldalor.task.PlaceBetTask;
import com.meldalor.task.PlaceCompositeBetTask;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Only static members: it keeps no state of its own and reads shared data from the Cart and
 * Authorization singletons, which it reaches through their getInstance methods.
 */
public class ErrorDialogUtil {

    /**
     * Shows title and text with a single OK button. When goHome is true, the click also starts
     * HomeActivity on top of the current activity, which is not finished. The builder keeps its
     * default cancelable setting, and only the button listener handles navigation, so closing with
     * back never goes home.
     */
    public static void showError(final Activity context, String title, String text,
                                 final boolean goHome) {
        Builder dialog = new Builder(context);
        dialog.setTitle(title);
        dialog.setMessage(text);
        dialog.setPositiveButton(context.getString(R.string.ok_btn),
                                 new OnClickListener() {
                                     @Override
                                     public void onClick(DialogInterface dialog,
                                                         int which) {
                                         try {
                                             // Only the dismiss is guarded: for an activity that
                                             // is already finishing, the home intent is still
                                             // started.
                                             if (!context.isFinishing()) {
                                                 dialog.dismiss();
                                             }

                                             if (goHome) {
                                                 Intent homeActivity = new Intent(
                                                         context,
                                                         HomeActivity.class);
                                                 context.startActivity(
                                                         homeActivity);
                                             }
                                         } catch (Throwable t) {
                                             // Inside the anonymous listener, the bare toString()
                                             // is the listener's own, so the log tag is its class
                                             // name and hash, not the utility's name.
                                             Log.e(toString(),
                                                   t.getMessage());
                                         }
                                     }
                                 });
        // Showing on a finishing activity is skipped, and any exception from show is only logged,
        // so a failed dialog never crashes the caller.
        try {
            if (!context.isFinishing()) {
                dialog.show();
            }
        } catch (Throwable t) {
            Log.e(ErrorDialogUtil.class.toString(), t.getMessage());
        }
    }

    /**
     * Cancelable overload: back or a tap outside closes the dialog without running the OK
     * listener, so on that path finishActivity is never applied.
     */
    public static void showInfo(final Activity context, String title, String text,
                                final boolean finishActivity) {
        showInfo(context, title, text, finishActivity, true);
    }

    /**
     * With cancelable false, the OK button and its listener are the only way to close the dialog,
     * so a requested finish always runs.
     */
    public static void showInfo(final Activity context, String title, String text,
                                final boolean finishActivity,
                                boolean cancelable) {
        Builder dialog = new Builder(context);
        dialog.setTitle(title);
        dialog.setMessage(text);
        dialog.setCancelable(cancelable);
        dialog.setPositiveButton(context.getString(R.string.ok_btn),
                                 new OnClickListener() {
                                     @Override
                                     public void onClick(DialogInterface dialog,
                                                         int which) {
                                         try {
                                             if (!context.isFinishing()) {
                                                 dialog.dismiss();
                                             }
                                             // finish() runs even when the activity is already
                                             // finishing, because only the dismiss above is
                                             // guarded.
                                             if (finishActivity) {
                                                 context.finish();
                                             }
                                         } catch (Throwable t) {
                                             Log.e(toString(),
                                                   t.getMessage());
                                         }
                                     }
                                 });
        // Same guard as in showError: skipped while finishing, and exceptions are only logged.
        try {                                                      if (!context.isFinishing()) {                                              dialog.show();
        } } catch (Throwable t) {
            Log.e(ErrorDialogUtil.class.toString(), t.getMessage());
        }
    }

    /**
     * The dialog has a custom layout and no buttons, so it closes only by being cancelled (back or
     * a tap outside, by the builder's default). That is why finishActivity is handled in the
     * cancel listener.
     */
    public static void showServerProblem(final Activity context, int error,
                                         final boolean finishActivity) {
        Builder dialog = new Builder(context);
        dialog.setTitle(context.getString(R.string.server_error_title));

        LayoutInflater inflater = context.getLayoutInflater();
        // Inflated with a null root because the dialog hosts the view; any layout params on the
        // layout's root element are ignored.
        View serverErrorView = inflater.inflate(R.layout.server_error, null);
        TextView errorView = (TextView) serverErrorView
                .findViewById(R.id.error_id);
        // The text is the error_title string, a space, then the code; an error of 503 shows that
        // title followed by " 503".
        StringBuilder errorText = new StringBuilder(
                context.getString(R.string.error_title));
        errorText.append(" ").append(error);
        errorView.setText(errorText.toString());
        dialog.setView(serverErrorView);

        // Cancelling is the only close path wired up, so finishing the activity depends on this
        // listener alone.
        dialog.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                try {
                    if (!context.isFinishing()) {
                        dialog.dismiss();
                    }
                    if (finishActivity) {
                        context.finish();
                    }
                } catch (Throwable t) {
                    Log.e(toString(), t.getMessage());
                }

            }
        });
        try {
            if (!context.isFinishing()) {
                dialog.show();
            }
        } catch (Throwable t) {
            Log.e(ErrorDialogUtil.class.toString(), t.getMessage());
        }
    }

    /**
     * With info true, no task is passed on, so showChanged falls into its first branch and offers
     * only OK. Otherwise a new CheckBetTask is built from checkBetTask, and that new object is the
     * one a positive click executes.
     */
    public static void showBetsChanged(final Activity context,
                                       final boolean singleBet,
                                       BetsChangedDialogBuilder builder,
                                       CheckBetTask checkBetTask, boolean info) {

        CheckBetTask task = null;

        if (!info) {
            task = new CheckBetTask(checkBetTask);
        }
        showChanged(context, singleBet, builder, task);
    }

    /**
     * Always builds a new PlaceBetTask from placeBetTask, so this path never takes showChanged's
     * OK-only branch for a null task.
     */
    public static void showBetsChanged(final Activity context,
                                       final boolean singleBet,
                                       BetsChangedDialogBuilder builder,
                                       PlaceBetTask placeBetTask) {
        PlaceBetTask task = new PlaceBetTask(placeBetTask);
        showChanged(context, singleBet, builder, task);
    }

    /**
     * Composite bets always count as multi-bet: singleBet is passed as false, so the
     * remove-finished and remove-blocked buttons can appear.
     */
    public static void showBetsChanged(final Activity context,
                                       BetsChangedDialogBuilder builder,
                                       PlaceCompositeBetTask placeCompositeBetTask) {
        PlaceCompositeBetTask task = new PlaceCompositeBetTask(placeCompositeBetTask);
        showChanged(context, false, builder, task);
    }

    /**
     * Chooses buttons from the builder's flags, checked in the order of the branches below.
     */
    private static void showChanged(final Activity context,
                                    final boolean singleBet,
                                    final BetsChangedDialogBuilder betsDialogBuilder,
                                    final BaseTask task) {

        // Branches, in order: a null task gives OK only; finished events or a changed parameter
        // give OK only; finished quotes in a multi-bet give remove-finished plus cancel; finished
        // quotes in a single bet give OK only; anything else gives accept or retry plus cancel,
        // and adds remove-blocked when a multi-bet has blocked events.
        final BetsChangedDialog dialog = betsDialogBuilder.getDialog();
        // task is null only when the CheckBetTask overload is called with info true; the other
        // overloads always pass a task.
        if (task == null) {
            dialog.setPositiveButton(context.getString(R.string.ok_btn),
                                     new OnClickListener() {
                                         @Override
                                         public void onClick(
                                                 DialogInterface dialog,
                                                 int which) {
                                             try {
                                                 // This dismiss has no isFinishing check, and the
                                                 // catch logs the whole throwable with its stack
                                                 // trace.
                                                 dialog.dismiss();
                                             } catch (Throwable t) {
                                                 Log.e(toString(),
                                                       t.toString(), t);
                                             }
                                         }
                                     });
        } else {
            // A finished event, or a parameter change where no bet in the request had subcategory
            // type 1 or 2, leaves only OK: no task is re-run and the cart is not edited.
            if (betsDialogBuilder.isHasFinishedEvents() ||
                betsDialogBuilder.isHasChangedParameter()) {
                dialog.setPositiveButton(context.getString(R.string.ok_btn),
                                         new OnClickListener() {
                                             @Override
                                             public void onClick(
                                                     DialogInterface dialog,
                                                     int which) {
                                                 try {
                                                     if (!context
                                                             .isFinishing()) {
                                                         dialog.dismiss();
                                                     }
                                                 } catch (Throwable t) {
                                                     Log.e(toString(),
                                                           t.getMessage());
                                                 }

                                             }
                                         });

            } else {
                // Finished quotes in a multi-bet cart can be removed, keeping the other bets. This
                // button only edits the cart and refreshes the screen; the task is not re-run
                // afterwards.
                if (betsDialogBuilder.isHasFinishedQuotes() && !singleBet) {
                    dialog.setPositiveButton(context.getString(R.string.bets_changed_remove_finished),
                                             new OnClickListener() {
                                                 @Override
                                                 public void onClick(
                                                         DialogInterface dialog,
                                                         int which) {
                                                     try {
                                                         if (!context
                                                                 .isFinishing()) {
                                                             // CartUtil gets the cart's bets together with the
                                                             // builder's recorded changes. A CartActivity host
                                                             // then redraws its list and updates its empty-cart
                                                             // state, sum factor and bet buttons, in that order;
                                                             // any other host gets no refresh.
                                                             CartUtil.removeFinishedQuotes(
                                                                     Cart.getInstance()
                                                                         .getBets(),
                                                                     betsDialogBuilder
                                                                             .getChanges());
                                                             // The cast assumes a CartActivity's list adapter is
                                                             // a BetsAdapter; any other adapter throws
                                                             // ClassCastException, which the catch below only
                                                             // logs after the cart has already been edited.
                                                             if (context instanceof CartActivity) {
                                                                 CartActivity cartActivity = (CartActivity) context;
                                                                 ListAdapter betsAdapter = cartActivity.getListAdapter();
                                                                 ((BetsAdapter) betsAdapter)
                                                                         .notifyDataSetChanged();
                                                                 cartActivity.processEmptyCart();
                                                                 cartActivity.updateSumFactor();
                                                                 cartActivity.disableBetButtons();
                                                             }

                                                             // The dismiss sits inside the isFinishing guard with
                                                             // the removal, so for a finishing activity this
                                                             // button does nothing at all.
                                                             dialog.dismiss();
                                                         }
                                                     } catch (Throwable t) {
                                                         Log.e(toString(),
                                                               t.getMessage());
                                                     }
                                                 }
                                             });
                    // Cancel only closes the dialog, leaving the cart and the task untouched.
                    dialog.setNegativeButton(context.getString(R.string.bets_changed_factor_cancel_text),
                                             new OnClickListener() {
                                                 @Override
                                                 public void onClick(
                                                         DialogInterface dialog,
                                                         int which) {
                                                     try {
                                                         if (!context
                                                                 .isFinishing()) {
                                                             dialog.dismiss();
                                                         }
                                                     } catch (Throwable t) {
                                                         Log.e(toString(),
                                                               t.toString(),
                                                               t);

                                                     }
                                                 }
                                             });
                } else {
                    // A single bet whose quote has finished gets only an OK button: no removal and
                    // no retry.
                    if (betsDialogBuilder.isHasFinishedQuotes() && singleBet) {
                        dialog.setPositiveButton(context.getString(R.string.ok_btn),
                                                 new OnClickListener() {
                                                     @Override
                                                     public void onClick(
                                                             DialogInterface dialog,
                                                             int which) {
                                                         try {
                                                             if (!context
                                                                     .isFinishing()) {
                                                                 dialog.dismiss();
                                                             }
                                                         } catch (Throwable t) {
                                                             Log.e(toString(),
                                                                   t.getMessage());
                                                         }

                                                     }
                                                 });
                    } else {
                        // Only the label depends on blocked events: retry if any event is blocked,
                        // accept otherwise. Both labels run the same re-execution handler below.
                        String okButtonText;
                        if (betsDialogBuilder.isHasBlockedEvents()) {
                            okButtonText = context
                                    .getString(R.string.bets_changed_retry_text);
                        } else {
                            okButtonText = context
                                    .getString(R.string.bets_changed_accept_text);
                        }

                        dialog.setPositiveButton(okButtonText,
                                                 new OnClickListener() {
                                                     @SuppressWarnings("unchecked")
                                                     @Override
                                                     public void onClick(
                                                             DialogInterface dialog,
                                                             int which) {
                                                         try {
                                                             if (!context
                                                                     .isFinishing()) {
                                                                 // Only the dismiss is guarded; the task is still
                                                                 // executed even when the activity is finishing.
                                                                 dialog.dismiss();
                                                             }

                                                             // execute is called on the concrete task type. Any
                                                             // other BaseTask subclass throws
                                                             // IllegalStateException, which the catch below only
                                                             // logs, so in that case nothing runs.
                                                             if (task instanceof CheckBetTask) {
                                                                 CheckBetTask checkBetTask = (CheckBetTask) task;
                                                                 checkBetTask
                                                                         .execute();
                                                             } else if (task instanceof PlaceBetTask) {
                                                                 PlaceBetTask placeBetTask = (PlaceBetTask) task;
                                                                 placeBetTask
                                                                         .execute();
                                                             } else if (task instanceof PlaceCompositeBetTask) {
                                                                 PlaceCompositeBetTask placeCompositeBetTask = (PlaceCompositeBetTask) task;
                                                                 placeCompositeBetTask
                                                                         .execute();
                                                             } else {
                                                                 throw new IllegalStateException("Unknown task class");
                                                             }
                                                         } catch (Throwable t) {
                                                             Log.e(toString(),
                                                                   t.getMessage());
                                                         }

                                                     }
                                                 });
                        // Cancel dismisses the dialog and leaves the task unexecuted and the cart
                        // as it was.
                        dialog.setNegativeButton(context.getString(R.string.bets_changed_factor_cancel_text),
                                                 new OnClickListener() {
                                                     @Override
                                                     public void onClick(
                                                             DialogInterface dialog,
                                                             int which) {
                                                         try {
                                                             if (!context
                                                                     .isFinishing()) {
                                                                 dialog.dismiss();
                                                             }
                                                         } catch (Throwable t) {
                                                             Log.e(toString(),
                                                                   t.toString(),
                                                                   t);
                                                         }
                                                     }

                                                 });
                        // Third button, only for multi-bet carts with blocked events: it removes
                        // those bets and refreshes a CartActivity host, without re-running the
                        // task.
                        if (!singleBet && betsDialogBuilder.isHasBlockedEvents()) {
                            dialog.setNeutralButton(context.getString(R.string.bets_changed_remove_blocked),
                                                    new OnClickListener() {
                                                        @Override
                                                        public void onClick(
                                                                DialogInterface dialog,
                                                                int which) {
                                                            try {
                                                                if (!context
                                                                        .isFinishing()) {
                                                                    // Unlike remove-finished, this handler dismisses
                                                                    // first and removes the bets whether or not the
                                                                    // activity is finishing; only the dismiss is
                                                                    // guarded.
                                                                    dialog.dismiss();
                                                                }

                                                                CartUtil.removeBlocked(
                                                                        Cart.getInstance()
                                                                            .getBets(),
                                                                        betsDialogBuilder
                                                                                .getChanges());
                                                                if (context instanceof CartActivity) {
                                                                    CartActivity cartActivity = (CartActivity) context;
                                                                    ListAdapter betsAdapter = cartActivity.getListAdapter();
                                                                    ((BetsAdapter) betsAdapter)
                                                                            .notifyDataSetChanged();
                                                                    cartActivity
                                                                            .processEmptyCart();
                                                                    cartActivity
                                                                            .updateSumFactor();
                                                                    cartActivity
                                                                            .disableBetButtons();
                                                                }
                                                            } catch (Throwable t) {
                                                                Log.e(toString(),
                                                                      t.toString(),
                                                                      t);
                                                            }
                                                        }
                                                    });
                        }
                    }
                }
            }
        }
        // Whichever branch ran, the dialog is shown once here with the buttons set above, and
        // exceptions are logged.
        try {
            if (!context.isFinishing()) {
                dialog.show();
            }
        } catch (Throwable t) {
            Log.e(ErrorDialogUtil.class.toString(), t.getMessage());
        }
    }

    /**
     * Reports a rejected single-bet sum. The change-sum button opens a SimpleBetSumDialog with the
     * request, the minimum single stake and initialSum.
     */
    public static void showWrongSingleSumDialog(final Activity context, String error,
                                                final BetsRequestBody requestBody,
                                                final double initialSum) {
        Builder builder = new Builder(context);
        builder.setTitle(R.string.error_title);
        builder.setMessage(error);
        builder.setPositiveButton(R.string.error_change_sum_btn,
                                  new OnClickListener() {
                                      @Override
                                      public void onClick(
                                              DialogInterface dialog,
                                              int which) {

                                          // The minimum is read from Authorization when the button
                                          // is clicked, not when the error dialog is built.
                                          double minSum = Authorization
                                                  .getInstance()
                                                  .getMinBet()
                                                  .getMinSingle();

                                          SimpleBetSumDialog sumDialog = new SimpleBetSumDialog(
                                                  context, requestBody, true,
                                                  minSum, initialSum);
                                          // The sum dialog is constructed before this try, so only
                                          // failures in dismiss or show are caught and logged.
                                          try {
                                              dialog.dismiss();
                                              sumDialog.show();
                                          } catch (Throwable t) {
                                              Log.e(toString(), t.toString(),
                                                    t);
                                          }
                                      }
                                  });
        // Skipped while finishing; exceptions from create or show are caught and dropped without
        // logging here.
        try {
            if (!context.isFinishing()) {
                builder.create().show();
            }
        } catch (Throwable t) {

        }
    }

    /**
     * Express variant: it needs a CartActivity host. On click it passes the client code and
     * password from Authorization, the minimum express stake, the outdated-events listener, the
     * sum factor string and initialSum to ExpressBetSumDialog.
     */
    public static void showWrongExpressDialog(final CartActivity context, String error,
                                              final BetsRequestBody requestBody,
                                              final double initialSum,
                                              final OnEventsOutdatedListener eventsOutdatedListener,
                                              final String sumFactor) {
        Builder builder = new Builder(context);
        builder.setTitle(R.string.error_title);
        builder.setMessage(error);
        builder.setPositiveButton(R.string.error_change_sum_btn,
                                  new OnClickListener() {
                                      @Override
                                      public void onClick(
                                              DialogInterface dialog,
                                              int which) {

                                          // Authorization is read at click time, so the
                                          // credentials and minimum come from its state at that
                                          // moment.
                                          Authorization authorization = Authorization
                                                  .getInstance();
                                          double minSum = authorization
                                                  .getMinBet()
                                                  .getMinExpress();

                                          ExpressBetSumDialog sumDialog = new ExpressBetSumDialog(
                                                  context, requestBody,
                                                  authorization.getClientCode(),
                                                  authorization.getPassword(),
                                                  true, minSum,
                                                  eventsOutdatedListener,
                                                  sumFactor, initialSum);
                                          try {
                                              dialog.dismiss();
                                              sumDialog.show();
                                          } catch (Throwable t) {
                                              Log.e(toString(), t.toString(),
                                                    t);
                                          }
                                      }
                                  });
        // As in the single-bet dialog, show is skipped while finishing and its exceptions are
        // dropped silently.
        try {
            if (!context.isFinishing()) {
                builder.create().show();
            }
        } catch (Throwable t) {

        }
    }

    /**
     * System variant: the change-sum button opens a SystemBetDialog for the CartActivity, with
     * selectedItemPosition, the listener and requestSum.
     */
    public static void showWrongSystemDialog(final CartActivity context, String error,
                                             final BetsRequestBody request,
                                             final double requestSum,
                                             final OnEventsOutdatedListener listener,
                                             final int selectedItemPosition) {
        Builder builder = new Builder(context);
        builder.setTitle(R.string.error_title);
        builder.setMessage(error);
        builder.setPositiveButton(R.string.error_change_sum_btn,
                                  new OnClickListener() {
                                      @Override
                                      public void onClick(
                                              DialogInterface dialog,
                                              int which) {

                                          SystemBetDialog sumDialog = new SystemBetDialog(
                                                  context,
                                                  selectedItemPosition,
                                                  listener, requestSum);
                                          try {
                                              dialog.dismiss();
                                              sumDialog.show();
                                          } catch (Throwable t) {
                                              Log.e(toString(), t.toString(),
                                                    t);
                                          }
                                      }
                                  });
        // Skipped while finishing; exceptions from create or show are dropped silently.
        try {
            if (!context.isFinishing()) {
                builder.create().show();
            }
        } catch (Throwable t) {

        }
    }

    /**
     * Returns true at the first wrapped bet in the request whose subcategory type is 1 or 2.
     * Wrappers with a null bet or subcategory are skipped, and a null request body or no match
     * gives false. For subcategory types 3 then 2, the loop stops on the second bet.
     */
    private static boolean isHandOrTotalChange(Change change,
                                               BetsRequestBody requestBody) {

        boolean changedHandTotal = false;

        if (requestBody != null) {
            for (BetWrapper wrapper : requestBody.getBets()) {
                if (wrapper.getBet() != null &&
                    wrapper.getBet().getSubcategory() != null) {
                    // subcategory types 1 and 2 are the handicap/total ones
                    if (wrapper.getBet().getSubcategory().getType() == 1 ||
                        wrapper.getBet().getSubcategory().getType() == 2) {
                        changedHandTotal = true;
                        break;
                    }
                }
            }
        }
        return changedHandTotal;
    }

    /**
     * Builds the bets-changed message and the flags that showChanged branches on. The returned
     * builder holds the dialog, which has a title and message but no buttons and is not shown
     * here.
     */
    public static BetsChangedDialogBuilder createBetsChangedBuilder(Activity context, boolean singleBet,
                                                                    BetsRequestBody requestBody,
                                                                    List<Change> changes) {

        final BetsChangedDialog dialog = new BetsChangedDialog(context);
        dialog.setTitle(context.getString(R.string.info_window_title));

        String infoText;
        if (singleBet) {
            infoText = context.getString(R.string.bets_changed_event_outdated);
        } else {
            infoText = context.getString(R.string.bets_changed_events_outdated);
        }

        StringBuilder messageBuilder = new StringBuilder(infoText);

        // A header line ends here; each change then adds its own line.
        messageBuilder.append("\n");

        // Four of these flags go into the builder and steer the buttons; hasChangedQuotes only
        // adds the factors-changed note to the text.
        boolean hasFinishedEvents = false;
        boolean hasChangedQuotes = false;
        boolean hasChangedParameter = false;
        boolean hasBlockedEvents = false;
        boolean hasFinishedQuotes = false;

        for (Change change : changes) {
            switch (change.getType()) {
                // isLive picks the wording: the finished text for a live event, the started text
                // otherwise.
                case Error.EVENT_FINISHED: // event started or finished
                    hasFinishedEvents = true;
                    int formatRes = change.isLive() ? R.string.bets_changed_event_finished
                                                    : R.string.bets_changed_event_started;
                    messageBuilder.append(String.format(context.getString(formatRes),
                                                        change.getEventName()));
                    break;
                case Error.QUOTE_CHANGED: // quote or parameter changed
                    // One change can carry both a quote and a parameter update; in that case the
                    // newline below keeps them on separate lines.
                    if (change.isQuoteChanged()) {
                        hasChangedQuotes = true;
                        messageBuilder
                                .append(String.format(context.getString(R.string.bets_changed_event_newvalue_text),
                                                      change.getEventName(),
                                                      change.getQuote()));
                    }
                    if (change.isParamChanged()) {

                        // A parameter change marks the dialog as OK-only only when no request bet
                        // has subcategory type 1 or 2. For example, a request holding one type-2
                        // bet leaves hasChangedParameter false, and the accept button stays
                        // available.
                        boolean changedHandTotal = isHandOrTotalChange(change,
                                                                       requestBody);

                        if (!changedHandTotal) {
                            hasChangedParameter = true;
                        }

                        if (change.isQuoteChanged()) {
                            messageBuilder.append("\n");
                        }

                        messageBuilder.append(String.format(context.getString(R.string.bets_changed_parameter_newvalue_text),
                                                            change.getCartEventName(),
                                                            change.getCartQuoteName()));
                    }
                    break;
                case Error.EVENT_BLOCKED: // event blocked
                    hasBlockedEvents = true;
                    messageBuilder.append(String.format(context.getString(R.string.bets_changed_event_blocked),
                                                        change.getEventName()));
                    break;
                case Error.QUOTE_FINISHED: // quote finished
                    hasFinishedQuotes = true;
                    // The cart's bet for the event supplies the quote name; when no bet is found,
                    // a shorter message with only the event name is used.
                    Bet bet = Cart.getInstance().getBet(change.getEventId());
                    if (bet == null) {
                        messageBuilder
                                .append(String.format(context.getString(R.string.bets_changed_quote_blocked2),
                                                      change.getEventName()));
                    } else {
                        messageBuilder
                                .append(String.format(context.getString(R.string.bets_changed_quote_blocked),
                                                      change.getEventName(),
                                                      bet.getQuote().getCartQuoteName()));
                    }
                    break;
                // Unknown change types add no text, but they still get the newline below, which
                // leaves an empty line in the message.
                default:
                    break;
            }

            messageBuilder.append("\n");
        }
        // The closing notes come after all change lines, quotes note first and finished-events
        // note second, each with a blank line before and after.
        if (hasChangedQuotes) {
            messageBuilder.append("\n");

            messageBuilder.append(context
                                          .getString(R.string.bets_changed_factors_changed_info_text));
            messageBuilder.append("\n");
            messageBuilder.append("\n");
        }
        if (hasFinishedEvents) {
            messageBuilder.append("\n");

            messageBuilder.append(context
                                          .getString(R.string.bets_changed_finished_removed_info_text));
            messageBuilder.append("\n");
            messageBuilder.append("\n");
        }

        // Multi-bet messages end with the cart's total factor, formatted with at most two decimals
        // in the default locale: 3.456 becomes 3.46 and 2.0 becomes 2. No newline follows.
        if (!singleBet) {
            messageBuilder.append(context.getString(R.string.cart_sum_factor_text));
            messageBuilder.append(" ");
            DecimalFormat df = new DecimalFormat("#.##");
            messageBuilder
                    .append(df.format(CartUtil
                                              .getSumFactor(Cart
                                                                    .getInstance()
                                                                    .getBets())));
        }

        dialog.setMessage(messageBuilder.toString());


        // The argument order is finished events, changed parameter, blocked events, finished
        // quotes. The changes list is kept so that the remove buttons can pass it to CartUtil
        // later.
        return new BetsChangedDialogBuilder(hasFinishedEvents,
                                            hasChangedParameter,
                                            hasBlockedEvents, hasFinishedQuotes, changes, dialog);

    }

    /**
     * Produces the same text as createBetsChangedBuilder, change by change, and returns it without
     * flags, buttons or a shown dialog.
     */
    public static String getErrorMessage(
            Activity context, boolean singleBet,
            BetsRequestBody requestBody, List<Change> changes
    ) {
        final BetsChangedDialog dialog = new BetsChangedDialog(context);
        dialog.setTitle(context.getString(R.string.info_window_title));

        String infoText;
        if (singleBet) {
            infoText = context.getString(R.string.bets_changed_event_outdated);
        } else {
            infoText = context.getString(R.string.bets_changed_events_outdated);
        }

        StringBuilder messageBuilder = new StringBuilder(infoText);

        messageBuilder.append("\n");

        boolean hasFinishedEvents = false;
        boolean hasChangedQuotes = false;

        // Same per-change lines as the builder; only the two flags that add closing notes affect
        // the text.
        for (Change change : changes) {
            switch (change.getType()) {
                case Error.EVENT_FINISHED: // event started or finished
                    hasFinishedEvents = true;
                    int formatRes = change.isLive() ? R.string.bets_changed_event_finished
                                                    : R.string.bets_changed_event_started;
                    messageBuilder.append(String.format(context.getString(formatRes),
                                                        change.getEventName()));
                    break;
                case Error.QUOTE_CHANGED: // quote or parameter changed
                    if (change.isQuoteChanged()) {
                        hasChangedQuotes = true;
                        messageBuilder
                                .append(String.format(context.getString(R.string.bets_changed_event_newvalue_text),
                                                      change.getEventName(),
                                                      change.getQuote()));
                    }
                    if (change.isParamChanged()) {

                        // The result is not stored, so a parameter change here only adds its text
                        // line.
                        isHandOrTotalChange(change, requestBody);

                        if (change.isQuoteChanged()) {
                            messageBuilder.append("\n");
                        }

                        messageBuilder.append(String.format(context.getString(R.string.bets_changed_parameter_newvalue_text),
                                                            change.getCartEventName(),
                                                            change.getCartQuoteName()));
                    }
                    break;
                // Blocked events and finished quotes add their lines, but no flag, because nothing
                // here chooses buttons.
                case Error.EVENT_BLOCKED: // event blocked
                    messageBuilder.append(String.format(context.getString(R.string.bets_changed_event_blocked),
                                                        change.getEventName()));
                    break;
                case Error.QUOTE_FINISHED: // quote finished
                    Bet bet = Cart.getInstance().getBet(change.getEventId());
                    if (bet == null) {
                        messageBuilder
                                .append(String.format(context.getString(R.string.bets_changed_quote_blocked2),
                                                      change.getEventName()));
                    } else {
                        messageBuilder
                                .append(String.format(context.getString(R.string.bets_changed_quote_blocked),
                                                      change.getEventName(),
                                                      bet.getQuote().getCartQuoteName()));
                    }
                    break;
                default:
                    break;
            }

            messageBuilder.append("\n");
        }
        if (hasChangedQuotes) {
            messageBuilder.append("\n");

            messageBuilder.append(context
                                          .getString(R.string.bets_changed_factors_changed_info_text));
            messageBuilder.append("\n");
            messageBuilder.append("\n");
        }
        if (hasFinishedEvents) {
            messageBuilder.append("\n");

            messageBuilder.append(context
                                          .getString(R.string.bets_changed_finished_removed_info_text));
            messageBuilder.append("\n");
            messageBuilder.append("\n");
        }

        if (!singleBet) {
            messageBuilder.append(context.getString(R.string.cart_sum_factor_text));
            messageBuilder.append(" ");
            DecimalFormat df = new DecimalFormat("#.##");
            messageBuilder
                    .append(df.format(CartUtil
                                              .getSumFactor(Cart
                                                                    .getInstance()
                                                                    .getBets())));
        }

        // For a multi-bet the text ends with the factor value; for a single bet it ends with the
        // newlines of the last change or of a closing note.
        return messageBuilder.toString();
    }

    /**
     * Holds the flags from one scan of the changes, fixed after construction, together with the
     * prepared dialog and the changes list. showChanged reads the flags, adds buttons to the
     * dialog and shows it.
     */
    public static class BetsChangedDialogBuilder {

        /**
         * True only when some change altered a parameter and no bet in the request had subcategory
         * type 1 or 2.
         */
        private final boolean hasChangedParameter;

        private final boolean hasBlockedEvents;

        private final boolean hasFinishedEvents;

        /**
         * Set by any QUOTE_FINISHED change; it decides between remove-finished and OK-only,
         * depending on singleBet.
         */
        private final boolean hasFinishedQuotes;

        /**
         * Has a title and message from createBetsChangedBuilder; buttons are attached by
         * showChanged.
         */
        private final BetsChangedDialog dialog;

        /**
         * The same list object passed to the constructor, later handed to CartUtil by the remove
         * buttons.
         */
        private final List<Change> changes;

        /**
         * Parameter order differs from field order: hasFinishedEvents comes first here, so callers
         * must follow this list and not the field declarations.
         */
        public BetsChangedDialogBuilder(boolean hasFinishedEvents,
                                        boolean hasChangedParameter,
                                        boolean hasBlockedEvents,
                                        boolean hasFinishedQuotes,
                                        List<Change> changes,
                                        BetsChangedDialog dialog) {

            this.hasChangedParameter = hasChangedParameter;
            this.hasBlockedEvents = hasBlockedEvents;
            this.hasFinishedEvents = hasFinishedEvents;
            this.hasFinishedQuotes = hasFinishedQuotes;
            this.dialog = dialog;
            this.changes = changes;
        }

        public boolean isHasFinishedEvents() {
            return hasFinishedEvents;
        }

        public boolean isHasBlockedEvents() {
            return hasBlockedEvents;
        }

        public boolean isHasChangedParameter() {
            return hasChangedParameter;
        }

        public boolean isHasFinishedQuotes() {
            return hasFinishedQuotes;
        }

        public BetsChangedDialog getDialog() {
            return dialog;
        }

        public List<Change> getChanges() {
            return changes;
        }
    }
}
