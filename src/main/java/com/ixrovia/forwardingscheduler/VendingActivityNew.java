/*
 * Drives the screen for buying the app's one-time full-version purchase through Google Play
 * Billing, showing days left, price, ownership state and help buttons. Two billing clients are
 * used: the long-lived billingClient is connected in onCreate, loads prices and restores past
 * purchases, while billingClientForBillingFlow is rebuilt on each purchase tap and launches the
 * purchase flow. Both clients' purchase listeners acknowledge each PURCHASED item, call
 * vUtils.grantFullVersion and switch the screen to its owned state through showThatHeOwnsIt. The
 * view fields and counters set in onCreate are shared by every callback, and UI changes from
 * billing callbacks are posted to views so they run on the UI thread.
 */
package com.ixrovia.forwardingscheduler;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.crashlytics.buildtools.reloc.com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

public class VendingActivityNew extends AppCompatActivity {


    TextView AboveProgressBarTV;
    TextView DaysRemainingTV;
    Button PurchaseBT;
    ProgressBar PB;
    TextView TVPrice;
    TextView TVBillingError;
    Button BTError;
    Button BTContactDev;
    Button BTButtonOtherPurchaseButton;
    /**
     * Second price label, drawn grey and later struck through to show the full price beside the
     * current one.
     */
    TextView TVPriceFull;

    String buttonString;
    boolean billingErrorOccurred;
    /**
     * Created once in onCreate and kept for the activity's life; serves price lookup, purchase
     * restore, the alternate purchase path, and acknowledgement through acknowledgeOldBC.
     */
    BillingClient billingClient;
    /**
     * Replaced by a new client on every tap of the purchase button; it is null until the first
     * tap, which is why onDestroy checks it.
     */
    BillingClient billingClientForBillingFlow;
    /**
     * Disconnect retry count for the flow client, also incremented by
     * connectToGoogleBillingSansSetupPrice; it is never reset, so its limit counts retries over
     * the whole activity life, not per tap.
     */
    int onBillingServiceDiscoCounter = 0;
    /**
     * Disconnect retry count for billingClient, checked against a limit of 99 in
     * connectToGoogleBilling.
     */
    int onBillingServiceDiscoCounterOldCLient = 0;
    /**
     * Stops a second purchase sheet when flowLauncherSuperNew runs twice for one tap, once at once
     * and once after setup succeeds; reset to false at the start of every tap.
     */
    boolean hasBillingFlowBeenlaunchedOnce = false;

    /**
     * Holds the last non-OK setup response code as text; it stays at its starting value unless a
     * setup fails, and is put in the subject of the support mail.
     */
    String googleErrorCode = "NO CODE";

    /**
     * Grows by appending a segment per flow setup result and per product-details response; its
     * text becomes the body of the payment-problem mail.
     */
    String diagnosticString = "The following information is meant for diagnostic purposes only. If you are not comfortable sharing any of the information contained below, please delete it.\n";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain every id looked up below, or findViewById returns null and the
        // first use of that view throws.
        setContentView(R.layout.trialactivity);

        AboveProgressBarTV = findViewById(R.id.trialdaysremaining);
        DaysRemainingTV = findViewById(R.id.text_view_progress);
        PurchaseBT = findViewById(R.id.trialtextbelowcircle);
        PB = findViewById(R.id.progress_bar);
        TVPrice = findViewById(R.id.price);
        TVBillingError = findViewById(R.id.tverror);
        BTError = findViewById(R.id.bterror);
        BTContactDev = findViewById(R.id.btcontactdev);

        // Error text and both help buttons stay hidden until a tap schedules them or
        // onBillingError shows them.
        TVBillingError.setVisibility(View.GONE);
        BTError.setVisibility(View.GONE);
        BTContactDev.setVisibility(View.GONE);

        TVPriceFull = findViewById(R.id.pricebig);
        TVPriceFull.setTextColor(Color.GRAY);

        AboveProgressBarTV.setText(R.string.vendingactivity_number);
        // Appending an empty string turns the value into text, so setText shows it literally.
        DaysRemainingTV.setText(vUtils.getDaysUntilExpiration(this) + "");

        buttonString = getResources().getString(R.string.vendingactivity_buybt2);
        PurchaseBT.setText(buttonString);

        // The progress ring is filled from a value computed by vUtils, and set to 100 once
        // ownership is confirmed.
        PB.setProgress(vUtils.getProgressForVendingActivity(this));

