/*
 * Shows a subscription offer screen. A looping raw video plays behind texts that state the price
 * from ExportedApp.skuDetails, and a button starts the billing flow for that same product. The
 * screen shares state through the ExportedApp statics skuDetails, billingClient and videoView.
 * While skuDetails is null, the price texts keep their layout strings and the button only shows a
 * toast. getTextView wires up the policy and terms links and returns the text in which
 * getSpannable makes the support link clickable.
 */
package behe.batmandark.charwsw;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingFlowParams;

public class CuDFRE extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.second_screen_layout);
        loopVideo();
        TextView subscriptionText = getTextView();
        // The span is built from the text after getTextView may have rewritten it with the price,
        // so these two calls must stay in this order.
        subscriptionText.setText(getSpannable(subscriptionText));

    }

    private Spannable getSpannable(TextView subscriptionText) {
        SpannableString s = new SpannableString(subscriptionText.getText().toString());
        ClickableSpan clickableSpan = new ClickableSpan() {

            @Override
            public void onClick(View textView) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://support.google.com/googleplay/answer/7018481?co=GENIE.Platform%3DAndroid&hl=en_US"));
                startActivity(intent);
            }};
        // 89 is the length of the support link
        s.setSpan(clickableSpan, subscriptionText.getText().toString().indexOf("https://support.google.com/googleplay/answer/7018481?co=GENIE.Platform%3DAndroid&hl=en_US"),
                                subscriptionText.getText().toString().indexOf("https://support.google.com/googleplay/answer/7018481?co=GENIE.Platform%3DAndroid&hl=en_US") + 89 , Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        // LinkMovementMethod routes taps on the text to the ClickableSpan; without it the span
        // would be drawn but would not react.
        subscriptionText.setMovementMethod(new LinkMovementMethod());
        return s;
    }

    protected void loopVideo(){

        ExportedApp.videoView = findViewById(R.id.idk);
        // The android.resource URI points the player at the bundled raw video by its resource id.
        ExportedApp.videoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.ffkthette));
        ExportedApp.videoView.setOnPreparedListener(mediaPlayer -> ExportedApp.videoView.start());
        // Starting on prepare begins playback once the source has loaded, and restarting on
        // completion makes it loop.
        ExportedApp.videoView.setOnCompletionListener(mediaPlayer -> ExportedApp.videoView.start());
    }

    private TextView getTextView(){
        TextView privacyPolicy = findViewById(R.id.prpo);
        TextView termsOfUse = findViewById(R.id.teou);
        privacyPolicy.setOnClickListener(view -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://docs.example/privacy-policy"))));
        termsOfUse.setOnClickListener(view -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://docs.example/terms-of-use"))));
        TextView text1 = findViewById(R.id.tf);
        TextView text2 = findViewById(R.id.ts);
        // Without product details both texts keep their layout strings, because the price is
        // needed to fill them.
        if (ExportedApp.skuDetails != null){
            text1.setText(getString(R.string.tf1) + " " + ExportedApp.skuDetails.getPrice() + " " + getString(R.string.tf2));

            // The price appears twice in this sentence, placed between the three ts string pieces.
            text2.setText(getString(R.string.ts1) + " " + ExportedApp.skuDetails.getPrice() + " " + getString(R.string.ts2)
                    + " " + ExportedApp.skuDetails.getPrice() + " " + getString(R.string.ts3));
        }

        // text2 is the text that getSpannable searches for the support link.
        return text2;

    }


    public void OnLaunCHClick(View view) {
        // Launching needs the loaded product details; without them a short toast appears and no
        // purchase flow starts.
        if (ExportedApp.skuDetails != null){
            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(ExportedApp.skuDetails)
                    .build();
            ExportedApp.billingClient.launchBillingFlow(this, flowParams);
        }else {
            Toast.makeText(this, getString(R.string.mknjbkhvghk), Toast.LENGTH_SHORT).show();
        }
    }
}
