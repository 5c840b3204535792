/*
 * Hosts the signed-in user's main screen: four WebViews load bundled HTML pages (sell, wallet,
 * transactions, notifications) and a native account panel sits beside them, with five bottom image
 * buttons switching which layout is visible. Pages call into Java through the WebAppInterface
 * bridge registered as "Android", and Java answers by running page functions through
 * executeScript. A Firestore snapshot listener on the user's document keeps the name, email,
 * wallet and withdrawal-eligibility fields current, and requestBalanceWithdrawal reads those
 * fields before writing a withdrawal record. Every sign-out path uses the same sequence: remove
 * the listener, sign out, broadcast UN-NOTIFY, then open Walkthrough.
 */
package com.ixrizo.qtrader;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Home extends AppCompatActivity {
    private WebView sellView;
    private WebView walletView;
    private WebView transactionsView;
    private WebView notificationsView;
    private ProgressDialog progressDialog;
    private TextView dateText;
    /**
     * Key of the visible tab: "home", "wallet", "transactions", "notifications" or "account".
     * buttonClick sets it, and onKeyDown reads it to choose between going back to the home tab and
     * sending the task to the background.
     */
    private String CURRENT_PAGE = "home";
    private ImageView sellButton,walletButton,transactionsButton,notificationsButton,accountButton;
    private RelativeLayout sellLayout,walletLayout,transactionsLayout,notificationsLayout,accountLayout;
    private LinearLayout changeemaillayout;
    private LinearLayout changepasswordlayout;
    private LinearLayout changepaymentlayout;
    private LinearLayout updatepersinfolayout;
    private LinearLayout withrawallayout;
    private LinearLayout helpandfaqlayout;
    private LinearLayout privacypolicylayout;
    private LinearLayout tandclayout;
    private LinearLayout logoutlayout;
    private LinearLayout deleteaccountlayout;
    private LinearLayout assistlayout;
    /**
     * Filled in onCreate from the current Firebase user before any page can ask for it;
     * requestAuth passes it into a page through setAuth.
     */
    private String USER_ID = "";
    FirebaseAuth firebaseAuth;
    FirebaseFirestore db;
    ListenerRegistration userListener;
    PixelsAllDay receiver;
    TextView nameText, emailText ,walletText;
    /**
     * Cached from the latest user snapshot. WALLET stays a string and is parsed with
     * Double.parseDouble wherever it is compared, so the "0" default makes
     * requestBalanceWithdrawal report an empty wallet until the first snapshot arrives.
     */
    String FULLNAME = "", EMAIL = "", WALLET = "0";
    ArrayList<String> helpLineList = new ArrayList<>();
    /**
     * True only when the latest snapshot holds non-null, non-empty bank, accountName and
     * accountNumber values; it stays false before the first snapshot.
     */
    boolean WITHDRAWAL_REQUEST_ENABLED = false;
    AppEventsLogger appEventsLogger;


    /**
     * Builds the screen in a fixed order. The receiver is registered before NOTIFY is broadcast,
     * the user id is read before the pages load, and views are looked up before listeners are
     * attached or clicks are simulated. JavaScript is enabled in customWebViewSettings, hence the
     * lint suppression.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_home);

        appEventsLogger = AppEventsLogger.newLogger(this);
        // One filter covers both NOTIFY and UN-NOTIFY. The receiver is registered before the
        // NOTIFY broadcast below, and onDestroy unregisters it.
        IntentFilter filter = new IntentFilter("com.i.pixels.qtrader.NOTIFY");
        filter.addAction("com.i.pixels.qtrader.UN-NOTIFY");
        receiver = new PixelsAllDay();
        registerReceiver(receiver, filter);
        sendBroadcast(new Intent("com.i.pixels.qtrader.NOTIFY"));

        firebaseAuth = FirebaseAuth.getInstance();
        // Assumes a signed-in user: getCurrentUser() is dereferenced directly, so getUid() would
        // throw NullPointerException if no user is present.
        USER_ID = firebaseAuth.getCurrentUser().getUid();
        db = FirebaseFirestore.getInstance();

        sellView =  findViewById(R.id.homeView);
        walletView = findViewById(R.id.walletView);
        transactionsView = findViewById(R.id.cartView);
        notificationsView = findViewById(R.id.notificationsView);
        progressDialog = new ProgressDialog(this, R.style.Dialog);

        // All four WebViews get identical settings and the same bridge; only the bundled page
        // differs.
        customWebViewSettings(sellView,"file:///android_asset/Home.html");
        customWebViewSettings(walletView,"file:///android_asset/Wallet.html");
        customWebViewSettings(transactionsView,"file:///android_asset/Transactions.html");
        customWebViewSettings(notificationsView,"file:///android_asset/Notifications.html");

        sellLayout = findViewById(R.id.homeLayout);
        walletLayout = findViewById(R.id.walletLayout);
        transactionsLayout = findViewById(R.id.transactionsLayout);
        notificationsLayout = findViewById(R.id.notificationsLayout);
        accountLayout = findViewById(R.id.accountLayout);

        sellButton = findViewById(R.id.homeButton);
        walletButton = findViewById(R.id.walletButton);
        transactionsButton = findViewById(R.id.ordersButton);
        notificationsButton = findViewById(R.id.notificationButton);
        accountButton = findViewById(R.id.profileButton);

        dateText = findViewById(R.id.dateText);
        nameText = findViewById(R.id.nametext);
        emailText = findViewById(R.id.emailtext);
        walletText = findViewById(R.id.wallettext);
        dateText.setText(getDate());

        // Listeners must be attached before the extras check below, because callOnClick only runs
        // a listener that is already set.
        buttonClick(sellButton); buttonClick(walletButton); buttonClick(transactionsButton); buttonClick(notificationsButton); buttonClick(accountButton);
        // Starts the snapshot listener and stores its registration in userListener, which
        // onDestroy and the sign-out paths remove.
        loadUserDetails();

        // Only warns the user. The pages still load, and LOAD_CACHE_ELSE_NETWORK lets them use
        // cached resources.
        if(!isNetworkConnected()){
            Snackbar.make(findViewById(android.R.id.content), "No internet connection :/", Snackbar.LENGTH_LONG).setAction("DISMISS", new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            }).setActionTextColor(Color.parseColor("#ffc107")).show();
        }

        try {
            // A "NEXT" extra of "ORDERS" opens the transactions tab, and any other non-null value
            // opens notifications; without the extra the layout's default tab stays visible.
            // Exceptions are caught so that profileInit below still runs.
            Bundle bundle = getIntent().getExtras();
            if (bundle != null && bundle.getString("NEXT") != null) {
                if (bundle.getString("NEXT").equals("ORDERS")) {
                    deactivateAll(); transactionsButton.callOnClick();
                }else{
                    deactivateAll(); notificationsButton.callOnClick();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Wires the account panel rows. It must run after setContentView because it looks up
        // views.
        profileInit();
    }

    /**
     * Applies the shared settings, starts loading the url and registers the bridge under the name
     * "Android". The page scripts reach Java only through that name. LOAD_CACHE_ELSE_NETWORK uses
     * a cached copy when one exists, even if it has expired, and goes to the network otherwise.
     */
    public void customWebViewSettings(WebView webView, String url){
        final WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setPluginState(WebSettings.PluginState.OFF);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setUseWideViewPort(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setLightTouchEnabled(true);
        webSettings.setEnableSmoothTransition(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setSavePassword(true);
        webSettings.setSaveFormData(true);
        // A fixed user agent string is sent by every WebView configured here, regardless of the
        // device.
        webSettings.setUserAgentString("Android Mozilla/5.0 AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30");
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);
        // setMixedContentMode exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // The url is loaded before the interface is added in the next line; both calls happen on
        // the UI thread during onCreate.
        webView.setVerticalScrollBarEnabled(false); webView.setHorizontalScrollBarEnabled(false); webView.loadUrl(url);
        webView.addJavascriptInterface(new WebAppInterface(this), "Android");
    }

    /**
     * A single listener body serves all five buttons and picks its branch by reference equality
     * with the button fields, so those fields must be assigned before any click. Each branch hides
     * every layout through deactivateAll, sets the active icon, shows its own layout and records
     * CURRENT_PAGE. A view matching no field does nothing.
     */
    public void buttonClick(final ImageView imageView){
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(imageView == sellButton){
                    deactivateAll(); imageView.setImageResource(R.drawable.sell); sellLayout.setVisibility(View.VISIBLE); CURRENT_PAGE = "home";
                }else if(imageView==walletButton){
                    deactivateAll(); imageView.setImageResource(R.drawable.wallet); walletLayout.setVisibility(View.VISIBLE); CURRENT_PAGE = "wallet";
                }else if(imageView==transactionsButton){
                    deactivateAll(); imageView.setImageResource(R.drawable.transactions); transactionsLayout.setVisibility(View.VISIBLE); CURRENT_PAGE = "transactions";
                }else if(imageView==notificationsButton){
                    deactivateAll(); imageView.setImageResource(R.drawable.bell); notificationsLayout.setVisibility(View.VISIBLE); CURRENT_PAGE = "notifications";
                }else if(imageView==accountButton){
                    deactivateAll(); imageView.setImageResource(R.drawable.account); accountLayout.setVisibility(View.VISIBLE); CURRENT_PAGE = "account";
                }
            }
        });
    }

    /**
     * Combines an English day name, the day of month and an English month name. The day part comes
     * from splitting the yyyy-MM-dd form at "-", so words[2] is the zero-padded day: the fifth
     * gives "<day name>, 05 <month name>".
     */
    public String getDate(){
        String daName = new SimpleDateFormat("EEEE", Locale.ENGLISH).format(System.currentTimeMillis()); String monthName = new SimpleDateFormat("MMMM", Locale.ENGLISH).format(System.currentTimeMillis()); Date date = new Date();
        String dateFormatTwo = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date); String[] words = dateFormatTwo.split("-");
        return daName + ", " + words[2] + " " + monthName;
    }

    /**
     * Puts every button on its alternate drawable and hides all five layouts. Callers then show
     * exactly one layout, so exactly one is visible after a tab switch.
     */
    public void deactivateAll(){
        sellButton.setImageResource(R.drawable.selle); sellLayout.setVisibility(View.GONE);
        walletButton.setImageResource(R.drawable.wallete); walletLayout.setVisibility(View.GONE);
        transactionsButton.setImageResource(R.drawable.transactionse); transactionsLayout.setVisibility(View.GONE);
        notificationsButton.setImageResource(R.drawable.belle); notificationsLayout.setVisibility(View.GONE);
        accountButton.setImageResource(R.drawable.accounte); accountLayout.setVisibility(View.GONE);
    }

    /**
     * Posts the call to the UI thread because bridge methods arrive on a WebView background
     * thread, and the WebView must be used on the UI thread. evaluateJavascript needs API 19, and
     * older versions fall back to a javascript: URL. Either way, the script's return value is
     * discarded.
     */
    public void executeScript(final WebView webView, final String function){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                    webView.evaluateJavascript(function,null);
                }else{
                    webView.loadUrl("javascript:"+function);
                }
            }
        });
    }

    public class WebAppInterface {
        /**
         * Holds the Home activity passed from customWebViewSettings; the (Activity) casts below
         * depend on that.
         */
        Context mContext;
        WebAppInterface(Context context){
            this.mContext = context;
        }
        @JavascriptInterface
        public void showToast(final String message){
            Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
        }

        @JavascriptInterface
        public void openDetails(final String cardId){
            // Logs the view, then opens Details with the page-supplied id stored under CAMPAIGNID.
            appEventsLogger.logEvent("User viewing Crypto or Gift Card");
            Intent intent = new Intent(Home.this, Details.class);
            intent.putExtra( "CAMPAIGNID", cardId );
            startActivity(intent);
        }

        @JavascriptInterface
        public void openTransaction(final String transactionId){
            // Logs the view, then opens Receipt with the page-supplied id stored under
            // TRANSACTIONID.
            appEventsLogger.logEvent("User viewing Transaction");
            Intent intent = new Intent(Home.this, Receipt.class);
            intent.putExtra( "TRANSACTIONID", transactionId );
            startActivity(intent);
        }

        @JavascriptInterface
        public void showDeleteNotificationDialog(){
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only confirms the action. The positive button calls the notifications page's
                    // deleteAlert(), and Cancel just closes the dialog without touching the page.
                    new AlertDialog.Builder(mContext).setTitle("Delete Notification").setMessage("Permanently delete this notification?").setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            executeScript(notificationsView, "deleteAlert()");
                        }
                    }).setNegativeButton("Cancel", null).show();
                }
            });
        }

        @JavascriptInterface
        public void requestWithdrawal(){
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Runs on the UI thread because requestBalanceWithdrawal shows dialogs and
                    // snackbars.
                    requestBalanceWithdrawal();
                }
            });
        }
        @JavascriptInterface
        public void requestAuth(final String requester){
            // The requester name picks which page receives setAuth with USER_ID wrapped in single
            // quotes; names other than the four listed are ignored.
            if(requester.equals("Sell")){
                executeScript(sellView,"setAuth('"+USER_ID+"')");
            }else if(requester.equals("Wallet")){
                executeScript(walletView,"setAuth('"+USER_ID+"')");
            }else if(requester.equals("Transactions")){
                executeScript(transactionsView,"setAuth('"+USER_ID+"')");
            }else if(requester.equals("Notifications")){
                executeScript(notificationsView,"setAuth('"+USER_ID+"')");
            }
        }
    }

    /**
     * The listener fires once with the current document and again after every change, including
     * the app's own writes such as hasReviewed and the deletion update. An event carrying an error
     * is dropped without touching any state.
     */
    public void loadUserDetails(){
        DocumentReference documentReference = db.collection("users").document(firebaseAuth.getCurrentUser().getUid());
        userListener = documentReference.addSnapshotListener(new EventListener<DocumentSnapshot>() {
            @Override
            public void onEvent(@Nullable DocumentSnapshot documentSnapshot, @Nullable FirebaseFirestoreException e) {
                if(e != null){
                    return;
                }
                // Requires a "suspended" field on the document, because the returned Boolean is
                // unboxed directly in this condition.
                if(documentSnapshot.getBoolean("suspended")){
                    appEventsLogger.logEvent("User got suspended");
                    // Removing the listener first stops further events from running this block
                    // again. After that the user is signed out, UN-NOTIFY is broadcast and
                    // Walkthrough is opened, the same sequence used by logout.
                    showSnackBar("Your account has been suspended!"); userListener.remove(); firebaseAuth.signOut(); sendBroadcast(new Intent("com.i.pixels.qtrader.UN-NOTIFY")); startActivity(new Intent(Home.this, Walkthrough.class));
                }else{
                    FULLNAME = documentSnapshot.getString("firstname") + " " + documentSnapshot.getString("lastname"); EMAIL = documentSnapshot.getString("email");
                    // Any stored type is accepted through toString and then parsed as a double.
                    // For example, a stored 1234567.891 shows as "₦1,234,567.891", because the US
                    // number format groups thousands with commas and keeps up to three fraction
                    // digits.
                    WALLET = documentSnapshot.get("wallet").toString();

                    nameText.setText(FULLNAME); emailText.setText(EMAIL);
                    walletText.setText("₦" + NumberFormat.getNumberInstance(Locale.US).format(Double.parseDouble(WALLET)));
                    // The null check runs first, so the isEmpty calls in the next branch never run
                    // on a null string. A missing or empty bank, accountName or accountNumber
                    // disables withdrawals.
                    if(documentSnapshot.get("bank")==null || documentSnapshot.get("accountName")==null || documentSnapshot.get("accountNumber")==null){
                        WITHDRAWAL_REQUEST_ENABLED = false;
                    }else if(documentSnapshot.getString("bank").isEmpty() || documentSnapshot.getString("accountName").isEmpty() || documentSnapshot.getString("accountNumber").isEmpty()){
                        WITHDRAWAL_REQUEST_ENABLED = false;
                    }else{
                        WITHDRAWAL_REQUEST_ENABLED = true;
                    }

                    // A missing appReview field keeps review true, so no prompt appears. The try
                    // block covers only the synchronous setup; the task callbacks run later,
                    // outside it.
                    try {
                        // Only prompt for a review when "appReview" is explicitly false
                        boolean review = true; if (documentSnapshot.getBoolean("appReview") != null)review = documentSnapshot.getBoolean("appReview");
                        if (!review) {
                            // Uses the Play in-app review flow. The completion listener on
                            // launchReviewFlow fires whether or not a dialog actually appeared,
                            // and hasReviewed then writes appReview true. The snapshot event
                            // caused by that write therefore skips this block.
                            final ReviewManager manager = ReviewManagerFactory.create(Home.this);
                            Task<ReviewInfo> request = manager.requestReviewFlow();
                            request.addOnCompleteListener(task -> {
                                if (task.isSuccessful()) {
                                    ReviewInfo reviewInfo = task.getResult(); Task<Void> flow = manager.launchReviewFlow(Home.this, reviewInfo);
                                    flow.addOnCompleteListener(task2 -> {appEventsLogger.logEvent("App Review requested natively");hasReviewed();});
                                }else {
                                    // Shown when requestReviewFlow fails. Proceed opens the store
                                    // listing and marks the user as reviewed, while Not Now leaves
                                    // appReview false, so the prompt returns on the next snapshot
                                    // event.
                                    new AlertDialog.Builder(Home.this).setTitle("Google Play").setMessage("Enjoying Quchange?\nRate it now on the store").setPositiveButton("Proceed", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            showSnackBar("REQUESTED HYBRIDLY"); appEventsLogger.logEvent("App Review requested hybridly");
                                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.ixrizo.qtrader")); startActivity(intent); hasReviewed();}
                                    }).setNegativeButton("Not Now", null).show();
                                }
                            });
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Updates only the appReview field of the user's document. Firestore's update fails if the
     * document does not exist, and the result is not observed here.
     */
    public void hasReviewed() {
        Map<String, Object> user = new HashMap<>();
        user.put("appReview", true);
        DocumentReference documentReference = db.collection("users").document(firebaseAuth.getCurrentUser().getUid()); documentReference.update(user);
    }

    /**
     * Connected only when an active network exists and reports itself connected; no active network
     * gives false.
     */
    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
    }

    /**
     * Checks run in order: a positive wallet, then complete payment details, then the amount
     * dialog. For example, with WALLET "0" only "Your wallet is empty." is shown, and no dialog
     * opens.
     */
    public void requestBalanceWithdrawal(){
        if(Double.parseDouble(WALLET) > 0) {
            if(!WITHDRAWAL_REQUEST_ENABLED){
                showSnackBar("Please update your payment details."); return;
            }
            // A one-element array, because the anonymous click listener can only capture
            // effectively final variables but must store the typed amount.
            final String[] AMOUNT_TO_WITHDRAW = {"0"};
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Balance Withdrawal");

            // Inflated against the content root for layout parameters but not attached;
            // builder.setView attaches it to the dialog.
            View viewInflated = LayoutInflater.from(this).inflate(R.layout.dialog_text_input, findViewById(android.R.id.content), false);

            final EditText input = viewInflated.findViewById(R.id.input);
            builder.setView(viewInflated);

            builder.setPositiveButton("Proceed", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // The amount is validated against WALLET at click time, which the listener may
                    // have updated since the dialog opened. For example, with WALLET "5000": an
                    // empty input or "0" gives "No amount provided.", "6000" exceeds the wallet,
                    // and "2500" goes on to the write.
                    AMOUNT_TO_WITHDRAW[0] = input.getText().toString();
                    if(AMOUNT_TO_WITHDRAW[0].isEmpty() || Double.parseDouble(AMOUNT_TO_WITHDRAW[0]) <= 0) {
                        showSnackBar("No amount provided."); return;
                    }else if (Double.parseDouble(AMOUNT_TO_WITHDRAW[0]) > Double.parseDouble(WALLET)) {
                        showSnackBar("Amount provided exceeds wallet."); return;
                    }

                    showProgressDialog("Requesting Withdawal");

                    // The amount is stored as a double, the status starts as "pending", and the
                    // timestamp is filled in by the server.
                    Map<String, Object> details = new HashMap<>();
                    details.put("user", firebaseAuth.getCurrentUser().getUid());
                    details.put("amount", Double.parseDouble(AMOUNT_TO_WITHDRAW[0]));
                    details.put("status", "pending");
                    details.put("timestamp", FieldValue.serverTimestamp());

                    db.collection("withdraws").add(details).addOnSuccessListener(new OnSuccessListener<DocumentReference>() {
                        @Override
                        public void onSuccess(DocumentReference documentReference) {
                            // The page receives the amount as typed, not formatted: input "2500"
                            // calls sendMail('2500').
                            executeScript(walletView, "sendMail('" + AMOUNT_TO_WITHDRAW[0] + "')");

                            Map<String, Object> alertDetails = new HashMap<>();
                            alertDetails.put("user", firebaseAuth.getCurrentUser().getUid());
                            alertDetails.put("title", "Withdrawal Request");
                            alertDetails.put("message", "Your withdrawal request for ₦" + NumberFormat.getNumberInstance(Locale.US).format(Double.parseDouble(AMOUNT_TO_WITHDRAW[0])) + " was sent successfully.");
                            alertDetails.put("received", "no");
                            alertDetails.put("type", "none");
                            alertDetails.put("timestamp", FieldValue.serverTimestamp());

                            // The alert write is not awaited, so the progress dialog closes and
                            // success is reported even if this add later fails.
                            db.collection("alerts").add(alertDetails);
                            hideProgressDialog(); showSnackBar("Withdraw Request Sent Successfully");
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            // On failure no alert document is written; only the progress dialog
                            // closes and an error is shown.
                            hideProgressDialog(); showSnackBar("Oops! An error occurred. Retry later.");
                        }
                    });
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.show();
        }else{
            showSnackBar("Your wallet is empty.");
        }
    }


    /**
     * Lifts StrictMode checks for the calling thread, which is the UI thread during onCreate. The
     * rest of the method looks up the account rows and attaches their actions.
     */
    private void profileInit(){
        StrictMode.ThreadPolicy threadPolicy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
        StrictMode.setThreadPolicy(threadPolicy);

        changeemaillayout =  findViewById(R.id.changeemaillayout);
        changepasswordlayout =  findViewById(R.id.changepasswordlayout);
        changepaymentlayout = findViewById(R.id.changepaymentlayout);
        updatepersinfolayout = findViewById(R.id.updatepersinfolayout);
        withrawallayout = findViewById(R.id.withdrawlayout);

        helpandfaqlayout = findViewById(R.id.helpandfaqlayout);
        privacypolicylayout = findViewById(R.id.privacypolicylayout);
        tandclayout = findViewById(R.id.tandclayout);
        logoutlayout = findViewById(R.id.logoutlayout);
        deleteaccountlayout = findViewById(R.id.deleteaccountlayout);
        assistlayout = findViewById(R.id.assistlayout);

        // Shares requestBalanceWithdrawal with the page bridge, so both entry points run the same
        // checks.
        withrawallayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestBalanceWithdrawal();
            }
        });

        logoutlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title shows FULLNAME, which is empty until the first snapshot arrives.
                new AlertDialog.Builder(Home.this).setTitle(FULLNAME).setMessage("Are you sure you want to logout of Quchange?").setPositiveButton("Log out", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        userListener.remove(); firebaseAuth.signOut(); sendBroadcast(new Intent("com.i.pixels.qtrader.UN-NOTIFY")); startActivity(new Intent(Home.this, Walkthrough.class));
                    }
                }).setNegativeButton("Cancel", null).show();
            }
        });
        deleteaccountlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(Home.this).setTitle(FULLNAME).setMessage("Are you sure you want to permanently delete your Quchange account?\n\nTHIS ACTION CANNOT BE UNDONE.").setPositiveButton("Delete Account", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletion is only requested: the user document is marked suspended and
                        // deletionRequested, with a server timestamp. Because "suspended" becomes
                        // true, the snapshot listener also sees the change and may take its own
                        // suspended branch.
                        showProgressDialog("Requesting Deletion");

                        Map<String, Object> user = new HashMap<>();
                        user.put("suspended", true); user.put("deletionRequested", true); user.put("deletionRequestDate", FieldValue.serverTimestamp());

                        db.collection("users").document(firebaseAuth.getCurrentUser().getUid()).update(user).addOnSuccessListener(new OnSuccessListener() {
                            @Override
                            public void onSuccess(Object o) {
                                Map<String, Object> alertDetails = new HashMap<>();
                                // Uses the cached USER_ID rather than asking FirebaseAuth for the
                                // current user.
                                alertDetails.put("user", USER_ID);
                                alertDetails.put("title", "Account Deletion");
                                alertDetails.put("message", "You've requested for your Quchange account deletion.");
                                alertDetails.put("received", "no");
                                alertDetails.put("type", "none");
                                alertDetails.put("timestamp", FieldValue.serverTimestamp());

                                db.collection("alerts").add(alertDetails);
                                appEventsLogger.logEvent("User requested for account deletion");
                                // Runs only after the update succeeds: progress closes, then the
                                // same sign-out sequence as logout.
                                hideProgressDialog(); userListener.remove(); firebaseAuth.signOut(); sendBroadcast(new Intent("com.i.pixels.qtrader.UN-NOTIFY")); startActivity(new Intent(Home.this, Walkthrough.class));
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                // On failure the account stays as it was and the user stays signed
                                // in.
                                hideProgressDialog(); showSnackBar("An error occurred. Retry later.");
                            }
                        });
                    }
                }).setNegativeButton("Cancel", null).show();
            }
        });

        // Each row opens a new instance of its activity on every click.
        clickListener(changeemaillayout,ChangeEmail.class);
        clickListener(changepasswordlayout,ChangePassword.class);
        clickListener(changepaymentlayout,AccountDetails.class);
        clickListener(updatepersinfolayout,ChangeInformation.class);
        clickListener(helpandfaqlayout,HelpAndFAQ.class);
        clickListener(privacypolicylayout,PrivacyPolicy.class);
        clickListener(tandclayout,TermsAndConditions.class);
        // Opens an external web page through ACTION_VIEW, handled by whatever app resolves the
        // url.
        assistlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.tradeapp.example"));
                startActivity(intent);
            }
        });
    }

    /**
     * Anchored to the content root. The DISMISS action has an empty handler, because tapping a
     * Snackbar action already dismisses it.
     */
    public void showSnackBar(final String message){
        Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).setAction("DISMISS", new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        }).setActionTextColor(Color.parseColor("#ffc107")).show();
    }

    /**
     * The one ProgressDialog created in onCreate is reused. The withdrawal and deletion flows pair
     * each show with a hideProgressDialog on both success and failure.
     */
    public void showProgressDialog(final String message){
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    public void hideProgressDialog(){
        progressDialog.dismiss();
    }

    /**
     * Takes a raw Class so any activity type can be passed; each click starts a new Intent for
     * that class.
     */
    public void clickListener(LinearLayout layout, final Class clss){
        layout.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View view) {startActivity(new Intent(Home.this, clss));}});
    }

    /**
     * Releases what onCreate set up: the Firestore listener and the receiver registered for NOTIFY
     * and UN-NOTIFY.
     */
    @Override
    protected void onDestroy() {
        userListener.remove(); unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * Back on any other tab simulates a home-button click, and back on the home tab sends the task
     * to the background instead of finishing. Returning true consumes the key, so the default back
     * handling never finishes the activity.
     */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(!CURRENT_PAGE.equals("home")){
                sellButton.callOnClick(); CURRENT_PAGE = "home";
            }else{
                moveTaskToBack(true);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
