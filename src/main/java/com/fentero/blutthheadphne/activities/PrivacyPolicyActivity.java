/*
 * Displays a privacy-policy HTML page bundled in the app's assets inside a WebView, with a back
 * row that closes the screen.
 */
package com.fentero.blutthheadphne.activities;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.fentero.blutthheadphne.R;

public class PrivacyPolicyActivity extends AppCompatActivity {
    public LinearLayout ll_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        ll_back = findViewById(R.id.back);
        WebView wv = findViewById(R.id.privacypolicyweb);
        // JavaScript is turned on so scripts inside the bundled page can run.
        wv.getSettings().setJavaScriptEnabled(true);
        wv.loadUrl("file:///android_asset/privacypolicy.html");
        ll_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}
