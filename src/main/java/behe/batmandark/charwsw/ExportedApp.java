/*
 * Sets up billing when the process starts and sends the user to one of two screens depending on
 * subscription state. onCreate builds a Wirtus, which creates the shared billingClient and passes
 * this application in as the purchases listener. New purchases arrive in onPurchasesUpdated and
 * are acknowledged; an acknowledgement that succeeds calls complete, which starts CoMMANDanT,
 * while fail starts CuDFRE.
 */
package behe.batmandark.charwsw;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.VideoView;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;

import java.util.List;

public class ExportedApp extends Application implements PurchasesUpdatedListener, AcknowledgePurchaseResponseListener {

    public static VideoView videoView;

    /**
     * Filled by Wirtus when its product query returns at least one entry; null until then.
     */
    public static SkuDetails skuDetails;

    /**
     * Assigned in the Wirtus constructor; acknowledgePurchases uses it after that.
     */
    public static BillingClient billingClient;

    @Override
    public void onCreate() {
        super.onCreate();
        new Wirtus(getApplicationContext(), this);
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {

        // Any other response code, such as a cancelled purchase, is ignored.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
            acknowledgePurchases(purchases);
    }

    private  void acknowledgePurchases(final List<Purchase> purchases){

        // The purchase list can be null even with an OK result.
        if (purchases != null) {

            for (Purchase purchase : purchases){

                AcknowledgePurchaseParams params = AcknowledgePurchaseParams
                        .newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();

                // Only purchases for this package in the PURCHASED state are acknowledged; pending
                // ones are skipped.
                if (purchase.getPackageName().equals(getPackageName())
                        && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)

                billingClient.acknowledgePurchase(params, this);
            }
        }
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {

        // Runs once for each acknowledged purchase, so several acknowledgements start the screen
        // several times.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) complete(getApplicationContext());
    }

    public static void complete(Context context){
        // NEW_TASK is needed because the start comes from an application context, not an activity.
        context.startActivity(new Intent(context, CoMMANDanT.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static void fail(Context context){
        context.startActivity(new Intent(context, CuDFRE.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