        vUtils.incrementDebuggingLogIfNeeded("Vending Create: " + vUtils.hasTheUserPurchasedTheApp(this), this);
        vUtils.incrementDebuggingLogIfNeeded("Vending Create Days Until Exp: " + vUtils.getDaysUntilExpiration(this), this);
        // One tap both starts the purchase path and schedules the contact button to appear four
        // seconds later.
        PurchaseBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickListenerWorkaround();
                 showContactDevButton();
            }
        });

        // Purchases finished through this client, such as via the alternate button, arrive here.
        billingClient = BillingClient.newBuilder(this)
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
                        // Only an OK result with a non-null list is handled; cancellations and
                        // error codes leave the screen as it is.
                        if((billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) && (purchases != null)){
                            for(Purchase purchase:purchases){
                                // Pending and unspecified purchases are skipped, so the full
                                // version is granted only for completed payment.
                                if(purchase.getPurchaseState()== Purchase.PurchaseState.PURCHASED){
                                    // The acknowledgement is sent without waiting for its result;
                                    // the grant and UI change happen at once.
                                    acknowledgeOldBC(purchase);
                                    vUtils.grantFullVersion(VendingActivityNew.this);
                                    showThatHeOwnsIt();
                                    Log.d("VendingActivity", "Purchases updated GRANTED ON PURCHASE, ending connection");
                                }
                            }

                        }
                    }
                })
                .enablePendingPurchases()
                .build();

        // A successful setup leads on to setUpPrice, which in turn checks for an existing
        // purchase.
        connectToGoogleBilling();

    }

    /**
     * Builds a fresh flow client, connects it, tries to launch the purchase sheet, and arms an
     * alternate purchase button as a fallback.
     */
    void onClickListenerWorkaround(){
            Log.d("Vending", "onClick!");
            hasBillingFlowBeenlaunchedOnce = false;
            // A separate client is used only for launching the purchase flow
            billingClientForBillingFlow =  BillingClient.newBuilder(VendingActivityNew.this)
                    .setListener(new PurchasesUpdatedListener() {
                        @Override
                        public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
                            // Same handling as the main listener, but acknowledge also ends this
                            // flow client's connection once Play answers.
                            if((billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) && (purchases != null)){
                                for(Purchase purchase:purchases){
                                    if(purchase.getPurchaseState()== Purchase.PurchaseState.PURCHASED){
                                        acknowledge(purchase);
                                        vUtils.grantFullVersion(VendingActivityNew.this);
                                        showThatHeOwnsIt();
                                        Log.d("VendingActivity", "Purchases updated, ending connection");
                                    }
                                }
                            }
                        }
                    })
                    .enablePendingPurchases()
                    .build();

            // The product query below is sent right after startConnection, before setup is known
            // to have finished; if that query fails, onBillingSetupFinished calls
            // flowLauncherSuperNew again once the client is ready.
            connectToGoogleBillingFlowVersion();
            flowLauncherSuperNew();

            // After 1211 ms the alternate button appears, which buys through billingClient and the
            // older SKU-based API instead.
            BTError.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BTError.setText(R.string.VendingActErrorBTAlternate);
                    BTError.setVisibility(View.VISIBLE);
                    BTError.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            otherButtonOnClick();
                        }
                    });

                }
            }, 1211);

    }



    /**
     * Connects the flow client; on success it launches the purchase sheet, on failure it records
     * the response code for the diagnostics.
     */
    void connectToGoogleBillingFlowVersion(){
        billingClientForBillingFlow.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                // Retry the connection a limited number of times
                onBillingServiceDiscoCounter++;
                // The counter is raised before the check, so counts 1 to 99 each schedule a
                // reconnect and the hundredth disconnect is ignored.
                if(onBillingServiceDiscoCounter<=99) {
                    Log.d("VendingActivity", "Billing client flow disconnected from vending");
                    // Waits 211 ms before reconnecting, and also exposes the alternate purchase
                    // button so the user has another route while the flow client is down.
                    BTError.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            connectToGoogleBillingFlowVersion();
                            BTError.setText(R.string.VendingActErrorBTAlternate);
                            BTError.setVisibility(View.VISIBLE);
                            BTError.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    otherButtonOnClick();
                                }
                            });

                        }
                    }, 211);
                }

            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if(billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK){
                    // Each successful setup adds this text once more; repeated reconnects make the
                    // diagnostic text longer.
                    diagnosticString = diagnosticString+ "Billing flow Setup Response Code OK ";
                    Log.d("VendingActivity", "Billing flow Setup Response Code OK: " + billingResult.getResponseCode());
                    // Second launch attempt for this tap; hasBillingFlowBeenlaunchedOnce keeps it
                    // from opening a sheet the first attempt already opened.
                    flowLauncherSuperNew();
                    vUtils.incrementDebuggingLogIfNeeded("Billing Setup OK", VendingActivityNew.this);
                }else{
                    vUtils.incrementDebuggingLogIfNeeded("Billing flow Setup Response Code: " + billingResult.getResponseCode(), VendingActivityNew.this);
                    Log.d("VendingActivity", "Billing flow Setup Response Code: " + billingResult.getResponseCode());
                    diagnosticString = diagnosticString+ "Billing flow Setup Response Code " + billingResult.getResponseCode() ;
                    // Stored as text so it can be concatenated straight into the support mail
                    // subject.
                    googleErrorCode = billingResult.getResponseCode() + "";
                    if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE ){
                        BTError.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                            }
                        }, 1000);}
                }
            }
        });
    }

    /**
     * Alternate purchase path run by the error button: restarts the main client's connection and
     * queries the product with the SKU API, then launches the sheet from the first returned
     * detail.
     */
    void otherButtonOnClick(){
        connectToGoogleBilling();
        List<String> skuList = new ArrayList<>();
        skuList.add("full_2022_04_27");
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(BillingClient.SkuType.INAPP).build();

        // The query does not wait for the connection started just above; it relies on
        // billingClient already being connected from onCreate.
        billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, @Nullable List<SkuDetails> list) {
                if(billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK && list != null) {
                    vUtils.incrementDebuggingLogIfNeeded("Billing Flow Should be Launched", VendingActivityNew.this);
                    Log.d("VendingAct", "VendignAct Billing service setup finished OK");
                    // Purchases made here are reported to the listener set on billingClient in
                    // onCreate.
                    billingClient.launchBillingFlow(VendingActivityNew.this, BillingFlowParams.newBuilder().setSkuDetails(list.get(0)).build());
                }else{
                    vUtils.incrementDebuggingLogIfNeeded("Cannot launch flow: Billing Setup Response Code: " + billingResult.getResponseCode(), VendingActivityNew.this);
                    vUtils.incrementDebuggingLogIfNeeded("Cannot launch flow: List is null " + (list==null), VendingActivityNew.this);

                }
            }
        });
    }



    /**
     * Connects the main client; success loads prices, failure records the response code.
     */
    void connectToGoogleBilling(){


        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                onBillingServiceDiscoCounterOldCLient++;
                // Up to 99 reconnects, each after a 311 ms delay, counted for the whole activity
                // life.
                if(onBillingServiceDiscoCounterOldCLient<=99)
                {
                    BTError.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            connectToGoogleBilling();
                        }
                    }, 311);
                }
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if(billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK){
                    Log.d("VendingActivity", "Billing Setup Response Code OK: " + billingResult.getResponseCode());
                    // Prices are loaded only after setup succeeds, because the SKU query needs a
                    // ready client.
                    setUpPrice();
                    vUtils.incrementDebuggingLogIfNeeded("Old Billing Setup OK", VendingActivityNew.this);
                }else{
                    vUtils.incrementDebuggingLogIfNeeded("Old Billing Setup Response Code: " + billingResult.getResponseCode(), VendingActivityNew.this);
                    Log.d("VendingActivity", "Billing Setup Response Code: " + billingResult.getResponseCode());
                    googleErrorCode = billingResult.getResponseCode() + "";
                    if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE ){
                        BTError.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                            }
                        }, 1000);}
                }
            }
        });

    }
    /**
     * Like connectToGoogleBilling but without loading prices on success; its disconnect handler
     * calls connectToGoogleBilling, so a reconnect does load prices.
     */
    void connectToGoogleBillingSansSetupPrice(){


        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
               onBillingServiceDiscoCounter++;
               // Shares onBillingServiceDiscoCounter with the flow client and uses a limit of 90,
               // so retries used by either side count against both.
               if(onBillingServiceDiscoCounter<=90){
               Log.d("VendingActivity", "Billing disconnected from vending");
                connectToGoogleBilling();}
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if(billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK){
                    Log.d("VendingActivity", "Billing Setup Response Code OK: " + billingResult.getResponseCode());
                    vUtils.incrementDebuggingLogIfNeeded("Billing Setup OK", VendingActivityNew.this);
                }else{
                    vUtils.incrementDebuggingLogIfNeeded("Billing Setup Response Code: " + billingResult.getResponseCode(), VendingActivityNew.this);
                    Log.d("VendingActivity", "Billing Setup Response Code: " + billingResult.getResponseCode());
                    googleErrorCode = billingResult.getResponseCode() + "";
                    if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE ){
                        BTError.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                            }
                        }, 1000);}
                }
            }
        });

    }

    /**
     * Looks up the product with the ProductDetails API on the flow client and, if found, launches
     * the purchase sheet for the first returned product.
     */
    void flowLauncherSuperNew(){
        Log.d("Vending", "FlowLauncherSuperNew");
        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(
                ImmutableList.of(QueryProductDetailsParams.Product.newBuilder()
                                .setProductId("full_2022_04_27")
                                .setProductType(BillingClient.ProductType.INAPP)
                                .build()))
                .build();

        billingClientForBillingFlow.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
            // Every response, OK or not, appends its code to the diagnostic text.
            diagnosticString = diagnosticString + "Billing flow launcher Response Code: " + billingResult.getResponseCode() ;
                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null){
                    Log.d("vending", "Flow laucnher super new OK " +  billingResult.getResponseCode());
                    // The flow parameters take a list, here a single product entry built from the
                    // first detail returned.
                    ImmutableList productDetailsParamsList = ImmutableList.of(
                            BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(list.get(0)).build()
                    );

                    BillingFlowParams BFP = BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParamsList).build();
                    // The flag is checked now but set inside the posted runnable just before the
                    // launch, on the UI thread.
                    if(! hasBillingFlowBeenlaunchedOnce) {
                            // Posting to a view runs the launch on the UI thread, which
                            // launchBillingFlow needs for the activity it shows over.
                            TVPrice.post(new Runnable() {
                                @Override
                                public void run() {
                                    hasBillingFlowBeenlaunchedOnce = true;
                                    billingClientForBillingFlow.launchBillingFlow(VendingActivityNew.this, BFP);
                            }
                        });

                    }
                }else{
                    Log.d("vending", "Flow laucnher fail: super new response code " +  billingResult.getResponseCode());
                }
            }
        });

    }

    /**
     * Launches the purchase sheet on the flow client using the SKU API; same shape as
     * otherButtonOnClick but on the other client and without reconnecting first.
     */
    void flowLauncherOnBillingClientFlowSetup(){

        List<String> skuList = new ArrayList<>();
        skuList.add("full_2022_04_27");
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(BillingClient.SkuType.INAPP).build();

        billingClientForBillingFlow.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, @Nullable List<SkuDetails> list) {
                if(billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK && list != null) {
                    vUtils.incrementDebuggingLogIfNeeded("Billing Flow Should be Launched", VendingActivityNew.this);
                    Log.d("VendingAct", "VendignAct Billing service setup finished OK");
                    billingClientForBillingFlow.launchBillingFlow(VendingActivityNew.this, BillingFlowParams.newBuilder().setSkuDetails(list.get(0)).build());
                }else{
                    vUtils.incrementDebuggingLogIfNeeded("Cannot launch flow: Billing Setup Response Code: " + billingResult.getResponseCode(), VendingActivityNew.this);
                    vUtils.incrementDebuggingLogIfNeeded("Cannot launch flow: List is null " + (list==null), VendingActivityNew.this);
                }
            }
        });

    }

    /**
     * Switches the screen to the owned state after 100 ms on the UI thread, then asks for a
     * review; it can run once per purchased item found.
     */
    void showThatHeOwnsIt(){
        DaysRemainingTV.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Shows the infinity sign in place of the days count.
                DaysRemainingTV.setText("\u221e");
                PurchaseBT.setText(R.string.vendingactivity_alreadyown);
                // Removing the listener makes the purchase button inert once the app is owned.
                PurchaseBT.setOnClickListener(null);
                PB.setProgress(100);
                DaysRemainingTV.invalidate();
                PurchaseBT.invalidate();
                PB.invalidate();

                // The review request comes right after the owned state is drawn.
                askForReview();
            }
        }, 100);

    }

    /**
     * Requests review info from Play and launches the in-app review only when that request
     * succeeds; failures are dropped quietly, and the launch result is not observed.
     */
    void askForReview(){
        Log.d("VendingActivity", "asking for review");
        ReviewManager manager = ReviewManagerFactory.create(VendingActivityNew.this);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if(task.isSuccessful()){
                manager.launchReviewFlow(VendingActivityNew.this, task.getResult());
            }
        });
    }

    /**
     * After 4000 ms shows a contact button that opens a mail draft to support, with the last error
     * code in the subject and diagnosticString in the body.
     */
    void showContactDevButton(){
        BTContactDev.postDelayed(new Runnable() {
            @Override
            public void run() {
                BTContactDev.setText(R.string.VendingContactDev);
                BTContactDev.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(Intent.ACTION_SENDTO);
                        // An empty mailto URI with ACTION_SENDTO limits the chooser to mail apps;
                        // the recipient and subject travel as extras.
                        intent.setData(Uri.parse("mailto:"));
                        String[] to = {"support@mail.example"};
                        String subject = "Call Forwarding Manager payment problem with error code: " + googleErrorCode;
                        intent.putExtra(Intent.EXTRA_EMAIL, to);
                        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                        intent.putExtra(Intent.EXTRA_TEXT, "Please describe your problem here:\n\n" + diagnosticString );

                        // resolveActivity returns null when no app can take the intent, so a toast
                        // is shown instead of a crash from startActivity.
                        if (intent.resolveActivity(getPackageManager()) != null) startActivity(intent);
                        else Toast.makeText(VendingActivityNew.this, R.string.NoMailApp, Toast.LENGTH_LONG).show();
                    }
                });
                BTContactDev.setVisibility(View.VISIBLE);
            }
        }, 4000);
    }

    /**
     * Puts the screen into its error state: the error button leaves the app, the contact button
     * sends a mail with the error code, and the error message is shown.
     */
    void onBillingError(){
        billingErrorOccurred = true;

        BTError.setText(R.string.VendingActErrorBT);
        BTError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The task goes to the background before the activity finishes, so the user lands
                // outside the app rather than on an earlier screen.
                moveTaskToBack(true);
                finish();
            }
        });

        TVBillingError.setText(R.string.VendingActErrorMessage);

        BTContactDev.setText(R.string.ContactDev);

        BTContactDev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:"));
                String[] to = {"support@mail.example"};
                // Unlike the payment-problem mail, this draft carries no body text and no
                // diagnostics.
                String subject = "Call Forwarding Manager problem with error code: " + googleErrorCode;
                intent.putExtra(Intent.EXTRA_EMAIL, to);
                intent.putExtra(Intent.EXTRA_SUBJECT, subject);

                if (intent.resolveActivity(getPackageManager()) != null) startActivity(intent);
                else Toast.makeText(VendingActivityNew.this, R.string.NoMailApp, Toast.LENGTH_LONG).show();
            }
        });
        // BTError is made visible twice, here and two lines below; the second call changes
        // nothing.
        BTError.setVisibility(View.VISIBLE);
        BTContactDev.setVisibility(View.VISIBLE);

        TVBillingError.setVisibility(View.VISIBLE);
        BTError.setVisibility(View.VISIBLE);
    }

    /**
     * Purchase path through billingClient using the SKU API after a connection that does not load
     * prices; the query is sent without waiting for that connection.
     */
    void simpleOnClickListener(){
                connectToGoogleBillingSansSetupPrice();
                List<String> skuList = new ArrayList<>();
                skuList.add("full_2022_04_27");
                SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(BillingClient.SkuType.INAPP).build();

                billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, @Nullable List<SkuDetails> list) {
                        if(billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK && list != null) {
                            vUtils.incrementDebuggingLogIfNeeded("Billing Flow Should be Launched", VendingActivityNew.this);
                            Log.d("VendingAct", "VendignAct Billing service setup finished OK");
                            billingClient.launchBillingFlow(VendingActivityNew.this, BillingFlowParams.newBuilder().setSkuDetails(list.get(0)).build());
                        }else{
                            vUtils.incrementDebuggingLogIfNeeded("Cannot launch flow: Billing Setup Response Code: " + billingResult.getResponseCode(), VendingActivityNew.this);
                            vUtils.incrementDebuggingLogIfNeeded("Cannot launch flow: List is null " + (list==null), VendingActivityNew.this);

                        }
                    }
                });

    }

    /**
     * Restores ownership by first querying purchase history, whose result is not read, and then
     * querying the current purchases and granting for each PURCHASED one.
     */
    void grantFullVersionIfItWasBought() {
        billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(@NonNull BillingResult billingResult, @Nullable List<PurchaseHistoryRecord> list) {
                billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
                        // An empty list grants nothing and leaves the screen unchanged.
                        for(Purchase p: list){
                            int purchaseState = p.getPurchaseState();
                            if(purchaseState == Purchase.PurchaseState.PURCHASED){
                                vUtils.grantFullVersion(VendingActivityNew.this);
                                showThatHeOwnsIt();
                            }
                        }
                    }
                });

            }
        });
    }

    /**
     * Restores ownership with the QueryPurchasesParams form of the purchase query; for each
     * PURCHASED purchase it grants and redraws, so two owned items mean two grants and two review
     * requests.
     */
    void grantFullVersionIfItWasBoughtNew(){
        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build();

        billingClient.queryPurchasesAsync(queryPurchasesParams, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
                // The list is annotated non-null, so its size can be logged directly.
                Log.d("VendingAct", "GRANTING PURCHASE FROM VENDIGNNEW AFTER PRICE CHECK LIST SIZE " + list.size());
                for(Purchase p: list){
                    int purchaseState = p.getPurchaseState();
                    if(purchaseState == Purchase.PurchaseState.PURCHASED){
                        vUtils.grantFullVersion(VendingActivityNew.this);
                        showThatHeOwnsIt();
                    }
                }
            }
        });
    }

    /**
     * Asks for two products and shows the first returned price as current and the second, struck
     * through, as the full price; then it checks whether the app is already owned.
     */
    void setUpPrice() {
        List<String> skuList = new ArrayList<>();
        skuList.add("full_2022_04_27");
        skuList.add("fuller_2023_09_24");

        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(BillingClient.SkuType.INAPP).build();

        billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(@NonNull BillingResult billingResult, @Nullable List<SkuDetails> list) {

                // The response code is not checked; any non-empty list is used. The prices follow
                // the order Play returns them in, so one returned product fills only the current
                // price.
                if(list != null && list.size() != 0){
                    TVPrice.post(new Runnable() {
                        @Override
                        public void run() {

                            TVPrice.setText(getString(R.string.VendingCurrentPrice) + " " + list.get(0).getPrice());
                            // The crossed-out full price is shown only when its product was returned
                            if(list.size() > 1) {
                                // The flag is ORed in so any paint flags already set on the view
                                // stay.
                                TVPriceFull.setPaintFlags(TVPriceFull.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                                TVPriceFull.setText(getString(R.string.vendingactivity_fullprice) + " " + list.get(1).getPrice());
                            }
                        }
                    });
                    // The purchase check runs in both branches, so a failed price lookup still
                    // restores a past purchase.
                    grantFullVersionIfItWasBoughtNew();
                }else{
                    vUtils.incrementDebuggingLogIfNeeded("Cannot setup price:  Billing Setup Response Code: " + billingResult.getResponseCode(), VendingActivityNew.this);
                    vUtils.incrementDebuggingLogIfNeeded("Cannot setup price:  List is null " + (list==null), VendingActivityNew.this);
                    Log.d("VendingActivity", "Cannot setup price:  Billing Setup Response Code: " + billingResult.getResponseCode());
                    grantFullVersionIfItWasBoughtNew();
                }
            }
        });
    }

    /**
     * Acknowledges a purchase through the flow client and ends that client's connection once Play
     * answers, whatever the result code.
     */
    void acknowledge(Purchase purchase){
        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();

        billingClientForBillingFlow.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                // The field may already hold a newer client from a later tap; whichever client the
                // field points to at response time is the one ended.
                if(billingClientForBillingFlow != null) {
                    billingClientForBillingFlow.endConnection();
                }
            }
        });
    }

    /**
     * Acknowledges through the main client and only logs the result code; the connection stays
     * open for later queries.
     */
    void acknowledgeOldBC(Purchase purchase){
        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();

        billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                Log.d("Vending", "new Acknowledgement result " + billingResult.getResponseCode());
            }
        });
    }



    /**
     * Ending both connections releases the Play service bindings; the flow client is null if the
     * user never tapped buy.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(billingClient != null) {
            billingClient.endConnection();
        }
        if(billingClientForBillingFlow != null) {
            billingClientForBillingFlow.endConnection();
        }
    }

    /**
     * After the default back handling finishes this screen, MainActivity is opened only when the
     * stored flag read below is true (false when unset); otherwise the user goes back to whatever
     * was beneath.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        boolean czyWszystkoUstawione = vUtils.getBooleanFromSharedPrefs(this, "forwardingscheduler", "czyUzytkownikToZrobil", false);
        if(czyWszystkoUstawione){

            Intent intent = new Intent(this,  MainActivity.class);
            startActivity(intent);
        }
    }
}
