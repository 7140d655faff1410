/*
 * Answers billing calls from the static PRODUCTS and PURCHASES lists, which tests fill and clear,
 * instead of from the Play service.
 */
package com.android.billingclient.standin;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PriceChangeConfirmationListener;
import com.android.billingclient.api.PriceChangeFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Play billing service, which these machines lack. It answers unpaid: the
 * connection succeeds, there are no purchases, product details come only for the products put
 * into PRODUCTS, and the purchase flow buys nothing. Only a test puts anything into PURCHASES.
 * Members that the app never calls are not served.
 */
public class StandInBillingClient extends BillingClient {

    public static final List<SkuDetails> PRODUCTS = new ArrayList<>();
    public static final List<Purchase> PURCHASES = new ArrayList<>();

    private final PurchasesUpdatedListener listener;

    public StandInBillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    static BillingResult result(int responseCode) {
        return BillingResult.newBuilder().setResponseCode(responseCode).build();
    }

    @Override
    public void startConnection(BillingClientStateListener stateListener) {
        // Reports OK at once on the calling thread, where the library reports only after binding
        // to the Play service.
        stateListener.onBillingSetupFinished(result(BillingResponseCode.OK));
    }

    @Override
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> found = new ArrayList<>();
        for (SkuDetails details : PRODUCTS) {
            if (params.getSkusList().contains(details.getSku()) && params.getSkuType().equals(details.getType())) {
                found.add(details);
            }
        }
        responseListener.onSkuDetailsResponse(result(BillingResponseCode.OK), found);
    }

    @Override
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        // Ignores skuType and returns every purchase in PURCHASES.
        return new Purchase.PurchasesResult(result(BillingResponseCode.OK), new ArrayList<>(PURCHASES));
    }

    @Override
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        for (Purchase purchase : PURCHASES) {
            if (purchase.getPurchaseToken().equals(params.getPurchaseToken())) {
                responseListener.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK));
                return;
            }
        }
        responseListener.onAcknowledgePurchaseResponse(result(BillingResponseCode.ITEM_NOT_OWNED));
    }

    /** The user leaves the flow without buying. */
    @Override
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // Unlike the library, which shows the purchase screen, this calls the listener with the
        // cancel before returning.
        listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
        return result(BillingResponseCode.USER_CANCELED);
    }

    @Override
    public boolean isReady() {
        // Throws where the library answers.
        throw new UnsupportedOperationException();
    }

    @Override
    public void endConnection() {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getConnectionState() {
        throw new UnsupportedOperationException();
    }

    @Override
    public BillingResult isFeatureSupported(String feature) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void launchPriceChangeConfirmationFlow(Activity activity, PriceChangeFlowParams params, PriceChangeConfirmationListener confirmationListener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener responseListener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void queryPurchasesAsync(String skuType, PurchasesResponseListener responseListener) {
        throw new UnsupportedOperationException();
    }
}
