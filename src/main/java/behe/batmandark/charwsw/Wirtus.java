/*
 * Creates the shared BillingClient stored in ExportedApp.billingClient and connects it. When setup
 * succeeds it fetches details of one subscription product and checks existing subscriptions,
 * starting the success or failure screen through ExportedApp. Pending purchases are enabled, and
 * the given listener receives new purchases.
 */
package behe.batmandark.charwsw;

import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.Arrays;
import java.util.List;

public class Wirtus{

    public Wirtus(final Context context, PurchasesUpdatedListener listener){
        // Stored statically so ExportedApp can acknowledge purchases with the same client.
        ExportedApp.billingClient = BillingClient
            .newBuilder(context)
            .enablePendingPurchases()
            .setListener(listener)
            .build();

        ExportedApp.billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(final BillingResult billingResult) {
                // On any other setup result nothing follows and no screen is started.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                    // Asks for one subscription id and keeps the first entry returned.
                    ExportedApp.billingClient.querySkuDetailsAsync(SkuDetailsParams
                    .newBuilder()
                    .setSkusList(Arrays.asList("avoid_bets_wori"))
                    .setType(BillingClient.SkuType.SUBS)
                    .build(), new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list !=null && !list.isEmpty()) {
                                ExportedApp.skuDetails = list.get(0);
                            }
                        }
                    });

                    // This query answers directly, unlike the details query, and runs whether or
                    // not that query has answered yet.
                    List<Purchase> purchases = ExportedApp.billingClient.queryPurchases(BillingClient.SkuType.SUBS).getPurchasesList();

                    // No subscriptions at all leads straight to the failure screen.
                    if (purchases == null || purchases.isEmpty()) ExportedApp.fail(context);

                     else for (Purchase purchase : purchases) {
                        // Each entry for this package in the PURCHASED state starts the success
                        // screen; fail runs only when the entry being checked does not match and
                        // indexOf places it last, e.g. a single pending subscription gives fail.
                        if (purchase.getPackageName().equals(context.getPackageName())
                                && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED){
                            ExportedApp.complete(context);
                        } else if (purchases.indexOf(purchase) + 1 == purchases.size()) ExportedApp.fail(context);
                    }
                }
            }
            @Override
            public void onBillingServiceDisconnected() {

            }
        });
    }
}
