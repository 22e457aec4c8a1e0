/*
 * Re-logs the user in from the main activity when the stored token is empty. onStart shows a
 * progress dialog and requests login again; the HTTP callback moves to the UI thread, where onBack
 * picks a dialog by outcome. A null result offers retry; a non-zero result adds a bind option when
 * user_status is 1 and a log-out option otherwise. Cancelling any of these asks whether to exit
 * the app, and declining loops back to onStart; onStop dismisses whichever alert dialog was shown
 * last.
 */
package cn.meldetro.app.main;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import cn.meldetro.app.MCBaseActivity;
import cn.meldetro.app.activity.ActivityLogin;
import cn.meldetro.app.activity.ActivityWelcome;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.http.SameExecute;
import cn.meldetro.ctrl.models.RtOther;

public class ModuleLoginAgain implements SameExecute.HttpBack<RtOther>,
        DialogInterface.OnClickListener, DialogInterface.OnCancelListener, MCBaseActivity.StackElement {

    private ActivityMain activity;
    private ProgressDialog progressDialog;
    private AlertDialog alertDialog;

    /**
     * Both dialogs start null; the progress dialog is created on the first onStart and reused
     * after that.
     */
    public ModuleLoginAgain(ActivityMain activity) {
        this.activity = activity;
        progressDialog = null;
        alertDialog = null;
    }

    @Override
    public void onHttpBack(final RtOther rt, int code, String info) {
        // The HTTP callback's code and info are ignored; dialogs are built on the UI thread
        // because Android only allows view work there.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onBack(rt);
            }
        });
    }

    void onBack(RtOther rt) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // A result of 0 only dismisses the progress dialog and shows no alert.
        if (rt == null) {
            alertDialog = new AlertDialog.Builder(activity)
                    .setTitle(R.string.application_update_fail)
                    .setMessage(R.string.please_retry)
                    .setPositiveButton(R.string.retry, this)
                    .setOnCancelListener(this).show();
        } else if (rt.result != 0) {
            // A user_status of 1 adds a neutral button that opens the login screen, in place of
            // the log-out button.
            if(activity.mcApp.user.user_status == 1) {
                alertDialog = new AlertDialog.Builder(activity)
                        .setTitle(R.string.application_update_fail)
                        .setMessage(R.string.please_retry)
                        .setPositiveButton(R.string.retry, this)
                        .setNeutralButton(R.string.binding, this)
                        .setOnCancelListener(this).show();
            }else {
                alertDialog = new AlertDialog.Builder(activity)
                        .setTitle(R.string.application_update_fail)
                        .setMessage(R.string.please_retry)
                        .setPositiveButton(R.string.retry, this)
                        .setNegativeButton(R.string.log_out, this)
                        .setOnCancelListener(this).show();
            }
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling a failure dialog asks to exit: OK finishes the activity, while Cancel or
        // dismissing with back runs onStart again.
        ExitListener listener = new ExitListener();
        alertDialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.exit_app)
                .setMessage(R.string.exit_app_confirm)
                .setPositiveButton(R.string.ok, listener)
                .setNegativeButton(R.string.cancel, listener)
                .setOnCancelListener(listener).show();
    }

    private class ExitListener implements DialogInterface.OnClickListener,
            DialogInterface.OnCancelListener {

        @Override
        public void onCancel(DialogInterface dialog) {
            onStart();
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_NEGATIVE:
                    onStart();
                    break;
                case DialogInterface.BUTTON_POSITIVE:
                    activity.finish();
                    break;
            }
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_NEUTRAL:
                activity.showActivity(ActivityLogin.class);
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                // Logs out, opens the welcome screen and closes the main activity.
                activity.mcApp.httpUtil.logout();
                activity.showActivity(ActivityWelcome.class);
                activity.finish();
                break;
            case DialogInterface.BUTTON_POSITIVE:
                onStart();
                break;
        }
    }

    public void onStart() {
        // With a non-empty token this does nothing, so Retry or declining to exit shows no dialog
        // once a token is set.
        if(activity.mcApp.user.user_token == null || activity.mcApp.user.user_token.length() == 0){
            if (progressDialog != null) {
                progressDialog.show();
            } else {
                progressDialog = activity.showProgressDialog(
                        R.string.please_wait,R.string.application_updating, true, true,	null);
            }
            activity.mcApp.httpUtil.requestLoginAgain(this);
        }
    }

    /**
     * Only the latest alert dialog is dismissed; the progress dialog is left as it is.
     */
    public void onStop() {
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
    }
}
