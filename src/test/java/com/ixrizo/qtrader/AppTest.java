package com.ixrizo.qtrader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;


import com.facebook.internal.FacebookInitProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.ListenerRegistration;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/**
 * Where the app's tests start: Facebook initialised as at app start, and a new account, signed
 * in, with its users document.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static final String PASSWORD = "secret1";
    String email;
    String uid;

    @Before
    public void signUp() {
        Robolectric.setupContentProvider(FacebookInitProvider.class);
        email = UUID.randomUUID() + "@mail.com";
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, PASSWORD);
        uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        Map<String, Object> user = new HashMap<>();
        user.put("firstname", "Ada");
        user.put("lastname", "Obi");
        user.put("email", email);
        user.put("wallet", 5000);
        user.put("suspended", false);
        user.put("appReview", true);
        user.put("bank", "Access");
        user.put("accountName", "Ada Obi");
        user.put("accountNumber", "0123456789");
        user().set(user);
    }

    /**
     * Signs out as Home's logout does, so that no alerts listener outlives the test, and lets any
     * snackbar left time out: material's SnackbarManager, shared by all tests, holds a snackbar
     * queued behind another only weakly, so a collection can drop it.
     */
    @After
    public void signOut() {
        pass(4000);
        FirebaseAuth.getInstance().signOut();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.i.pixels.qtrader.UN-NOTIFY"));
        idle();
    }

    DocumentReference user() {
        return FirebaseFirestore.getInstance().collection("users").document(uid);
    }

    static Map<String, Object> stored(DocumentReference document) {
        return document.get().getResult().getData();
    }

    /** The documents of a collection whose user is this test's account. */
    List<Map<String, Object>> mine(String collection) {
        final List<Map<String, Object>> found = new ArrayList<>();
        ListenerRegistration registration = FirebaseFirestore.getInstance().collection(collection).whereEqualTo("user", uid).addSnapshotListener((snapshot, e) -> {
            found.clear();
            for (DocumentSnapshot document : snapshot.getDocuments()) {
                found.add(document.getData());
            }
        });
        idle();
        registration.remove();
        return found;
    }

    /** Starts a screen as the system does, and lets the work it posts run. */
    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Idles the main thread until done holds, for work that starts on another thread. */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
    }

    /** Types into a field as a user does: it takes the focus first (Robolectric's window keeps it apart). */
    static void type(Activity activity, int id, String text) {
        EditText field = activity.findViewById(id);
        shadowOf(activity).setCurrentFocus(field);
        field.setText(text);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Taps the positive button of the alert dialog shown last. */
    static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The text of the snackbar shown, or null. It then times out, so that the next one shows at once. */
    static String snackbar(Activity activity) {
        pass(500);
        TextView last = null;
        List<View> views = new ArrayList<>();
        views.add(activity.findViewById(android.R.id.content));
        for (int i = 0; i < views.size(); i++) {
            View view = views.get(i);
            if (view.getId() == com.google.android.material.R.id.snackbar_text) {
                last = (TextView) view;
            }
            if (view instanceof ViewGroup) {
                for (int c = 0; c < ((ViewGroup) view).getChildCount(); c++) {
                    views.add(((ViewGroup) view).getChildAt(c));
                }
            }
        }
        pass(4000);
        return last == null ? null : last.getText().toString();
    }
}
