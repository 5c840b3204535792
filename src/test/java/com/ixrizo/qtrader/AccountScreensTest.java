/*
 * Drives the account screens through their views as a user would, on top of AppTest's newly
 * signed-up account, whose users document starts with known name and payment values. Every form is
 * filled through fill, which types four values and taps proceed. Results are read back from the
 * snackbar, from field errors, from the stored users document, or from a fresh sign-in attempt.
 * AccountDetails and ChangeInformation reuse the email screen's field ids for their own keys:
 * etEmail, newEmail and confirmNewEmail carry bank, account name and account number, or first
 * name, last name and phone.
 */
package com.ixrizo.qtrader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;

import java.util.Map;

public class AccountScreensTest extends AppTest {
    /** AccountDetails and ChangeInformation, once their read of the users document has filled the first field. */
    private static <T extends AccountDetails> T loaded(Class<T> screen) throws InterruptedException {
        // await polls up to 500 times at 10 ms, so if the read never fills the field the screen
        // comes back unfilled after about five seconds and the caller's next assertion fails.
        final T activity = open(screen, null);
        await(() -> field(activity, R.id.etEmail).length() > 0);
        return activity;
    }

    private static EditText field(Activity activity, int id) {
        return activity.findViewById(id);
    }

    /** Types each value into the screen's four fields, in order. */
    private static void fill(Activity activity, String... values) {
        // Only ChangePassword has its own ids for the second and third fields; every other screen
        // here uses the email screen's ids. Callers must pass at least four values, or the loop
        // indexes past the end.
        int[] ids = activity instanceof ChangePassword ? new int[]{R.id.etEmail, R.id.newPassword, R.id.confirmNewPassword, R.id.etPassword}
                : new int[]{R.id.etEmail, R.id.newEmail, R.id.confirmNewEmail, R.id.etPassword};
        for (int i = 0; i < ids.length; i++) {
            type(activity, ids[i], values[i]);
        }
        // Proceed is tapped once all four fields are typed, and click idles the looper so the
        // handler's synchronous work has run before the caller checks anything.
        click(activity, R.id.proceed);
    }

    private static boolean signsIn(String email, String password) {
        // isSuccessful is read straight after the call, with no idle or await, so this counts on
        // the task being complete when it returns; a successful sign-in also makes that account
        // the current user.
        return FirebaseAuth.getInstance().signInWithEmailAndPassword(email, password).isSuccessful();
    }

    @Test
    public void accountDetailsSavesThePaymentDetails() throws Exception {
        AccountDetails screen = loaded(AccountDetails.class);
        // The third field shows the account number seeded by AppTest.
        assertEquals("0123456789", field(screen, R.id.confirmNewEmail).getText().toString());
        fill(screen, "GTBank", "Ada N. Obi", "9876543210", PASSWORD);
        Map<String, Object> stored = stored(user());
        assertEquals("GTBank", stored.get("bank"));
        assertEquals("Ada N. Obi", stored.get("accountName"));
        assertEquals("9876543210", stored.get("accountNumber"));
        // After a save only the password field is expected to be cleared.
        assertEquals("", field(screen, R.id.etPassword).getText().toString());
        assertEquals("Payment details updated!", snackbar(screen));
    }

    @Test
    public void accountDetailsRefusesEmptyFieldsAndAWrongPassword() throws Exception {
        AccountDetails screen = loaded(AccountDetails.class);
        // An empty first field with the others filled marks only that field and shows the general
        // snackbar.
        fill(screen, "", "Ada Obi", "0123456789", PASSWORD);
        assertEquals("Please provide all details", snackbar(screen));
        assertEquals("Provide a Bank", field(screen, R.id.etEmail).getError().toString());
        fill(screen, "GTBank", "Ada Obi", "0123456789", "wrong");
        assertEquals("The password is wrong.", snackbar(screen));
        // The stored bank still holds the seeded value, so the wrong password stopped the write.
        assertEquals("Access", stored(user()).get("bank"));

        // Creating the account also signs it in, so the screen opened next tries to read a users
        // document that was never written.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("unread." + email, PASSWORD);
        AccountDetails unread = open(AccountDetails.class, null);
        // The failed load is reported in a snackbar; saving from that screen then fails with a
        // different message.
        await(() -> "Please sign in again".equals(snackbar(unread)));
        fill(unread, "GTBank", "Ada Obi", "0123456789", PASSWORD);
        assertEquals("An error occurred. Retry later.", snackbar(unread));
    }

