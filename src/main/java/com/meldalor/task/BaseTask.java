/*
 * Base for the app's server calls on AsyncTask: subclasses supply doInBackground and onFinish, and
 * this class wraps them with a connection check, a progress dialog, rotation locking and error
 * routing. onPreExecute locks rotation and then either cancels the task behind a no-internet
 * dialog or shows a progress dialog that Back cancels. onPostExecute unlocks rotation, sends a
 * missing response or a server error to an error dialog and hands the rest to onFinish. Three
 * constructor flags decide whether failures finish the activity, whether a response error is
 * handled here rather than in onFinish, and whether the progress dialog stays hidden for content
 * updates.
 */
package com.meldalor.task;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.util.Log;
import android.view.KeyEvent;

import com.meldalor.R;
import com.meldalor.model.BaseServerResponse;
import com.meldalor.model.Error;
import com.meldalor.util.ErrorDialogUtil;
import com.meldalor.util.HttpUtil;

public abstract class BaseTask<T extends BaseServerResponse> extends AsyncTask<Void, Void, T> {

    private final Activity context;
    private volatile boolean finishActivity = false;
    private volatile boolean checkForError = false;
    private volatile boolean updateContent = false;
    protected ProgressDialog progressDialog;
    /**
     * The requested orientation from before locking, restored in onPostExecute.
     */
    private int originOrientation;

    public BaseTask(Activity context, boolean finishActivity, boolean checkForError, boolean updateContent) {
        this.context = context;
        this.finishActivity = finishActivity;
        this.checkForError = checkForError;
        this.updateContent = updateContent;
    }

    /**
     * Lets callers tell background content refreshes, which show no progress dialog, from
     * user-visible loads.
     */
    public boolean isUpdateContentTask() {
        return updateContent;
    }

    private void lockScreenRotation() {
        originOrientation = context.getRequestedOrientation();
        // Pins the current orientation so the screen cannot rotate while the request runs; any
        // other configuration value leaves it unlocked.
        switch (context.getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
        }
    }

    private void unlockScreenRotation() {
        context.setRequestedOrientation(originOrientation);
    }

    @Override
    protected void onPreExecute() {
        lockScreenRotation();
        // Without a connection the task is cancelled; cancelling the no-internet dialog finishes
        // the activity only when finishActivity is set.
        boolean connected = HttpUtil.isConnected(context);
        if (!connected) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(context.getString(R.string.error_no_internet));
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    if (finishActivity) {
                        context.finish();
                    }

                }
            });
            try {
                if (!context.isFinishing()) {
                    builder.show();
                }
            } catch (Throwable t) {
                Log.e(toString(), t.getMessage());
            }

            // After cancel, AsyncTask calls onCancelled instead of onPostExecute; no progress
            // dialog exists on this path, so onCancelled shows nothing.
            cancel(true);
        } else {
            try {
                // Created for content updates too, where it stays hidden, so onPostExecute has a
                // dialog to dismiss.
                progressDialog = new MeldalorProgressDialog(context);
                progressDialog.setMessage(context.getString(R.string.loading_text));

                if (!updateContent && !context.isFinishing()) {
                    progressDialog.show();
                }
            } catch (Throwable t) {
                Log.e(toString(), t.getMessage());
            }
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        try {
            // Finishing depends on the dialog being visible, so a cancelled content-update task
            // leaves the screen open.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                if (finishActivity) {
                    context.finish();
                }
            }
        } catch (Throwable t) {
            Log.e(toString(), t.getMessage());
        }
    }

    protected abstract void onFinish(T result);

    @Override
    protected void onPostExecute(T result) {
        // Nothing is delivered to a finishing activity, but the progress dialog is still dismissed
        // below.
        if (!context.isFinishing()) {
            unlockScreenRotation();
            // Order of checks: null gives NO_RESPONSE_FROM_SERVER, then a server error, then, only
            // with checkForError, a response error; everything else reaches onFinish. AuthTask,
            // for example, gets its AUTH_FAILED error in onFinish.
            if (result == null) {
                showError(Error.NO_RESPONSE_FROM_SERVER);
            } else if (result.getServerError() != null) {
                showError(result.getId());
            } else if (checkForError) {
                if (result.getError() != null) {
                    showError(result.getId());
                } else {
                    onFinish(result);
                }
            } else {
                onFinish(result);
            }
        }

        try {
            // Guarded because the dialog is null if its creation failed earlier.
            progressDialog.dismiss();
        } catch (Throwable t) {
            Log.e(toString(), t.getMessage());
        }
    }

    private void showError(int id) {
		// Skipped for a null or finishing activity; finishActivity is passed on to the error
		// dialog.
		if (context != null && !context.isFinishing()) {
			ErrorDialogUtil.showServerProblem(context, id, finishActivity);
		}
    }

    /**
     * Progress dialog that treats a Back press as cancelling the whole task.
     */
    private class MeldalorProgressDialog extends ProgressDialog {

        public MeldalorProgressDialog(Context context) {
            super(context);
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            boolean result;
            // Only the first Back event counts; key repeats from a held button take the default
            // handling.
            if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
                super.onKeyDown(keyCode, event);
                onBackButtonPressed();
                result = true;
            } else {
                result = super.onKeyDown(keyCode, event);
            }
            return result;
        }

        private void onBackButtonPressed() {
            // onCancelled runs later on the main thread and finds the dialog already dismissed, so
            // the finish below is the only one that closes the activity.
            BaseTask.this.cancel(true);
            dismiss();
            if (finishActivity) {
                context.finish();
            }
        }
    }

}
