/*
 * Lets the user ask for a password-reset email. The button checks the typed address for an "@",
 * then passes the reset URL built from it to GetAsyncTask; its finish callback shows a
 * confirmation alert.
 */
package com.dranelor.amoghprogress.login;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;

import com.dranelor.amoghapiandroid.url_helper.CredentialServiceUrls;
import com.dranelor.amoghapiandroid.web_api.GetAsyncTask;
import com.dranelor.amoghprogress.R;

public class ResetPasswordActivity extends AppCompatActivity implements View.OnClickListener {
    EditText edtEmail;
    Button btnSendEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowCompat.setDecorFitsSystemWindows(getWindow(), true);

        setContentView(R.layout.activity_reset_password);
        setTitle("Reset Password");

        edtEmail = findViewById(R.id.edtEmail);
        btnSendEmail = findViewById(R.id.btnSendEmail);
        btnSendEmail.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Same "@" test as the login screen; a failure shows an alert and sends nothing.
        if (!edtEmail.getText().toString().contains("@")) {
            this.showAlert("Email", "Enter email id!");
            return;
        }

        this.sendEmailFromServer();
    }

    private void sendEmailFromServer() {
        GetAsyncTask task = new GetAsyncTask(this, new GetAsyncTask.TaskListener() {
            @Override
            public void onFinished(String result) {
                // The result string is ignored; the same confirmation appears whatever the
                // response holds.
                showAlert("Reset Password", "An email sent to you!");
            }
        });
        task.execute(CredentialServiceUrls.resetPasswordURL(edtEmail.getText().toString()));
    }

    /**
     * Builds a dialog with the given title and message whose OK button only dismisses it.
     */
    private void showAlert(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.create().show();
    }
}
