/*
 * Lets a signed-in user view and edit three payment values stored in their Firestore users
 * document, and asks for the account password before each save. On creation it starts a read of
 * that document. The read fills the three fields from the keys array and records the stored email
 * in EMAIL. Proceed checks the inputs, signs in again with EMAIL and the typed password, then
 * writes the three keys in one update. The save path depends on that earlier read having
 * succeeded, since EMAIL is set nowhere else. showProgressDialog/hideProgressDialog bracket the
 * network calls and showSnackBar reports every outcome.
 */
package com.ixrizo.qtrader;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.HashMap;
import java.util.Map;

public class AccountDetails extends AppCompatActivity {
    private ImageView back;
    private EditText currentPassword;
    FirebaseFirestore db;
    FirebaseAuth firebaseAuth;
    FirebaseUser firebaseUser;
    private EditText firstName;
    private ImageView hideShow;
    private EditText lastName;
    private EditText phone;
    private Button proceed;
    private ProgressDialog progressDialog;
    /**
     * Holds the "email" value from the users document; it stays null until getEmailAddress's read
     * succeeds, and the proceed handler will not save while it is null.
     */
    private String EMAIL;
    /** The users document keys that the three fields load and save, with each one's empty-field error. */
    String[] keys = {"bank", "accountName", "accountNumber"};
    /**
     * Parallel to keys by index: errors[i] is set on the field whose text is saved under keys[i].
     */
    String[] errors = {"Provide a Bank", "Provide your Account Name", "Provide your Account number"};
    /**
     * Text of the snackbar shown by the write's success listener.
     */
    String updated = "Payment details updated!";
    int layout = R.layout.activity_account_details;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(layout);
        this.firebaseAuth = FirebaseAuth.getInstance();
        this.firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        this.db = FirebaseFirestore.getInstance();
        this.back = findViewById(R.id.back);
        this.hideShow = findViewById(R.id.hideShow);
        // The connectivity check only warns; the listeners are still wired and the document read
        // is still started.
        if (!isNetworkConnected()) {
            showSnackBar("No internet connection :/");
        }
        this.back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountDetails.this.finish();
            }
        });
        // The payment fields reuse these view ids: firstName holds the bank, lastName the account
        // name and phone the account number, in the same order as keys[0..2].
        this.firstName = findViewById(R.id.etEmail);
        this.lastName = findViewById(R.id.newEmail);
        this.phone = findViewById(R.id.confirmNewEmail);
        this.currentPassword = findViewById(R.id.etPassword);
        // getEmailAddress only starts the Firestore read, and its listener runs later on the main
        // thread, so the fields and EMAIL can still be empty when the user first taps proceed.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                AccountDetails.this.getEmailAddress();
            }
        });
        this.proceed = findViewById(R.id.proceed);
        this.progressDialog = new ProgressDialog(this, R.style.Dialog);
        // Visibility state of the password field, kept in an array so the listener can change it
        final String[] passwordType = {"text"};
        this.hideShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the state: from "text" it applies
                // HideReturnsTransformationMethod, which shows the characters, and stores
                // "password" so that the next tap masks them again with
                // PasswordTransformationMethod.
                if (passwordType[0].equals("text")) {
                    AccountDetails.this.currentPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    AccountDetails.this.hideShow.setImageResource(R.drawable.hide);
                    passwordType[0] = "password";
                    return;
                }
                AccountDetails.this.currentPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                AccountDetails.this.hideShow.setImageResource(R.drawable.show);
                passwordType[0] = "text";
            }
        });
        this.proceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String bank = AccountDetails.this.firstName.getText().toString().trim();
                String accountName = AccountDetails.this.lastName.getText().toString().trim();
                String accountNumber = AccountDetails.this.phone.getText().toString().trim();
                String password = AccountDetails.this.currentPassword.getText().toString();
                // When all four are empty, only the general snackbar appears and no field errors
                // are set. Otherwise every empty field gets its error and requests focus, so the
                // last empty one checked ends up focused; for example, a blank account number and
                // a blank password leave focus on the password.
                if (bank.isEmpty() && accountName.isEmpty() && accountNumber.isEmpty() && password.isEmpty()) {
                    AccountDetails.this.showSnackBar("Please provide all details");
                } else {
                    if (bank.isEmpty()) {
                        AccountDetails.this.firstName.setError(errors[0]);
                        AccountDetails.this.firstName.requestFocus();
                    }
                    if (accountName.isEmpty()) {
                        AccountDetails.this.lastName.setError(errors[1]);
                        AccountDetails.this.lastName.requestFocus();
                    }
                    if (accountNumber.isEmpty()) {
                        AccountDetails.this.phone.setError(errors[2]);
                        AccountDetails.this.phone.requestFocus();
                    }
                    if (password.isEmpty()) {
                        AccountDetails.this.currentPassword.setError("Provide your current password");
                        AccountDetails.this.currentPassword.requestFocus();
                    }
                }
                // Any single empty field stops the save here; for example, a filled bank with a
                // blank password shows the password error and this snackbar.
                if (bank.isEmpty() || accountName.isEmpty() || accountNumber.isEmpty() || password.isEmpty()) {
                    AccountDetails.this.hideProgressDialog();
                    AccountDetails.this.showSnackBar("Please provide all details");
                    return;
                }
                // EMAIL stays null until the profile read succeeds, and sign-in throws on a null email.
                if (AccountDetails.this.EMAIL == null) {
                    AccountDetails.this.showSnackBar("An error occurred. Retry later.");
                    return;
                }
                ((InputMethodManager) AccountDetails.this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(AccountDetails.this.getCurrentFocus().getWindowToken(), 0);
                AccountDetails.this.showProgressDialog("Updating Details");
                // The map holds only the three payment keys, so update() changes just those fields
                // and leaves others in the document, such as email, as they were.
                final Map<String, Object> userData = new HashMap<>();
                userData.put(keys[0], bank);
                userData.put(keys[1], accountName);
                userData.put(keys[2], accountNumber);
                // A wrong password ends in the failure branch below with the auth error's message.
                AccountDetails.this.firebaseAuth.signInWithEmailAndPassword(AccountDetails.this.EMAIL, password).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // The write targets the document of the user who just signed in.
                            // Firestore's update() fails instead of creating a document when none
                            // exists, which ends in the generic error snackbar.
                            AccountDetails.this.db.collection("users").document(AccountDetails.this.firebaseAuth.getCurrentUser().getUid()).update(userData).addOnSuccessListener(new OnSuccessListener() {
                                @Override
                                public void onSuccess(Object obj) {
                                    AccountDetails.this.hideProgressDialog();
                                    // On success only the password is cleared; the saved payment
                                    // values stay in their fields.
                                    AccountDetails.this.currentPassword.setText("");
                                    AccountDetails.this.showSnackBar(updated);
                                }
                            }).addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(Exception e) {
                                    AccountDetails.this.hideProgressDialog();
                                    AccountDetails.this.showSnackBar("An error occurred. Retry later.");
                                }
                            });
                            return;
                        }
                        // Sign-in failed, so nothing is written and the auth exception's message
                        // is shown.
                        AccountDetails.this.hideProgressDialog();
                        AccountDetails.this.showSnackBar(task.getException().getLocalizedMessage());
                    }
                });
            }
        });
    }

    /**
     * Unlike the ChangeEmail version, this leaves the dialog's cancelable setting at its default.
     */
    public void showProgressDialog(String msg) {
        this.progressDialog.setIndeterminate(true);
        this.progressDialog.setMessage(msg);
        this.progressDialog.show();
    }

    public void hideProgressDialog() {
        this.progressDialog.dismiss();
    }

    public void showSnackBar(String message) {
        // The DISMISS handler is empty because tapping an action already closes the snackbar.
        Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).setAction("DISMISS", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        }).setActionTextColor(Color.parseColor("#ffc107")).show();
    }

    /**
     * Reads the current user's users document. On success each of the three fields whose key holds
     * a non-null value is filled with that value's toString(), so a stored number such as 12345
     * appears as "12345". A missing document or a failed read shows "Please sign in again" and
     * leaves EMAIL null, which blocks saving.
     */
    public void getEmailAddress() {
        this.db.collection("users").document(this.firebaseAuth.getCurrentUser().getUid()).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(Task<DocumentSnapshot> task) {
                if (task.isSuccessful()) {
                    DocumentSnapshot document = task.getResult();
                    if (document.exists()) {
                        // If the read finishes after the user has started typing, the stored value
                        // replaces the typed text in that field.
                        if (document.getData().get(keys[0]) != null) {
                            AccountDetails.this.firstName.setText(document.getData().get(keys[0]).toString());
                        }
                        if (document.getData().get(keys[1]) != null) {
                            AccountDetails.this.lastName.setText(document.getData().get(keys[1]).toString());
                        }
                        if (document.getData().get(keys[2]) != null) {
                            AccountDetails.this.phone.setText(document.getData().get(keys[2]).toString());
                        }
                        AccountDetails.this.EMAIL = document.getData().get("email").toString();
                        return;
                    }
                    AccountDetails.this.showSnackBar("Please sign in again");
                    return;
                }
                AccountDetails.this.showSnackBar("Please sign in again");
            }
        });
    }

    /**
     * Used only for the startup warning in onCreate.
     */
    public boolean isNetworkConnected() {
        // The result is true only if an active network exists and reports itself connected.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
    }
}
