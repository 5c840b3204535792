/*
 * Decides at start whether to show the sign-in form at all. With a current user it goes straight
 * to Home and finishes, without inflating the layout or binding any field. Otherwise the proceed
 * button checks both fields, shows a progress dialog during the sign-in task, and on success hands
 * over to Home in the same way.
 */
package com.ixrizo.qtrader;

import android.app.ProgressDialog;
import android.content.Intent;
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
 * The launcher: opens Home for a signed-in user, otherwise signs in with the typed email and
 * password first.
 */
public class Walkthrough extends AppCompatActivity {
    /**
     * Bound only on the sign-in path; when onCreate returns early they stay null, and no handler
     * that reads them has been installed.
     */
    private EditText email;
    private EditText password;
    FirebaseAuth firebaseAuth;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        this.firebaseAuth = FirebaseAuth.getInstance();
        if (this.firebaseAuth.getCurrentUser() != null) {
            // The return skips setContentView, so a start with a user already signed in never
            // shows the form.
            openHome();
            return;
        }
        setContentView(R.layout.activity_walkthrough);
        this.email = findViewById(R.id.etEmail);
        this.password = findViewById(R.id.etPassword);
        this.progressDialog = new ProgressDialog(this, R.style.Dialog);
        findViewById(R.id.proceed).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The email is trimmed but the password is taken exactly as typed.
                String mail = Walkthrough.this.email.getText().toString().trim();
                String pass = Walkthrough.this.password.getText().toString();
                if (mail.isEmpty() || pass.isEmpty()) {
                    Walkthrough.this.showSnackBar("Please provide all details");
                    return;
                }
                Walkthrough.this.progressDialog.setMessage("Signing in");
                Walkthrough.this.progressDialog.show();
                Walkthrough.this.firebaseAuth.signInWithEmailAndPassword(mail, pass).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        // Dismissed on both outcomes, before the result is acted on.
                        Walkthrough.this.progressDialog.dismiss();
                        if (task.isSuccessful()) {
                            Walkthrough.this.openHome();
                        } else {
                            // Shows the auth error's own localized message, for example for a
                            // wrong password.
                            Walkthrough.this.showSnackBar(task.getException().getLocalizedMessage());
                        }
                    }
                });
            }
        });
    }

    /**
     * finish takes this screen off the back stack, so backing out of Home does not land on the
     * sign-in form.
     */
    private void openHome() {
        startActivity(new Intent(this, Home.class));
        finish();
    }

    /**
     * The same long snackbar, with an empty DISMISS action, as the other account screens use.
     */
    public void showSnackBar(String message) {
        Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).setAction("DISMISS", view -> { }).setActionTextColor(Color.parseColor("#ffc107")).show();
    }
}
