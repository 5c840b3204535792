package com.ixrizo.qtrader;

/** Screen that shows the terms and conditions. */
public class TermsAndConditions extends HelpAndFAQ {
    public TermsAndConditions() {
        title = R.string.terms;
        text = R.string.terms_text;
    }
}
