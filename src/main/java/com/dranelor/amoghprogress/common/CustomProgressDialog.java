/*
 * Builds a non-cancelable progress dialog with no title that shows the caller's message, or a
 * default saving message when the message is null.
 */
package com.dranelor.amoghprogress.common;

import android.app.ProgressDialog;
import android.content.Context;

public class CustomProgressDialog extends ProgressDialog {

    private static final String MESSAGE = "Saving Settings....";

    public CustomProgressDialog(Context context, String msg) {
        super(context, 0);
        this.setTitle(null);
        if(msg != null)
            this.setMessage(msg);
        else
            this.setMessage(MESSAGE);
        this.setCancelable(false);
    }

}
