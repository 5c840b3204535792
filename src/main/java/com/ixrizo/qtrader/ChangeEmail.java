/*
 * Changes the signed-in user's login email in Firebase Auth and copies the new address into the
 * email field of their users document in Firestore. The proceed handler checks four inputs:
 * current email, new email twice and the current password. It then signs in with the typed current
 * email and password, calls updateEmail, and finally writes the Firestore field. Each step starts
 * only in the success listener of the one before it. Every failure dismisses the progress dialog
 * and shows a snackbar. The Firestore field written here is the one AccountDetails later reads
 * back as EMAIL for its own sign-in.
 */
package com.ixrizo.qtrader;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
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
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.regex.Pattern;

public class ChangeEmail extends AppCompatActivity {
    private ImageView back;
    private EditText confirmNewEmail;
    private EditText currentEmail;
    private EditText currentPassword;
    FirebaseFirestore db;
    FirebaseAuth firebaseAuth;
    FirebaseUser firebaseUser;
    private ImageView hideShow;
    private EditText newEmail;
    private Button proceed;
    /**
     * Created once in onCreate and shared by every step; it is shown once per attempt and
     * dismissed on every end path.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_change_email);
        this.firebaseAuth = FirebaseAuth.getInstance();
        this.firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        this.db = FirebaseFirestore.getInstance();
        this.back = findViewById(R.id.back);
        this.hideShow = findViewById(R.id.hideShow);
        this.back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangeEmail.this.finish();
            }
        });
        // The current email comes from this field, not from firebaseUser; the sign-in at the
        // proceed step uses exactly the trimmed text typed here.
        this.currentEmail = findViewById(R.id.etEmail);
        this.newEmail = findViewById(R.id.newEmail);
        this.confirmNewEmail = findViewById(R.id.confirmNewEmail);
        this.currentPassword = findViewById(R.id.etPassword);
        this.proceed = findViewById(R.id.proceed);
        this.progressDialog = new ProgressDialog(this, R.style.Dialog);
        // Visibility state of the password field, kept in an array so the listener can change it
        final String[] passwordType = {"text"};
        this.hideShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the state: from "text" it applies HideReturnsTransformationMethod
                // to show the characters, and the next tap masks them again with
                // PasswordTransformationMethod.
                if (passwordType[0].equals("text")) {
                    ChangeEmail.this.currentPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    ChangeEmail.this.hideShow.setImageResource(R.drawable.hide);
                    passwordType[0] = "password";
                    return;
                }
                ChangeEmail.this.currentPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                ChangeEmail.this.hideShow.setImageResource(R.drawable.show);
                passwordType[0] = "text";
            }
        });
        this.proceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String cEmail = ChangeEmail.this.currentEmail.getText().toString().trim();
                final String nEmail = ChangeEmail.this.newEmail.getText().toString().trim();
                String cfEmail = ChangeEmail.this.confirmNewEmail.getText().toString().trim();
                final String password = ChangeEmail.this.currentPassword.getText().toString();
                // When all four are empty, only the general snackbar appears. Otherwise each empty
                // field gets its error and requests focus, so the last empty one checked keeps the
                // focus.
                if (cEmail.isEmpty() && nEmail.isEmpty() && cfEmail.isEmpty() && password.isEmpty()) {
                    ChangeEmail.this.showSnackBar("Please provide all details");
                } else {
                    if (cEmail.isEmpty()) {
                        ChangeEmail.this.currentEmail.setError("Provide your current email");
                        ChangeEmail.this.currentEmail.requestFocus();
                    }
                    if (nEmail.isEmpty()) {
                        ChangeEmail.this.newEmail.setError("Provide the new email");
                        ChangeEmail.this.newEmail.requestFocus();
                    }
                    if (cfEmail.isEmpty()) {
                        ChangeEmail.this.confirmNewEmail.setError("Provide the new email again");
                        ChangeEmail.this.confirmNewEmail.requestFocus();
                    }
                    if (password.isEmpty()) {
                        ChangeEmail.this.currentPassword.setError("Provide your current password");
                        ChangeEmail.this.currentPassword.requestFocus();
                    }
                }
                if (cEmail.isEmpty() || nEmail.isEmpty() || cfEmail.isEmpty() || password.isEmpty()) {
                    ChangeEmail.this.hideProgressDialog();
                    ChangeEmail.this.showSnackBar("Please provide all details");
                } else if (!nEmail.equals(cfEmail)) {
                    ChangeEmail.this.hideProgressDialog();
                    ChangeEmail.this.showSnackBar("New emails do not match");
                } else if (ChangeEmail.isEmailValid(nEmail)) {
                    ((InputMethodManager) ChangeEmail.this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(ChangeEmail.this.getCurrentFocus().getWindowToken(), 0);
                    ChangeEmail.this.showProgressDialog("Changing email");
                    // Signs in again with the typed credentials; a wrong password or unknown email
                    // ends in the branch below with the auth exception's message.
                    ChangeEmail.this.firebaseAuth.signInWithEmailAndPassword(cEmail, password).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(Task<AuthResult> task) {
                            if (task.isSuccessful()) {
                                // Both listeners handle a failed updateEmail. The complete
                                // listener's else branch and the failure listener below each
                                // dismiss the dialog and show a snackbar, and the latter shows the
                                // exception's message.
                                FirebaseAuth.getInstance().getCurrentUser().updateEmail(nEmail).addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(Task<Void> task2) {
                                        if (task2.isSuccessful()) {
                                            // Runs only after the Auth email has changed; if this
                                            // single-field update fails, the document's email
                                            // field keeps its previous value.
                                            ChangeEmail.this.db.collection("users").document(ChangeEmail.this.firebaseAuth.getCurrentUser().getUid()).update("email", nEmail).addOnSuccessListener(new OnSuccessListener() {
                                                @Override
                                                public void onSuccess(Object obj) {
                                                    ChangeEmail.this.hideProgressDialog();
                                                    // All four inputs are cleared only after both the
                                                    // Auth change and the Firestore write succeed.
                                                    ChangeEmail.this.currentEmail.setText("");
                                                    ChangeEmail.this.newEmail.setText("");
                                                    ChangeEmail.this.confirmNewEmail.setText("");
                                                    ChangeEmail.this.currentPassword.setText("");
                                                    ChangeEmail.this.showSnackBar("Email changed successfully");
                                                }
                                            }).addOnFailureListener(new OnFailureListener() {
                                                @Override
                                                public void onFailure(Exception e) {
                                                    ChangeEmail.this.hideProgressDialog();
                                                    ChangeEmail.this.showSnackBar("An error occurred. Retry later.");
                                                }
                                            });
                                        } else {
                                            ChangeEmail.this.hideProgressDialog();
                                            ChangeEmail.this.showSnackBar("An error occurred. Retry later.");
                                        }
                                    }
                                }).addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(Exception e) {
                                        ChangeEmail.this.hideProgressDialog();
                                        ChangeEmail.this.showSnackBar(e.getLocalizedMessage());
                                    }
                                });
                                return;
                            }
                            ChangeEmail.this.hideProgressDialog();
                            ChangeEmail.this.showSnackBar(task.getException().getLocalizedMessage());
                        }
                    });
                } else {
                    ChangeEmail.this.hideProgressDialog();
                    ChangeEmail.this.showSnackBar("Invalid email provided");
                }
            }
        });
    }

    public static boolean isEmailValid(String email) {
        return Pattern.compile("^[\\w\\.+-]+@([\\w\\-]+\\.)+[A-Z]{2,}$", Pattern.CASE_INSENSITIVE).matcher(email).matches();
    }

    public void showProgressDialog(String msg) {
        this.progressDialog.setIndeterminate(true);
        this.progressDialog.setMessage(msg);
        // A non-cancelable dialog cannot be closed with back or an outside tap, so it stays until
        // one of the listeners calls hideProgressDialog.
        this.progressDialog.setCancelable(false);
        this.progressDialog.show();
    }

    public void hideProgressDialog() {
        this.progressDialog.dismiss();
    }

    /**
     * Attaches the snackbar to the activity's content root, so it appears over whatever layout is
     * shown, for the long duration.
     */
    public void showSnackBar(String message) {
        // The DISMISS handler is empty because tapping an action already closes the snackbar.
        Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).setAction("DISMISS", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        }).setActionTextColor(Color.parseColor("#ffc107")).show();
    }
}
