package com.ixrizo.qtrader;

/** Screen that shows the privacy policy. */
public class PrivacyPolicy extends HelpAndFAQ {
    public PrivacyPolicy() {
        title = R.string.privacy;
        text = R.string.privacy_text;
    }
}
