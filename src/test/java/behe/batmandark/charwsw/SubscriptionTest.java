package behe.batmandark.charwsw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.Button;
import android.widget.TextView;
import android.widget.VideoView;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.standin.StandInBillingClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The subscription screen and the purchase completion. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {

    /**
     * Both the text under the screen's first clickable span and the page that span opens.
     */
    static final String SUPPORT = "https://support.google.com/googleplay/answer/7018481?co=GENIE.Platform%3DAndroid&hl=en_US";

    /**
     * The cast holds only while the manifest's application class is ExportedApp.
     */
    private final ExportedApp app = (ExportedApp) RuntimeEnvironment.getApplication();

    @After
    public void reset() {
        new StartTest().reset();
    }

    /** Serves the subscription's details and lets the app fetch them as it does at start. */
    private void serveDetails() throws Exception {
        StandInBillingClient.PRODUCTS.add(new SkuDetails("{\"productId\":\"avoid_bets_wori\",\"type\":\"subs\",\"price\":\"$1.99\"}"));
        app.onCreate();
    }

    private static String started(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Component starts give the short class name; link taps give the intent's data string
        // instead.
        return intent.getComponent() != null ? intent.getComponent().getShortClassName() : intent.getDataString();
    }

    @Test
    public void screenShowsVideoPriceAndLinks() throws Exception {
        serveDetails();
        CuDFRE screen = Robolectric.buildActivity(CuDFRE.class).setup().get();

        assertTrue(shadowOf((VideoView) screen.findViewById(R.id.idk)).getVideoURIString().endsWith("/" + R.raw.ffkthette));
        TextView tf = screen.findViewById(R.id.tf);
        // The price sits between tf1 and tf2 with one space on each side.
        assertEquals(screen.getString(R.string.tf1) + " $1.99 " + screen.getString(R.string.tf2), tf.getText().toString());
        TextView ts = screen.findViewById(R.id.ts);
        Spanned text = (Spanned) ts.getText();
        // The price appears twice in the ts text, before the clickable support link.
        assertTrue(text.toString().startsWith(screen.getString(R.string.ts1) + " $1.99 " + screen.getString(R.string.ts2) + " $1.99 "));
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(SUPPORT, text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString());

        spans[0].onClick(ts);
        assertEquals(SUPPORT, started(screen));
        screen.findViewById(R.id.prpo).performClick();
        assertTrue(started(screen).contains("privacy"));
        screen.findViewById(R.id.teou).performClick();
        assertTrue(started(screen).contains("terms"));
    }

    @Test
    public void subscribeLaunchesBillingFlowWithDetails() throws Exception {
        serveDetails();
        Activity[] launchedFrom = new Activity[1];
        ExportedApp.billingClient = new StandInBillingClient(app) {
            @Override
            public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
                launchedFrom[0] = activity;
                return super.launchBillingFlow(activity, params);
            }
        };
        CuDFRE screen = Robolectric.buildActivity(CuDFRE.class).setup().get();
        subscribeButton(screen).performClick();
        assertSame(screen, launchedFrom[0]);
        // The screen had details and the cancel brought no message, so no toast is shown.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void subscribeWithoutDetailsShowsToast() {
        // Without serveDetails the details stay null after reset, so the tap shows the toast.
        CuDFRE screen = Robolectric.buildActivity(CuDFRE.class).setup().get();
        subscribeButton(screen).performClick();
        assertEquals(screen.getString(R.string.mknjbkhvghk), ShadowToast.getTextOfLatestToast());
    }

    private static Button subscribeButton(Activity screen) {
        // The button is found by position, as the third child of the view holding tf.
        return (Button) ((android.view.ViewGroup) screen.findViewById(R.id.tf).getParent()).getChildAt(2);
    }

    @Test
    public void acknowledgedPurchaseOpensSplash() throws Exception {
        StandInBillingClient.PURCHASES.add(StartTest.purchase("behe.batmandark.charwsw", 0));
        while (shadowOf(app).getNextStartedActivity() != null) ;

        // An ERROR response is ignored even with this package's purchase.
        app.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingResponseCode.ERROR).build(), StandInBillingClient.PURCHASES);
        app.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build(),
                Arrays.asList(StartTest.purchase("other.app", 0)));
        assertNull(shadowOf(app).getNextStartedActivity());

        // With OK and this package's purchase, which sits in PURCHASES so an acknowledge by its
        // token gets OK, the app starts the splash.
        app.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build(), StandInBillingClient.PURCHASES);
        assertEquals(".CoMMANDanT", shadowOf(app).getNextStartedActivity().getComponent().getShortClassName());
    }
}
