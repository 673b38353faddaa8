/*
 * Shows the presets read from Database_Helper in a RecyclerView, or an empty-state layout when
 * none exist. onCreate runs a fixed order: ad setup after setContentView, then view lookup, the
 * database read, and binding. setData therefore relies on inits having filled ll_data and on
 * LoadData having filled the list. A banner sized to the screen width is loaded at once, and an
 * interstitial is loaded up front and shown when the user leaves with back. The adapter calls
 * listCleared when its last row is deleted.
 */
package com.fentero.blutthheadphne.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentero.blutthheadphne.R;
import com.fentero.blutthheadphne.Utilsx.Utils;
import com.fentero.blutthheadphne.adapters.Load_Presets_Adapter;
import com.fentero.blutthheadphne.database.Database_Helper;
import com.fentero.blutthheadphne.interfaces.On_Preset_Item_Clicked;
import com.fentero.blutthheadphne.models.Preset_List_Model;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;

import java.util.ArrayList;

/**
 * Lists saved presets and returns the tapped position to the caller with RESULT_OK.
 */
public class LoadPresetActivity extends AppCompatActivity {
    /**
     * The same ArrayList object is handed to Load_Presets_Adapter, so rows deleted there also
     * disappear from this list.
     */
    public ArrayList<Preset_List_Model> presets_title_list_fromdb;
    Database_Helper db;
    RecyclerView rv_preset;
    /**
     * Index 0 is the list container and index 1 the empty-state view; setData and listCleared
     * always make exactly one of them visible.
     */
    LinearLayout[] ll_data = new LinearLayout[2];
    Load_Presets_Adapter load_presets_adapter;
    private String TAG = "MyCreation";
    private AdManagerAdView adView;
    private FrameLayout adContainerView;
    /**
     * Null until a load succeeds, and set back to null on load failure or once shown, so each
     * loaded ad is displayed at most once.
     */
    private AdManagerInterstitialAd mAdManagerInterstitialAd;

    private void loadBannerAds() {
        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(this);
        // The container comes from activity_load_preset, so this must run after setContentView or
        // findViewById returns null.
        adContainerView = findViewById(R.id.ad_view_container);
        adView = new AdManagerAdView(this);
        adView.setAdUnitId(getString(R.string.ad_manager_banner));
        adContainerView.addView(adView);
        loadBanner();
    }
    private void loadBanner() {
        // Create an ad request.
        AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder().build();
        // Get the adaptive ad size.
        AdSize adSize = getAdSize();
        // The adaptive size is offered first, with the standard BANNER size as a second accepted
        // size.
        adView.setAdSizes(adSize, AdSize.BANNER);
        // Start loading the ad in the background.
        adView.loadAd(adRequest);
    }

    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = outMetrics.density;
        float adWidthPixels = outMetrics.widthPixels;
        // Converts pixels to density-independent units, truncating any fraction; for example 1080
        // px at density 3.0 gives 360.
        int adWidth = (int) (adWidthPixels / density);
        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }



    private void loadInterstitialAd() {
        AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder().build();
        // Loading is asynchronous; if the user presses back before onAdLoaded fires,
        // showInterstitialAd only logs that the ad was not ready.
        AdManagerInterstitialAd.load(
                this,
                getString(R.string.ad_manager_interstitial),
                adRequest,
                new AdManagerInterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AdManagerInterstitialAd interstitialAd) {
                        mAdManagerInterstitialAd = interstitialAd;
                        Log.i(TAG, "onAdLoaded");

                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        Log.i(TAG, loadAdError.getMessage());
                        mAdManagerInterstitialAd = null;

                    }
                });
    }

    private void showInterstitialAd() {

        if (mAdManagerInterstitialAd != null) {
            mAdManagerInterstitialAd.show(LoadPresetActivity.this);
            mAdManagerInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {

                public void onAdDismissedFullScreenContent() {
                    // Called when fullscreen content is dismissed.
                    Log.d(TAG, "The ad was dismissed.");
                }

                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // Called when fullscreen content failed to show.
                    Log.d(TAG, "The ad failed to show.");
                }

                public void onAdShowedFullScreenContent() {
                    // Called when fullscreen content is shown.
                    // Make sure to set your reference to null so you don't
                    // show it a second time.
                    mAdManagerInterstitialAd = null;
                    Log.d(TAG, "The ad was shown.");
                }
            });
        } else {
            Log.d(TAG, "The interstitial ad wasn't ready yet.");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load_preset);
        loadBannerAds();
        loadInterstitialAd();
        inits();
        LoadData();
        setData();
    }

    private void inits() {
        rv_preset = findViewById(R.id.rv_load_preset);
        ll_data[0] = findViewById(R.id.ll_data);
        ll_data[1] = findViewById(R.id.ll_empty);
    }

    private void LoadData() {
        db = new Database_Helper(this);
        presets_title_list_fromdb = new ArrayList<>();
        presets_title_list_fromdb.addAll(db.get_All_single_values());
    }

    private void setData() {
        Utils.LogUtils("TAG", "size:" + presets_title_list_fromdb.size());
        // With no stored presets the adapter is never created, so the RecyclerView stays without
        // an adapter.
        if (presets_title_list_fromdb.isEmpty()) {
            ll_data[0].setVisibility(View.GONE);
            ll_data[1].setVisibility(View.VISIBLE);

        } else {
            ll_data[0].setVisibility(View.VISIBLE);
            ll_data[1].setVisibility(View.GONE);
            // The callback ignores the list it receives and returns only pos. This is the row's
            // index in the current, possibly shortened list: after deleting row 0 of three,
            // tapping the former third row returns 1.
            load_presets_adapter = new Load_Presets_Adapter(LoadPresetActivity.this, presets_title_list_fromdb, new On_Preset_Item_Clicked() {
                @Override
                public void on_preset_clicked(ArrayList<Preset_List_Model> presetListModels, int pos) {
                    Intent intent = new Intent();
                    // The caller must read the result as an int under the key "data".
                    intent.putExtra("data", pos);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
            rv_preset.setAdapter(load_presets_adapter);
            rv_preset.setLayoutManager(new LinearLayoutManager(this));
        }
    }

    /**
     * The View parameter gives this method the signature a layout's android:onClick attribute
     * needs.
     */
    public void Back(View view) {
        onBackPressed();
    }

    /**
     * Mirrors the empty branch of setData so the screen switches to the empty view without
     * reloading from the database.
     */
    public void listCleared() {
        ll_data[0].setVisibility(View.GONE);
        ll_data[1].setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super finishes this screen with the default RESULT_CANCELED, since setResult was not
        // called, and the interstitial is then shown only if it has loaded.
        showInterstitialAd();
    }
}
