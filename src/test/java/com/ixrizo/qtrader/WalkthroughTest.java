/*
 * Drives the launcher screen as a device would: the activity is found through the manifest's
 * launch intent, then email and password are typed and proceed is clicked. Signing in with
 * AppTest's account must start Home, finish the launcher and show the user's name. A later launch
 * while signed in must go straight to Home. A missing field or a wrong password must show a
 * snackbar, start nothing and leave nobody signed in.
 */
package com.ixrizo.qtrader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;


import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The start, as README's start command runs it: the account of AppTest is put in first. */
public class WalkthroughTest extends AppTest {
    /** Starts the launcher activity that the manifest names, as a device does. */
    private Activity launch() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume, so its views exist and any
        // start of Home it makes on opening is already recorded.
        return Robolectric.buildActivity(launcher, intent).setup().get();
    }

    @Test
    public void signsInAndOpensHomeWithTheUsersName() throws Exception {
        // FirebaseAuth is a process-wide singleton that keeps its current user, so signing out
        // first stops earlier state from sending the launcher on to Home.
        FirebaseAuth.getInstance().signOut();
        Activity walkthrough = launch();
        type(walkthrough, R.id.etEmail, email);
        type(walkthrough, R.id.etPassword, PASSWORD);
        click(walkthrough, R.id.proceed);

        Intent next = shadowOf(walkthrough).getNextStartedActivity();
        assertEquals(Home.class.getName(), next.getComponent().getClassName());
        assertTrue(walkthrough.isFinishing());
        Home home = open(Home.class, next);
        assertEquals("Ada Obi", ((TextView) home.findViewById(R.id.nametext)).getText().toString());

        // Signed in already, the start goes straight on to Home.
        Activity again = launch();
        assertEquals(Home.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongPasswordOrEmptyFieldShowsWhyAndStays() throws Exception {
        FirebaseAuth.getInstance().signOut();
        Activity walkthrough = launch();
        type(walkthrough, R.id.etEmail, email);
        click(walkthrough, R.id.proceed);
        assertEquals("Please provide all details", snackbar(walkthrough));

        type(walkthrough, R.id.etPassword, "wrong");
        click(walkthrough, R.id.proceed);
        // This text is the exception message of the failed sign-in task that FirebaseAuth returns.
        assertEquals("The password is wrong.", snackbar(walkthrough));
        assertNull(shadowOf(walkthrough).getNextStartedActivity());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }
}