    @Test
    public void passwordShowsAndHidesAndBackCloses() throws Exception {
        AccountDetails screen = loaded(AccountDetails.class);
        ImageView hideShow = screen.findViewById(R.id.hideShow);
        // The first click unmasks the password and swaps the icon, and the second masks it again.
        hideShow.performClick();
        assertTrue(field(screen, R.id.etPassword).getTransformationMethod() instanceof HideReturnsTransformationMethod);
        assertEquals(R.drawable.hide, shadowOf(hideShow.getDrawable()).getCreatedFromResId());
        hideShow.performClick();
        assertTrue(field(screen, R.id.etPassword).getTransformationMethod() instanceof PasswordTransformationMethod);
        click(screen, R.id.back);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void changeInformationSavesTheName() throws Exception {
        ChangeInformation screen = loaded(ChangeInformation.class);
        // The first field shows the seeded first name.
        assertEquals("Ada", field(screen, R.id.etEmail).getText().toString());
        fill(screen, "Adaeze", "Okafor", "08031234567", PASSWORD);
        assertEquals("Okafor", stored(user()).get("lastname"));
        assertEquals("Personal information updated!", snackbar(screen));
    }

    @Test
    public void changeEmailChangesSignInAndStoredEmail() {
        ChangeEmail screen = open(ChangeEmail.class, null);
        // A new address built from the random one, for example new+<uuid>@mail.online, which is
        // unique per run and passes the format check.
        String changed = "new+" + email.replace(".com", ".online");
        fill(screen, email, changed, changed, PASSWORD);
        assertEquals("Email changed successfully", snackbar(screen));
        assertEquals(changed, stored(user()).get("email"));
        // The new address signs in and the old one no longer does, so the sign-in email itself
        // changed, not only the stored field.
        assertTrue(signsIn(changed, PASSWORD));
        assertFalse(signsIn(email, PASSWORD));
        assertEquals("", field(screen, R.id.etEmail).getText().toString());
    }

    @Test
    public void changeEmailRefusesEmptyMismatchedInvalidAndWrongPassword() {
        ChangeEmail screen = open(ChangeEmail.class, null);
        // The checks are tried in the screen's order (empty, mismatch, format, password), each
        // input getting past the checks before its own.
        fill(screen, email, "", "b@mail.com", PASSWORD);
        assertEquals("Please provide all details", snackbar(screen));
        assertEquals("Provide the new email", field(screen, R.id.newEmail).getError().toString());
        fill(screen, email, "a@mail.com", "b@mail.com", PASSWORD);
        assertEquals("New emails do not match", snackbar(screen));
        // The two fields match, so only the format check can reject "a@mail".
        fill(screen, email, "a@mail", "a@mail", PASSWORD);
        assertEquals("Invalid email provided", snackbar(screen));
        fill(screen, email, "a@mail.com", "a@mail.com", "wrong");
        assertEquals("The password is wrong.", snackbar(screen));
        // None of the refused attempts wrote the stored email.
        assertEquals(email, stored(user()).get("email"));
    }

    @Test
    public void changePasswordChangesTheSignInPassword() {
        ChangePassword screen = open(ChangePassword.class, null);
        // The typed current password is the seeded one, so sign-in succeeds and the new password
        // is set.
        fill(screen, email, "secret2", "secret2", PASSWORD);
        assertEquals("Password changed successfully", snackbar(screen));
        assertTrue(signsIn(email, "secret2"));
        assertFalse(signsIn(email, PASSWORD));
        assertEquals("", field(screen, R.id.newPassword).getText().toString());
    }

    @Test
    public void changePasswordRefusesEmptyMismatchedAndWrongPassword() {
        ChangePassword screen = open(ChangePassword.class, null);
        fill(screen, "", "", "", "");
        assertEquals("Please provide all details", snackbar(screen));
        assertNull(field(screen, R.id.etEmail).getError());
        // Only the confirm field is empty, so it is the field that gets the error.
        fill(screen, email, "secret2", "", PASSWORD);
        assertEquals("Please provide all details", snackbar(screen));
        assertEquals("Provide the new password again", field(screen, R.id.confirmNewPassword).getError().toString());
        fill(screen, email, "secret2", "secret3", PASSWORD);
        assertEquals("New passwords do not match", snackbar(screen));
        fill(screen, email, "secret2", "secret2", "wrong");
        assertEquals("The password is wrong.", snackbar(screen));
        // The original password still works after every refused attempt.
        assertTrue(signsIn(email, PASSWORD));
    }
}
