/*
 * Checks that all four fields are filled and that the two new passwords agree, then signs in with
 * the typed email and current password and, only if that succeeds, sets the new password on the
 * account now signed in. The two steps chain through completion listeners. The progress dialog
 * opened before sign-in is therefore dismissed at whichever step ends the flow: a failed sign-in,
 * or either outcome of the password update. Validation failures and task errors surface through
 * showSnackBar, and a success clears every field.
 */
package com.ixrizo.qtrader;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;

/**
 * Screen that checks the typed current email and password, then changes the account's sign-in
 * password.
 */
public class ChangePassword extends AppCompatActivity {
    /**
     * These fields are bound in onCreate after setContentView; only the proceed handler reads
     * them, and it can't run before then.
     */
    private EditText currentEmail;
    private EditText newPassword;
    private EditText confirmNewPassword;
    private EditText currentPassword;
    /**
     * Set once in onCreate, before any click can reach it.
     */
    FirebaseAuth firebaseAuth;
    /**
     * One dialog is reused for every attempt, so its message is set again before each show.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has its own back button, wired just below, so the action bar is hidden.
        getSupportActionBar().hide();
        setContentView(R.layout.activity_change_password);
        this.firebaseAuth = FirebaseAuth.getInstance();
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangePassword.this.finish();
            }
        });
        this.currentEmail = findViewById(R.id.etEmail);
        this.newPassword = findViewById(R.id.newPassword);
        this.confirmNewPassword = findViewById(R.id.confirmNewPassword);
        this.currentPassword = findViewById(R.id.etPassword);
        this.progressDialog = new ProgressDialog(this, R.style.Dialog);
        findViewById(R.id.proceed).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the email is trimmed; passwords keep any surrounding spaces, so " secret2"
                // and "secret2" count as different.
                String cEmail = ChangePassword.this.currentEmail.getText().toString().trim();
                final String nPassword = ChangePassword.this.newPassword.getText().toString();
                String cfPassword = ChangePassword.this.confirmNewPassword.getText().toString();
                String password = ChangePassword.this.currentPassword.getText().toString();
                // As in ChangeEmail: when every field is empty only the snackbar shows. Otherwise each
                // empty field is marked, and focus ends on the last empty one in field order.
                if (cEmail.isEmpty() || nPassword.isEmpty() || cfPassword.isEmpty() || password.isEmpty()) {
                    if (!(cEmail.isEmpty() && nPassword.isEmpty() && cfPassword.isEmpty() && password.isEmpty())) {
                        ChangePassword.this.markIfEmpty(ChangePassword.this.currentEmail, cEmail, "Provide your current email");
                        ChangePassword.this.markIfEmpty(ChangePassword.this.newPassword, nPassword, "Provide the new password");
                        ChangePassword.this.markIfEmpty(ChangePassword.this.confirmNewPassword, cfPassword, "Provide the new password again");
                        ChangePassword.this.markIfEmpty(ChangePassword.this.currentPassword, password, "Provide your current password");
                    }
                    ChangePassword.this.showSnackBar("Please provide all details");
                } else if (!nPassword.equals(cfPassword)) {
                    ChangePassword.this.showSnackBar("New passwords do not match");
                } else {
                    // Shown before the sign-in task starts and left up across both asynchronous
                    // steps.
                    ChangePassword.this.progressDialog.setMessage("Changing password");
                    ChangePassword.this.progressDialog.show();
                    // On success the typed account becomes the current user, whose password changes.
                    ChangePassword.this.firebaseAuth.signInWithEmailAndPassword(cEmail, password).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(Task<AuthResult> task) {
                            // A failed sign-in, such as a wrong current password, ends the flow
                            // here and the password is left as it was; the dialog has to be
                            // dismissed here because the inner listener never runs.
                            if (!task.isSuccessful()) {
                                ChangePassword.this.progressDialog.dismiss();
                                ChangePassword.this.showSnackBar(task.getException().getLocalizedMessage());
                                return;
                            }
                            // getCurrentUser is read only after a successful sign-in, so it is the
                            // account just signed into; nPassword is final so that this anonymous
                            // listener can capture it.
                            ChangePassword.this.firebaseAuth.getCurrentUser().updatePassword(nPassword).addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(Task<Void> task2) {
                                    // Dismissed before the outcome is checked, so both success and
                                    // failure release the dialog.
                                    ChangePassword.this.progressDialog.dismiss();
                                    if (!task2.isSuccessful()) {
                                        ChangePassword.this.showSnackBar(task2.getException().getLocalizedMessage());
                                        return;
                                    }
                                    // Fields are cleared only after the update succeeds, so a
                                    // failure leaves the typed values in place for a retry.
                                    ChangePassword.this.currentEmail.setText("");
                                    ChangePassword.this.newPassword.setText("");
                                    ChangePassword.this.confirmNewPassword.setText("");
                                    ChangePassword.this.currentPassword.setText("");
                                    ChangePassword.this.showSnackBar("Password changed successfully");
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    /**
     * Does nothing for a non-empty value. Each call that marks a field takes the focus, so with
     * several empty fields the last one passed keeps it.
     */
    private void markIfEmpty(EditText field, String value, String error) {
        if (value.isEmpty()) {
            field.setError(error);
            field.requestFocus();
        }
    }

    /**
     * Long snackbar over the content view; the DISMISS action's handler is empty because tapping a
     * snackbar action already closes it, and the action text colour is fixed.
     */
    public void showSnackBar(String message) {
        Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).setAction("DISMISS", view -> { }).setActionTextColor(Color.parseColor("#ffc107")).show();
    }
}
