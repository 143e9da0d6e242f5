/*
 * Shows the given text as a long-duration toast; the database helper uses it to report errors.
 */
package com.dranelor.amoghprogress.localdb;

import android.content.Context;
import android.widget.Toast;

public class Message {
    public static void message(Context context, String message)
    {
        Toast.makeText(context,message,Toast.LENGTH_LONG).show();
    }

}
