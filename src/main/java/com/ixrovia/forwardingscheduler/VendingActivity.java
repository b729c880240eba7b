/*
 * Shows the purchase screen for the full version: a progress ring with the remaining trial days, a
 * buy button, and prices fetched from Google Play Billing. onCreate fills the views, builds one
 * BillingClient and starts a connection. When setup succeeds, setUpPrice queries two in-app
 * products and writes their prices; a BILLING_UNAVAILABLE result swaps in an error panel through
 * onBillingError. Tapping the buy button reconnects and launches the purchase flow. Completed
 * purchases reach the listener given to the builder, which acknowledges them, grants the full
 * version and switches the screen to the owned state with showThatHeOwnsIt, followed by a review
 * prompt.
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
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import java.util.ArrayList;
import java.util.List;

public class VendingActivity extends AppCompatActivity {
    /**
     * Views are looked up once in onCreate; PurchaseBT's click listener is replaced with null in
     * showThatHeOwnsIt, so an owner's taps no longer start the billing flow.
     */
    Button PurchaseBT, BTFinish, BTContactDev;
    ProgressBar PB;
    TextView AboveProgressBarTV, DaysRemainingTV, TVPrice, TVBillingError, TVPriceFull;
    String buttonString;
    BillingClient billingClient;
    boolean billingErrorOccurred;
    /**
     * Counts disconnect callbacks over the whole life of the activity and is never reset, so the
     * 50-reconnect limit in connectToGoogleBilling covers every connection, including those
     * started by buy-button taps.
     */
    int onBillingServiceDiscoCounter = 0;
    /**
     * Holds the last failed setup response code as text for the subject of the support email built
     * in onBillingError; it keeps "NO CODE" if setup never failed.
     */
    String googleErrorCode = "NO CODE";
    /*
     * У клиента Google Play Billing один PurchasesUpdatedListener,
     * который нам нужно передать при его создании
     * после вызова метода newBuilder().
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trialactivity);
        AboveProgressBarTV = findViewById(R.id.trialdaysremaining);
        DaysRemainingTV = findViewById(R.id.text_view_progress);

        PurchaseBT = findViewById(R.id.trialtextbelowcircle);

        PB = findViewById(R.id.progress_bar);
        TVPrice = findViewById(R.id.price);
        TVBillingError = findViewById(R.id.tverror);
        BTFinish = findViewById(R.id.bterror);
        BTContactDev = findViewById(R.id.btcontactdev);
        // The error panel starts hidden and is made visible only by onBillingError.
        TVBillingError.setVisibility(View.GONE);
        BTFinish.setVisibility(View.GONE);
        BTContactDev.setVisibility(View.GONE);


        TVPriceFull = findViewById(R.id.pricebig);
        // The full price stays grey with its layout text until setUpPrice strikes it through and
        // fills in the price.
        TVPriceFull.setTextColor(Color.GRAY);
        AboveProgressBarTV.setText(R.string.vendingactivity_number);
        // Concatenating with an empty string turns the int day count into text; setText(int) would
        // instead look the number up as a string resource id.
        DaysRemainingTV.setText(vUtils.getDaysUntilExpiration(this) + "");
        buttonString = getResources().getString(R.string.vendingactivity_buybt2);
        PurchaseBT.setText(buttonString);
        PB.setProgress(vUtils.getProgressForVendingActivity(this));
        vUtils.incrementDebuggingLogIfNeeded("Vending Create: " +
                        vUtils.hasTheUserPurchasedTheApp(this),
                this);
        vUtils.incrementDebuggingLogIfNeeded("Vending Create Days Until Exp: " +
                        vUtils.getDaysUntilExpiration(this),
                this);

        PurchaseBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                simpleOnClickListener();
            }
        });

        // Pending purchases must be enabled before build() in this billing API; such purchases
        // reach the listener in PENDING state and are skipped by the PURCHASED check below.
        billingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases()
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(@NonNull BillingResult billingResult,
                                                   @Nullable List<Purchase> list) {
                        // Only an OK result with a non-null list is handled; cancellations and
                        // errors come with other codes and leave the screen unchanged.
                        if (billingResult.getResponseCode() ==
                                BillingClient.BillingResponseCode.OK && list != null) {
                            for (Purchase purchase : list) {
                                if (purchase.getPurchaseState() ==
                                        Purchase.PurchaseState.PURCHASED) {
                                    // Acknowledgement is sent before the local grant; Google Play
                                    // refunds in-app purchases that stay unacknowledged for three
                                    // days.
                                    acknowledge(purchase);
                                    vUtils.grantFullVersion(VendingActivity.this);
                                    showThatHeOwnsIt();
                                    Log.d("VendingActivity", "Purchases updated, ending connection");
                                    // The connection is ended once the purchase is handled; a
                                    // later buy-button tap reconnects through
                                    // simpleOnClickListener.
                                    billingClient.endConnection();
                                }
                            }
                        }
                    }
                }).build();
        connectToGoogleBilling();
    }

    /**
     * Connection is asynchronous: results come back through the listener below, and the caller
     * carries on without waiting for setup to end.
     */
    void connectToGoogleBilling() {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                // Reconnect, but give up after 50 disconnections
                onBillingServiceDiscoCounter++;
                // Each disconnect starts one new attempt while the counter is at most 50; on the
                // 51st disconnect the counter reaches 51 and the client stays disconnected.
                if (onBillingServiceDiscoCounter <= 50) {
                    Log.d("VendingActivity", "Billing disconnected from vending");
                    connectToGoogleBilling();
                }
            }

            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.d("VendingActivity", "Billing Setup Response Code OK: " + billingResult.getResponseCode() + "");
                    // Prices are queried only after a successful setup, because
                    // querySkuDetailsAsync needs a ready connection.
                    setUpPrice();
                    vUtils.incrementDebuggingLogIfNeeded("Billing Setup OK", VendingActivity.this);
                } else {
                    vUtils.incrementDebuggingLogIfNeeded("Billing Setup Response Code: " + billingResult.getResponseCode(), VendingActivity.this);
                    Log.d("VendingActivity", "Billing Setup Response Code: " + billingResult.getResponseCode() + "");
                    // Kept as text for the support email subject, e.g. BILLING_UNAVAILABLE (3)
                    // gives a subject ending in "error code: 3".
                    googleErrorCode = billingResult.getResponseCode() + "";
                    // Only BILLING_UNAVAILABLE shows the error panel; other failure codes are
                    // logged and leave the buy screen as it is.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) {
                        // Show the error UI on the main thread after a short delay
                        BTFinish.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                onBillingError();
                            }
                        }, 1000);
                    }


                }
            }
        });
    }

    /**
     * Switches the screen to the owned state: infinite days, a full ring, and an "already own"
     * label with no click handler. The 100 ms post runs these view changes on the main thread,
     * whatever thread calls this method.
     */
    void showThatHeOwnsIt() {
        DaysRemainingTV.postDelayed(new Runnable() {
            @Override
            public void run() {
                DaysRemainingTV.setText("∞");
                PurchaseBT.setText(R.string.vendingactivity_alreadyown);
                PurchaseBT.setOnClickListener(null);
                PB.setProgress(100);
                DaysRemainingTV.invalidate();
                PurchaseBT.invalidate();
                PB.invalidate();
                // The review prompt is requested only after the owned state has been drawn.
                askForReview();
            }
        }, 100);
    }

    /**
     * requestReviewFlow is asynchronous; only a successful task yields the ReviewInfo needed to
     * launch the flow, and a failed request ends here without any message.
     */
    void askForReview() {
        ReviewManager manager = ReviewManagerFactory.create(this);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                // We can get the ReviewInfo object
                ReviewInfo reviewInfo = task.getResult();
                manager.launchReviewFlow(this, reviewInfo);
            }
        });

    }


    /**
     * Turns on the error panel with a quit button and a contact button; in this class it is called
     * only from the BILLING_UNAVAILABLE branch of setup.
     */
    void onBillingError() {
        billingErrorOccurred = true;
        BTFinish.setText(R.string.VendingActErrorBT);
        BTFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // moveTaskToBack sends the whole task to the background before the activity
                // closes, so the user leaves the app rather than landing on an earlier screen.
                moveTaskToBack(true);
                finish();
            }
        });
        TVBillingError.setText(R.string.VendingActErrorMessage);
        BTContactDev.setText(R.string.ContactDev);
        BTContactDev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_SENDTO with a bare mailto: URI limits the choice to email apps; recipient
                // and subject travel as extras.
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:"));
                String[] to = {"support@contact.example"};
                String subject = "Call Forwarding Manager problem with error code: " + googleErrorCode;
                intent.putExtra(Intent.EXTRA_EMAIL, to);
                intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                // resolveActivity returns null when no app handles the intent, and startActivity
                // would then throw ActivityNotFoundException, so a toast is shown instead.
                if (intent.resolveActivity(getPackageManager()) != null) startActivity(intent);
                else Toast.makeText(VendingActivity.this, R.string.NoMailApp, Toast.LENGTH_LONG).show();
            }
        });
        BTFinish.setVisibility(View.VISIBLE);
        BTContactDev.setVisibility(View.VISIBLE);
        TVBillingError.setVisibility(View.VISIBLE);
        BTFinish.setVisibility(View.VISIBLE);

    }

    /**
     * Reconnects, then queries the single product the button sells; its details go to
     * launchBillingFlow, whose outcome comes back through the PurchasesUpdatedListener built in
     * onCreate.
     */
    void simpleOnClickListener() {
        connectToGoogleBilling();
        ArrayList<String> skuList = new ArrayList<> ();
        skuList.add("full_2022_04_27");
        SkuDetailsParams querySkuDetailsParams =
                SkuDetailsParams.newBuilder().setSkusList(skuList).setType(BillingClient.SkuType.INAPP).build();
        billingClient.querySkuDetailsAsync(querySkuDetailsParams,
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(@NonNull BillingResult billingResult, List<SkuDetails> list) {
                        // An OK code with a null list still counts as failure; both the code and
                        // whether the list was null are logged.
                        if (billingResult.getResponseCode() ==
                                BillingClient.BillingResponseCode.OK && list != null) {
                            vUtils.incrementDebuggingLogIfNeeded("Billing Flow Should be Launched", VendingActivity.this);
                            Log.d("VendingAct", "VendignAct Billing service setup finished OK");
                            // Only one SKU was requested here, so the first entry is taken as the
                            // product to buy.
                            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                    .setSkuDetails(list.get(0))
                                    .build();
                            billingClient.launchBillingFlow(VendingActivity.this, flowParams);
                        } else {
                            vUtils.incrementDebuggingLogIfNeeded("Cannot launch flow: Billing Setup Response Code: " + billingResult.getResponseCode() + "", VendingActivity.this);
                            vUtils.incrementDebuggingLogIfNeeded("Cannot launch flow: List is null " + (list == null), VendingActivity.this);
                        }
                    }
                });
    }

    /**
     * Asks for the purchase history and, inside that callback, queries current in-app purchases;
     * every purchase in PURCHASED state grants the full version and shows the owned screen.
     */
    void grantFullVersionIfItWasBought() {
        billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse
                    (@NonNull BillingResult billingResult, List<PurchaseHistoryRecord> list) {
                billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, List<Purchase> list) {
                        for (Purchase purchase : list) {
                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                vUtils.grantFullVersion(VendingActivity.this);
                                showThatHeOwnsIt();
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Requests both products in one query; the callback uses entry 0 as the current price and
     * entry 1 as the struck-through full price.
     */
    void setUpPrice() {
        ArrayList<String> skuList = new ArrayList<String>();
        skuList.add("full_2022_04_27");
        skuList.add("fuller_2023_09_24");

        SkuDetailsParams querySkuDetailsParams =
                SkuDetailsParams.newBuilder().setSkusList(skuList).setType(BillingClient.SkuType.INAPP).build();
        billingClient.querySkuDetailsAsync(querySkuDetailsParams,
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(@NonNull BillingResult billingResult, List<SkuDetails> list) {

                        // A null or empty list means no prices came back; the response code and
                        // whether the list was null are logged, and the price views keep their
                        // layout text.
                        if (list == null || list.size() == 0) {
                            vUtils.incrementDebuggingLogIfNeeded("Cannot setup price: " + " Billing Setup Response Code: " + billingResult.getResponseCode() + "", VendingActivity.this);
                            vUtils.incrementDebuggingLogIfNeeded("Cannot setup price: " + " List is null " + (list == null), VendingActivity.this);
                            Log.d("VendingActivity", "Cannot setup price: " + " Billing Setup Response Code: " + billingResult.getResponseCode() + "");
                        } else {
                            // post runs the text changes on the main thread.
                            TVPrice.post(new Runnable() {
                                @Override
                                public void run() {
                                    TVPrice.setText(getString(R.string.VendingCurrentPrice) + " " + list.get(0).getPrice());
                                    // OR-ing STRIKE_THRU_TEXT_FLAG into the existing paint flags
                                    // keeps flags such as anti-aliasing while crossing out the
                                    // full price.
                                    TVPriceFull.setPaintFlags(TVPriceFull.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                                    TVPriceFull.setText(getString(R.string.vendingactivity_fullprice) + " " + list.get(1).getPrice());
                                }
                            });
                            // The connection ends once prices have been received; buying
                            // reconnects through simpleOnClickListener.
                            billingClient.endConnection();
                        }

                    }
                });
    }

    /**
     * Builds acknowledgement params from the purchase token alone and sends them; the response
     * callback has an empty body.
     */
    void acknowledge(Purchase purchase) {
        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
        billingClient.acknowledgePurchase(acknowledgePurchaseParams,
                new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the billing connection together with the screen; endConnection is also called
        // earlier, after prices load or a purchase completes.
        billingClient.endConnection();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the normal back handling, MainActivity is started only when this boolean in the
        // "forwardingscheduler" preferences is true; it defaults to false.
        if(vUtils.getBooleanFromSharedPrefs(this, "forwardingscheduler", "czyUzytkownikToZrobil", false)){
            startActivity(new Intent(this, MainActivity.class));
        }
    }
}
