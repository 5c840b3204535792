package com.ixrizo.qtrader;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Screen that shows a title and a text, here the help and FAQ. PrivacyPolicy and
 * TermsAndConditions show theirs, and Details a document's fields, in the same form.
 */
public class HelpAndFAQ extends AppCompatActivity {
    int title = R.string.help;
    int text = R.string.help_text;
    TextView textView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_text);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HelpAndFAQ.this.finish();
            }
        });
        ((TextView) findViewById(R.id.title)).setText(title);
        textView = findViewById(R.id.text);
        textView.setText(text);
    }
}
