/*
 * Exercises Home on AppTest's signed-up account. It covers what Home shows from the users
 * document, tab switching and back handling, the NEXT extra, and the JavaScript bridge its web
 * views expose. It also covers withdrawals, the review prompt, suspension, logout, account
 * deletion and the rows that open other screens. Most tests open Home through the looper-idling
 * helper and then act through clicks, alert dialog confirmations or direct bridge calls. Results
 * are read from views, started intents, evaluated JavaScript, stored documents and snackbars.
 */
package com.ixrizo.qtrader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class HomeTest extends AppTest {
    /**
     * The application under test; its shadow records registered receivers, sent broadcasts and the
     * connectivity service.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Starts Home with no intent and no extras.
     */
    private static Home open() {
        return open(Home.class, null);
    }

    private static String text(Home home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so successive calls report successive
     * starts.
     */
    private static String nextStarted(Home home) {
        return shadowOf(home).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Opens the withdrawal dialog from the row, types the amount into its input and taps the
     * positive button of the dialog shown last.
     */
    private static void withdraw(Home home, String amount) {
        click(home, R.id.withdrawlayout);
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.input)).setText(amount);
        confirm();
    }

    @Test
    public void opensWithTheUsersDetailsPagesAndReceiver() {
        Home home = open();
        assertFalse(home.getSupportActionBar().isShowing());
        // The date line is the current weekday, two-digit day and full month name, in English.
        assertEquals(new SimpleDateFormat("EEEE, dd MMMM", Locale.ENGLISH).format(new Date()), text(home, R.id.dateText));
        assertEquals("Ada Obi", text(home, R.id.nametext));
        assertEquals(email, text(home, R.id.emailtext));
        // The seeded wallet value of 5000 is shown with the naira sign and a thousands separator.
        assertEquals("₦5,000", text(home, R.id.wallettext));
        WebView wallet = home.findViewById(R.id.walletView);
        assertEquals("file:///android_asset/Wallet.html", shadowOf(wallet).getLastLoadedUrl());
        assertTrue(shadowOf(wallet).getJavascriptInterface("Android") instanceof Home.WebAppInterface);
        // For each of the start and stop actions, the first registered receiver is a PixelsAllDay.
        for (String action : new String[]{"com.i.pixels.qtrader.NOTIFY", "com.i.pixels.qtrader.UN-NOTIFY"}) {
            assertTrue(shadowOf(app).getReceiversForIntent(new Intent(action)).get(0) instanceof PixelsAllDay);
        }
        // The first broadcast Home sends is the one that starts the alerts listener.
        assertEquals("com.i.pixels.qtrader.NOTIFY", shadowOf(app).getBroadcastIntents().get(0).getAction());
        // With a network present, opening Home shows no snackbar.
        assertNull(snackbar(home));

        // With no active network, a newly opened Home reports that in a snackbar.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertEquals("No internet connection :/", snackbar(open()));
    }

    @Test
    public void tabsSwitchAndBackReturnsToTheFirst() {
        Home home = open();
        click(home, R.id.walletButton);
        assertEquals(View.VISIBLE, home.findViewById(R.id.walletLayout).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.homeLayout).getVisibility());
        assertEquals(R.drawable.wallet, shadowOf(((ImageView) home.findViewById(R.id.walletButton)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.selle, shadowOf(((ImageView) home.findViewById(R.id.homeButton)).getDrawable()).getCreatedFromResId());

        // The first back from the wallet tab returns to the home tab without leaving, and the
        // second back, from the home tab, moves the task to the back.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(View.VISIBLE, home.findViewById(R.id.homeLayout).getVisibility());
        assertFalse(shadowOf(home).isTaskMovedToBack());
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(shadowOf(home).isTaskMovedToBack());
    }

    @Test
    public void nextExtraOpensTransactionsOrElseNotifications() {
        // ORDERS shows the transactions tab. NOTIFICATIONS, the value PixelsAllDay puts in its
        // notifications' intents, shows the notifications tab.
        Intent intent = new Intent(app, Home.class).putExtra("NEXT", "ORDERS");
        assertEquals(View.VISIBLE, open(Home.class, intent).findViewById(R.id.transactionsLayout).getVisibility());
        intent.putExtra("NEXT", "NOTIFICATIONS");
        assertEquals(View.VISIBLE, open(Home.class, intent).findViewById(R.id.notificationsLayout).getVisibility());
    }

    @Test
    public void suspensionSignsOut() {
        Home home = open();
        // The change reaches the Home that is already open, which then signs out and starts
        // Walkthrough.
        user().update("suspended", true);
        idle();
        assertEquals("Your account has been suspended!", snackbar(home));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(Walkthrough.class.getName(), nextStarted(home));
    }

    @Test
    public void reviewPromptOpensTheStoreAndIsRemembered() {
        // The flag is set to false before Home opens, so the review dialog shows at start;
        // confirming it opens the store page and sets the flag back to true.
        user().update("appReview", false);
        Home home = open();
        assertEquals("Google Play", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        confirm();
        assertEquals("https://play.google.com/store/apps/details?id=com.ixrizo.qtrader", shadowOf(home).getNextStartedActivity().getDataString());
        assertEquals(true, stored(user()).get("appReview"));
    }

    @Test
    public void bridgeAnswersThePages() {
        Home home = open();
        WebView wallet = home.findViewById(R.id.walletView);
        Home.WebAppInterface bridge = (Home.WebAppInterface) shadowOf(wallet).getJavascriptInterface("Android");
        // The bridge answers with the signed-in uid by evaluating setAuth in the wallet web view.
        bridge.requestAuth("Wallet");
        idle();
        assertEquals("setAuth('" + uid + "')", shadowOf(wallet).getLastEvaluatedJavascript());

        // openDetails puts the id in the CAMPAIGNID extra that Details reads, and openTransaction
        // starts Receipt with the TRANSACTIONID extra.
        bridge.openDetails("c1");
        assertEquals("c1", shadowOf(home).getNextStartedActivity().getStringExtra("CAMPAIGNID"));
        bridge.openTransaction("t1");
        Intent receipt = shadowOf(home).getNextStartedActivity();
        assertEquals(Receipt.class.getName(), receipt.getComponent().getClassName());
        assertEquals("t1", receipt.getStringExtra("TRANSACTIONID"));

        // idle lets the dialog appear before confirm taps it; confirming runs deleteAlert in the
        // notifications web view.
        bridge.showDeleteNotificationDialog();
        idle();
        confirm();
        assertEquals("deleteAlert()", shadowOf((WebView) home.findViewById(R.id.notificationsView)).getLastEvaluatedJavascript());

        bridge.showToast("Copied");
        assertEquals("Copied", ShadowToast.getTextOfLatestToast());
        // requestWithdrawal opens the Balance Withdrawal dialog.
        bridge.requestWithdrawal();
        idle();
        assertEquals("Balance Withdrawal", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void withdrawalStoresTheRequestAndItsAlert() {
        Home home = open();
        // 1500 is below the seeded wallet of 5000 and the payment fields are seeded, so the
        // request goes through.
        withdraw(home, "1500");
        Map<String, Object> request = mine("withdraws").get(0);
        // The amount is stored as the double 1500.0 although it was typed as 1500.
        assertEquals(1500.0, request.get("amount"));
        assertEquals("pending", request.get("status"));
        assertTrue(request.get("timestamp") instanceof Date);
        // An alert for the request is stored for this user, with the amount formatted as in the
        // wallet view.
        assertEquals("Your withdrawal request for ₦1,500 was sent successfully.", mine("alerts").get(0).get("message"));
        // The wallet page's sendMail receives the amount exactly as typed.
        assertEquals("sendMail('1500')", shadowOf((WebView) home.findViewById(R.id.walletView)).getLastEvaluatedJavascript());
        assertEquals("Withdraw Request Sent Successfully", snackbar(home));
    }

    @Test
    public void withdrawalRefusesWhatItCannotPay() {
        // Built with create only, so the users document has not loaded yet, and the withdraw row
        // reports an empty wallet.
        Home loading = Robolectric.buildActivity(Home.class).create().get();
        loading.findViewById(R.id.withdrawlayout).performClick();
        assertEquals("Your wallet is empty.", snackbar(loading));
        Home home = open();
        withdraw(home, "");
        assertEquals("No amount provided.", snackbar(home));
        // One hundredth over the wallet of 5000 is refused.
        withdraw(home, "5000.01");
        assertEquals("Amount provided exceeds wallet.", snackbar(home));

        // An empty bank, and separately a null account number, each block a withdrawal until the
        // payment details are complete again.
        user().update("bank", "");
        idle();
        click(home, R.id.withdrawlayout);
        assertEquals("Please update your payment details.", snackbar(home));
        user().update("bank", "Access");
        user().update("accountNumber", null);
        idle();
        click(home, R.id.withdrawlayout);
        assertEquals("Please update your payment details.", snackbar(home));

        user().update("wallet", 0);
        idle();
        click(home, R.id.withdrawlayout);
        assertEquals("Your wallet is empty.", snackbar(home));
        // None of the refused attempts stored a withdrawal request.
        assertTrue(mine("withdraws").isEmpty());
    }

    @Test
    public void logoutSignsOutToWalkthrough() {
        Home home = open();
        // Confirming logout signs out, opens Walkthrough and sends UN-NOTIFY as the last
        // broadcast.
        click(home, R.id.logoutlayout);
        confirm();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(Walkthrough.class.getName(), nextStarted(home));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("com.i.pixels.qtrader.UN-NOTIFY", sent.get(sent.size() - 1).getAction());
        // A new account signs in and the old account's document is suspended; the logged-out Home
        // no longer acts on that change, so the new user stays signed in.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("next." + email, PASSWORD);
        user().update("suspended", true);
        idle();
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void deleteAccountRequestsDeletionAndSignsOut() {
        Home home = open();
        // Confirming deletion suspends and flags the users document with a request date, stores an
        // alert, signs out and opens Walkthrough.
        click(home, R.id.deleteaccountlayout);
        confirm();
        Map<String, Object> stored = stored(user());
        assertEquals(true, stored.get("suspended"));
        assertEquals(true, stored.get("deletionRequested"));
        assertTrue(stored.get("deletionRequestDate") instanceof Date);
        assertEquals("Account Deletion", mine("alerts").get(0).get("title"));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(Walkthrough.class.getName(), nextStarted(home));
    }

    @Test
    public void accountRowsOpenTheirScreens() {
        Home home = open();
        // rows[i] must open screens[i], so both arrays keep the same order.
        int[] rows = {R.id.changeemaillayout, R.id.changepasswordlayout, R.id.changepaymentlayout, R.id.updatepersinfolayout,
                R.id.helpandfaqlayout, R.id.privacypolicylayout, R.id.tandclayout};
        Class<?>[] screens = {ChangeEmail.class, ChangePassword.class, AccountDetails.class, ChangeInformation.class,
                HelpAndFAQ.class, PrivacyPolicy.class, TermsAndConditions.class};
        for (int i = 0; i < rows.length; i++) {
            click(home, rows[i]);
            assertEquals(screens[i].getName(), nextStarted(home));
        }
        // The assist row opens a web address rather than one of the app's screens.
        click(home, R.id.assistlayout);
        assertEquals("https://www.tradeapp.example", shadowOf(home).getNextStartedActivity().getDataString());
    }
}
