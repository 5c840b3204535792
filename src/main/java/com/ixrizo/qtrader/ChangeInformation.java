package com.ixrizo.qtrader;

/**
 * Screen for editing the personal information kept in the signed-in user's document in the users
 * collection: AccountDetails' form and password sign-in, on firstname, lastname and phone.
 */
public class ChangeInformation extends AccountDetails {
    public ChangeInformation() {
        keys = new String[]{"firstname", "lastname", "phone"};
        errors = new String[]{"Provide your First Name", "Provide your Last Name", "Provide your Phone number"};
        updated = "Personal information updated!";
        layout = R.layout.activity_change_information;
    }
}
