package behe.batmandark.charwsw;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.standin.StandInBillingClient;

import org.json.JSONException;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start from the manifest's launcher, and the subscription check that ExportedApp runs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @After
    public void reset() {
        StandInBillingClient.PURCHASES.clear();
        StandInBillingClient.PRODUCTS.clear();
        // skuDetails is static on ExportedApp, so details served in one test would otherwise reach
        // the next.
        ExportedApp.skuDetails = null;
    }

    static Purchase purchase(String packageName, int state) throws JSONException {
        // The library reads purchaseState 0 as purchased and 4 as pending; the token is built from
        // the package name so each purchase can be told apart by token.
        return new Purchase("{\"packageName\":\"" + packageName + "\",\"productId\":\"avoid_bets_wori\","
                + "\"purchaseState\":" + state + ",\"purchaseToken\":\"token-" + packageName + "\"}", "");
    }

    /** Starts the app as Android does and returns the screen that the check opened. */
    static String launch() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        while (shadowOf(app).getNextStartedActivity() != null) ;
        // onCreate is called again by hand, after earlier starts are drained, so the check runs
        // against what the test has just put into PURCHASES.
        app.onCreate();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher class is read from the manifest's launch intent and built by reflection.
        Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup();
        String opened = shadowOf(app).getNextStartedActivity().getComponent().getShortClassName();
        System.out.println("Started " + launcher.getComponent().getShortClassName() + "; the subscription check opened " + opened);
        return opened;
    }

    @Test
    public void unpaidStartOpensSubscriptionScreen() throws Exception {
        assertEquals(".CuDFRE", launch());
    }

    @Test
    public void purchaseOfThisPackageOpensSplash() throws Exception {
        StandInBillingClient.PURCHASES.add(purchase("behe.batmandark.charwsw", 0));
        assertEquals(".CoMMANDanT", launch());
    }

    @Test
    public void pendingOrForeignPurchaseOpensSubscriptionScreen() throws Exception {
        StandInBillingClient.PURCHASES.add(purchase("behe.batmandark.charwsw", 4));
        assertEquals(".CuDFRE", launch());
        // A purchase for another package counts as unpaid as well.
        StandInBillingClient.PURCHASES.set(0, purchase("other.app", 0));
        assertEquals(".CuDFRE", launch());
    }
}
