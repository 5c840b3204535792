package com.ixrizo.qtrader;

/** Screen that shows each field of the transactions document named by the extra TRANSACTIONID. */
public class Receipt extends Details {
    public Receipt() {
        title = R.string.receipt;
        collection = "transactions";
        extra = "TRANSACTIONID";
    }
}
