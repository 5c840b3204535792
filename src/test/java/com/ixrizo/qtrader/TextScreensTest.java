/*
 * Checks the screens that show a title view and a text view; shown() opens one and joins both
 * texts with a bar. Details is expected to show the campaigns document named by CAMPAIGNID, and
 * Receipt the transactions document named by TRANSACTIONID. Each shows its fields as key: value
 * lines, or Not found. The help, privacy and terms screens each show a pair of string resources.
 */
package com.ixrizo.qtrader;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TextScreensTest {
    private static String shown(Class<? extends Activity> screen, Intent intent) {
        Activity activity = AppTest.open(screen, intent);
        return ((TextView) activity.findViewById(R.id.title)).getText() + "|" + ((TextView) activity.findViewById(R.id.text)).getText();
    }

    @Test
    public void detailsAndReceiptShowTheDocumentOrNotFound() {
        Map<String, Object> fields = new HashMap<>();
        fields.put("name", "Gift card");
        fields.put("rate", 450);
        FirebaseFirestore.getInstance().collection("campaigns").document("c1").set(fields);
        // The same fields go under different ids in two collections, so c1 exists only in
        // campaigns and t1 only in transactions; a screen that reads the wrong collection gets Not
        // found.
        FirebaseFirestore.getInstance().collection("transactions").document("t1").set(fields);
        // One intent is reused and putExtra overwrites only its own key, so the Receipt checks
        // still carry CAMPAIGNID t1 as well.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Details.class);

        assertEquals("Details|name: Gift card\nrate: 450", shown(Details.class, intent.putExtra("CAMPAIGNID", "c1")));
        assertEquals("Details|Not found", shown(Details.class, intent.putExtra("CAMPAIGNID", "t1")));
        assertEquals("Receipt|name: Gift card\nrate: 450", shown(Receipt.class, intent.putExtra("TRANSACTIONID", "t1")));
        assertEquals("Receipt|Not found", shown(Receipt.class, intent.putExtra("TRANSACTIONID", "c1")));
    }

    @Test
    public void helpPrivacyAndTermsShowTheirText() {
        Map<Class<? extends Activity>, int[]> screens = new HashMap<>();
        screens.put(HelpAndFAQ.class, new int[]{R.string.help, R.string.help_text});
        screens.put(PrivacyPolicy.class, new int[]{R.string.privacy, R.string.privacy_text});
        screens.put(TermsAndConditions.class, new int[]{R.string.terms, R.string.terms_text});
        for (Map.Entry<Class<? extends Activity>, int[]> screen : screens.entrySet()) {
            String expected = RuntimeEnvironment.getApplication().getString(screen.getValue()[0]) + "|" + RuntimeEnvironment.getApplication().getString(screen.getValue()[1]);
            assertEquals(expected, shown(screen.getKey(), null));
        }
    }
}
