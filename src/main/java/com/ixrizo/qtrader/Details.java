/*
 * Reads one Firestore document once, after the inherited onCreate has built the title and text
 * screen, and replaces the loading text with that document's fields. The collection and extra are
 * instance fields so that a subclass constructor can set them before onCreate reads them.
 */
package com.ixrizo.qtrader;

import android.os.Bundle;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.Map;
import java.util.TreeMap;

/**
 * Screen that shows each field of the campaigns document named by the extra CAMPAIGNID, one
 * "name: value" line each, or "Not found". Receipt does the same for a transaction.
 */
public class Details extends HelpAndFAQ {
    String collection = "campaigns";
    String extra = "CAMPAIGNID";

    public Details() {
        title = R.string.details;
        text = R.string.loading;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // super.onCreate must run first because it assigns textView, which the listener writes to.
        FirebaseFirestore.getInstance().collection(collection).document(getIntent().getStringExtra(extra)).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(Task<DocumentSnapshot> task) {
                // A failed read and a missing document show the same text; getResult is only used
                // once the task has succeeded.
                if (!task.isSuccessful() || !task.getResult().exists()) {
                    textView.setText("Not found");
                    return;
                }
                StringBuilder lines = new StringBuilder();
                // Copying into a TreeMap sorts the lines by field name, so for example amount
                // comes before status whatever order the document returns.
                for (Map.Entry<String, Object> field : new TreeMap<>(task.getResult().getData()).entrySet()) {
                    lines.append(field.getKey()).append(": ").append(field.getValue()).append('\n');
                }
                // trim drops the newline after the last line.
                textView.setText(lines.toString().trim());
            }
        });
    }
}
