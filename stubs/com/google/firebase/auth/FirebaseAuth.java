// Stand-in for the Firebase SDK's FirebaseAuth (a sign-in service, not rebuilt here): keeps
// email and password accounts and the current user in memory for the life of the process.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class FirebaseAuth {
    private static FirebaseAuth instance;
    private final List<FirebaseUser> accounts = new ArrayList<>();
    private volatile FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    /** The signed-in account, or null when signed out. */
    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** Signs in the account with this email when the password is its own. A null or empty email or password throws, as in the SDK. */
    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        if (email == null || email.isEmpty() || password == null || password.isEmpty()) {
            throw new IllegalArgumentException("An email and a password are required.");
        }
        for (FirebaseUser account : accounts) {
            if (account.email.equalsIgnoreCase(email)) {
                if (!account.password.equals(password)) {
                    return Tasks.forException(new Exception("The password is wrong."));
                }
                currentUser = account;
                return Tasks.forResult(new AuthResult() { });
            }
        }
        return Tasks.forException(new Exception("No account has this email."));
    }

    /** Adds an account with a new uid and signs it in. */
    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        FirebaseUser account = new FirebaseUser(UUID.randomUUID().toString(), email, password);
        accounts.add(account);
        currentUser = account;
        return Tasks.forResult(new AuthResult() { });
    }

    public void signOut() {
        currentUser = null;
    }
}
