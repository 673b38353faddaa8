/*
 * Drives an audio-effects screen: five equalizer band sliders, a preset spinner and three
 * knob-controlled effects (bass boost, virtualizer, loudness enhancer), all acting on the audio
 * session id kept in Utils. The live effect objects sit in static fields of ForegroundService, and
 * this activity creates, configures, releases and nulls them. Each setting is mirrored into the
 * "service_app" shared preferences so the controls and effects can be rebuilt later. onCreate
 * binds the views, then init_view restores the preferences and calls handle_effects, which
 * attaches the band, spinner and switch listeners. Presets are saved to and loaded from
 * Database_Helper, and back presses lead to a rating prompt or the exit screen.
 */
package com.fentero.blutthheadphne.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.LoudnessEnhancer;
import android.media.audiofx.Virtualizer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.fentero.blutthheadphne.Appraterclass;
import com.fentero.blutthheadphne.R;
import com.fentero.blutthheadphne.Utilsx.KnobController;
import com.fentero.blutthheadphne.Utilsx.SeekArc;
import com.fentero.blutthheadphne.Utilsx.Utils;
import com.fentero.blutthheadphne.adapters.Load_Presets_Adapter;
import com.fentero.blutthheadphne.database.Database_Helper;
import com.fentero.blutthheadphne.interfaces.OnRateusClicked;
import com.fentero.blutthheadphne.interfaces.OnVolumeChangeListener;
import com.fentero.blutthheadphne.models.Preset_List_Model;
import com.fentero.blutthheadphne.services.ForegroundService;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Acts as the listener for the five band SeekBars and for the popup menu rows, so
 * onProgressChanged and onClick below tell their sources apart by object identity or view id
 * instead of using separate listener objects.
 */
public class MainActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {
    /**
     * Request code that onActivityResult matches to recognise the reply from the preset picker
     * started by load_preset_dialog.
     */
    private static final int REQUEST_CODE_LOAD_PRESET = 2525;
    /**
     * Preference keys in the "service_app" file. Each key has a fixed value type: switch keys hold
     * booleans, spinner and band keys hold ints, bass and virtualizer strengths hold ints, the
     * loudness level and the angles hold floats. Reading a key with the wrong getter throws
     * ClassCastException.
     */
    private static final String KEY_EQSWITCH_VALUE = "eqswitch";
    private static final String KEY_SPINNER_POS = "spinnerpos";
    /**
     * Band keys hold the raw SeekBar progress for bands 0 to 4; set_value_in_pref writes them and
     * applyChanges reads them back as equalizer levels.
     */
    private static final String KEY_SEEKBAR_VALUE_0 = "slider0";
    private static final String KEY_SEEKBAR_VALUE_1 = "slider1";
    private static final String KEY_SEEKBAR_VALUE_2 = "slider2";
    private static final String KEY_SEEKBAR_VALUE_3 = "slider3";
    private static final String KEY_SEEKBAR_VALUE_4 = "slider4";
    private static final String KEY_BASS_BOOST_VALUE = "bbswitch";
    /**
     * Stored as knob progress times 50, so progress 12 gives strength 600; readers divide by 50 to
     * recover the knob position.
     */
    private static final String KEY_BASS_BOOST_SEEKBAR_VALUE = "bbslider";
    private static final String KEY_VIRTUALIZER_VALUE = "virswitch";
    private static final String KEY_VIRTUALIZER_SEEKBAR_VALUE = "virslider";
    private static final String KEY_LOUDNESS_ENHANCER_VALUE = "loudswitch";
    /**
     * Stored as a float equal to knob progress times 200, so progress 5 gives 1000, which is
     * passed to LoudnessEnhancer as a target gain in millibels; readers cast it to int and divide
     * by 200.
     */
    private static final String KEY_LOUDNESS_ENHANCER_SEEKBAR_VALUE = "loudslider";
    /**
     * Hold each knob icon's rotation in degrees, which is the controller angle minus 205, so a
     * restored screen shows each icon turned the way it was left.
     */
    private static final String KEY_ANGLE_BASSBOOST = "angle_bassboost";
    private static final String KEY_ANGLE_LOUDNESS = "angle_loudness";
    private static final String KEY_ANGLE_VIRTUALIZER = "angle_virtualizer";

    public boolean is_rate_us_clicked = false;
    TextView[] equaliser_tv = new TextView[5];
    SeekArc bassSlider, virtualSlider, loudness_slider;
    public SwitchCompat enableBass, enableVirtualiser, enable_loudness;
    /**
     * Number of band sliders that onProgressChanged scans. It stays 0 until handle_effects sets it
     * to 5, so band moves before that point change nothing.
     */
    int num_sliders = 0;
    public boolean is_eq_enabled, is_bb_enabled, is_virtualizer_enabled, is_loudness_enabled;
    /**
     * Index into preset_list, where the last index is the "Custom" entry. It is overwritten from
     * KEY_SPINNER_POS (default Utils.default_spinner_pos) before any use.
     */
    int selected_spinner_item = 10;
    int min_level = 0;
    int max_level = 100;
    ImageView bassboost_knob_icon, loudness_knob_icon, virtualizer_knob_icon;
    public ImageView iv_dropdown;
    SeekBar[] eq_seekbar = new SeekBar[5];
    TextView tv_bass_title, tv_loudness_title, tv_virtualizer_title;
    public TextView tv_current_preset_ttile;
    boolean doubleBackToExitPressedOnce = false;
    public LinearLayout ll_save_preset;
    LinearLayout ll_spinback;
    LinearLayout ll_cv_save_preset;
    LinearLayout ll_load_preset;
    KnobController virtualizer_controller;
    KnobController bassboost_controller, loudness_controller;
    TextView tv_load_preset, tv_save_preset;
    public AudioManager am;
    public SwitchCompat enableequaliser;
    /**
     * Created once in onCreate and reused; each show call replaces the content view and binds its
     * listeners again.
     */
    public Dialog dialog_view_presets_save, dialog_delete_view;
    private String TAG = "MyCreation";
    public SharedPreferences shared_pref_value;
    public SharedPreferences.Editor editor_pref;
    public EditText et_preset_title;
    public Database_Helper db;
    public TextView tv_save;
    public LinearLayout iv_reset_et;
    public LinearLayout cancelnamedialog;
    public LinearLayout namedialog;
    public SharedPreferences prefs;
    public LinearLayout ll_btn_more;
    public LinearLayout nameview;
    /**
     * Preset names reported by the equalizer, followed by a final "Custom" entry; this list backs
     * the spinner through custom_preset_adapter.
     */
    ArrayList<String> preset_list;
    public Custom_Presets_Adapter custom_preset_adapter;
    Spinner preset_spinner;
    boolean main_Activity_variable;

    public Load_Presets_Adapter load_presets_adapter;

    public PopupWindow pwindow;
    /**
     * Current knob icon rotations, kept in step with the KEY_ANGLE_* preferences by the knob
     * changeAngle callbacks.
     */
    public float angle_bassboost, angle_loudness, angle_virtualizer;

    /**
     * Hides the soft keyboard attached to the view's window. Any failure, such as a null view, is
     * caught and printed instead of being thrown.
     */
    public static void hideKeyboardFrom(Context context, View view) {
        try {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only RESULT_OK replies that carry REQUEST_CODE_LOAD_PRESET apply a preset; cancelled and
     * other results go to super and are otherwise ignored.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The "data" extra is a position in the picker's list of saved presets, newest first. It
        // falls back to 0 when the extra is missing.
        if (requestCode == REQUEST_CODE_LOAD_PRESET && resultCode == RESULT_OK) {
            setPresetonResult(data.getIntExtra("data", 0));
        }
    }

    /**
     * Set by loadBannerAds; loadBanner expects adView to exist already and to be attached to this
     * container.
     */
    private FrameLayout adContainerView;
    private AdManagerAdView adView;

    /**
     * Initialises the Mobile Ads SDK, puts a new ad view inside the layout's container and starts
     * a request. It must run after setContentView, because the container is looked up in the
     * inflated layout.
     */
    private void loadBannerAds() {
        MobileAds.initialize(this);

        // Gets the ad container defined in layout.
        adContainerView = findViewById(R.id.ad_view_container);

        // Create an AdView and set the ad unit ID on it.
        adView = new AdManagerAdView(this);
        adView.setAdUnitId(getString(R.string.ad_manager_banner));
        adContainerView.addView(adView);
        loadBanner();
    }

    /**
     * The adaptive anchored size is listed first and the standard BANNER size second, as another
     * size the ad may be served in.
     */
    private void loadBanner() {
        AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder().build();
        AdSize adSize = getAdSize();
        // Set the adaptive ad size on the ad view.
        adView.setAdSizes(adSize, AdSize.BANNER);

        // Start loading the ad in the background.
        adView.loadAd(adRequest);

    }

    /**
     * Converts the display width from pixels to density-independent pixels, because the adaptive
     * banner call takes its width in dp.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // For example, 1080 px at density 2.75 gives 392.7, which is truncated to 392 dp.
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }


    /**
     * Binds every view and prepares the preferences and the database, then restores the effect
     * state through init_view. The knob and arc listeners are attached only after that, so the
     * values restored inside init_view cannot reach those listeners or rewrite the preferences.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        loadBannerAds();

        ll_btn_more = findViewById(R.id.ll_btn_more);
        enableequaliser = findViewById(R.id.switchEnable);
        preset_spinner = findViewById(R.id.spinner);
        tv_current_preset_ttile = findViewById(R.id.tv_current_preset_ttile);
        iv_dropdown = findViewById(R.id.iv_dropdown);

        eq_seekbar[0] = findViewById(R.id.mySeekBar0);
        equaliser_tv[0] = findViewById(R.id.centerFreq0);

        eq_seekbar[1] = findViewById(R.id.mySeekBar1);
        equaliser_tv[1] = findViewById(R.id.centerFreq1);

        eq_seekbar[2] = findViewById(R.id.mySeekBar2);
        equaliser_tv[2] = findViewById(R.id.centerFreq2);

        eq_seekbar[3] = findViewById(R.id.mySeekBar3);
        equaliser_tv[3] = findViewById(R.id.centerFreq3);

        eq_seekbar[4] = findViewById(R.id.mySeekBar4);
        equaliser_tv[4] = findViewById(R.id.centerFreq4);

        bassSlider = findViewById(R.id.bassSeekBar);
        tv_bass_title = findViewById(R.id.tv_bass_title);
        tv_loudness_title = findViewById(R.id.tv_loudness_title);
        tv_virtualizer_title = findViewById(R.id.tv_virtualizer_title);


        virtualSlider = findViewById(R.id.virtualSeekBar);
        enableBass = findViewById(R.id.bassSwitch);
        enableVirtualiser = findViewById(R.id.virtualSwitch);
        enable_loudness = findViewById(R.id.volSwitch);
        loudness_slider = findViewById(R.id.volSeekBar);

        ll_load_preset = findViewById(R.id.ll_load_preset);
        ll_spinback = findViewById(R.id.ll_spback);
        ll_cv_save_preset = findViewById(R.id.ll_cv_save_preset);

        bassboost_controller = findViewById(R.id.bassboost_controller);
        bassboost_knob_icon = findViewById(R.id.bassboost_knob_icon);

        loudness_controller = findViewById(R.id.loudness_controller);
        loudness_knob_icon = findViewById(R.id.loudness_knob_icon);

        virtualizer_controller = findViewById(R.id.virtualizer_controller);
        virtualizer_knob_icon = findViewById(R.id.virtualizer_knob_icon);


        tv_load_preset = findViewById(R.id.tv_load_preset);
        tv_save_preset = findViewById(R.id.tv_save_preset);

        dialog_view_presets_save = new Dialog(this);
        dialog_delete_view = new Dialog(this);

        preset_list = new ArrayList<>();

        // One editor is kept for the whole activity. Every change is written with commit(), which
        // is synchronous, so the next preference read already sees it.
        shared_pref_value = getApplicationContext().getSharedPreferences("service_app", MODE_PRIVATE);
        editor_pref = shared_pref_value.edit();
        db = new Database_Helper(this);

        // A TextView must be in the selected state for marquee scrolling to animate its text.
        tv_bass_title.setSelected(true);
        tv_loudness_title.setSelected(true);
        tv_virtualizer_title.setSelected(true);

        // Arcs run from 0 to 20, the same scale as knob progress. Stored strengths are divided by
        // 50, or by 200 for loudness, to land on this scale: 1000 / 50 = 20.
        bassSlider.setMax(20);
        loudness_slider.setMax(20);
        virtualSlider.setMax(20);

        ll_load_preset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                MainActivity.this.load_preset_dialog();

            }
        });


        Utils.LogUtils("in_main_activity", "angle_bassbosst_main " + angle_bassboost + angle_loudness + angle_virtualizer);
        // Restores switches, strengths and band levels and builds the spinner before any of the
        // listeners below exist.
        init_view();

        // A new PopupWindow is built on every tap and kept in pwindow, so that onClick can dismiss
        // it after handling a row.
        ll_btn_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pwindow = new PopupWindow(MainActivity.this);
                pwindow.setBackgroundDrawable(new BitmapDrawable());
                LayoutInflater inflater = getLayoutInflater();

                // Inflate the custom layout/view
                View customView = inflater.inflate(R.layout.popup_hm, null);
                pwindow.setContentView(customView);

                LinearLayout llSetting = customView.findViewById(R.id.llSetting);
                LinearLayout llRate = customView.findViewById(R.id.llRate);
                LinearLayout llPrivacy = customView.findViewById(R.id.llPrivacy);
                LinearLayout llDeleteAll = customView.findViewById(R.id.llDeleteAll);

                // All four menu rows share this activity as their listener, and onClick tells them
                // apart by view id.
                llSetting.setOnClickListener(MainActivity.this);
                llRate.setOnClickListener(MainActivity.this);
                llPrivacy.setOnClickListener(MainActivity.this);
                llDeleteAll.setOnClickListener(MainActivity.this);

                pwindow.setFocusable(true);
                pwindow.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                pwindow.setOutsideTouchable(true);
                pwindow.showAsDropDown(v, 0, 0);
            }
        });

        // Only recolours the arc. Progress 0 is drawn transparent; a non-zero value takes the bass
        // colour when both the equalizer and bass switches are stored as on, and the neutral
        // progress colour otherwise. Both flags are read again from preferences on each change, so
        // they match the last committed state.
        bassSlider.setOnSeekArcChangeListener(new SeekArc.OnSeekArcChangeListener() {
            @Override
            public void onProgressChanged(final SeekArc seekArc, final int progress, final boolean fromUser) {
                is_eq_enabled = shared_pref_value.getBoolean(KEY_EQSWITCH_VALUE, true);
                is_bb_enabled = shared_pref_value.getBoolean(KEY_BASS_BOOST_VALUE, true);
                if (is_eq_enabled) {
                    if (progress < 1) {
                        bassSlider.setProgressColor(getResources().getColor(R.color.transparent));
                    } else if (is_bb_enabled) {
                        bassSlider.setProgressColor(getResources().getColor(R.color.bassboost_seekcolor));
                    } else {
                        bassSlider.setProgressColor(getResources().getColor(R.color.progress_color));
                    }
                } else {
                    if (progress < 1)
                        bassSlider.setProgressColor(getResources().getColor(R.color.transparent));
                    else
                        bassSlider.setProgressColor(getResources().getColor(R.color.progress_color));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekArc seekArc) {

            }

            @Override
            public void onStopTrackingTouch(SeekArc seekArc) {

            }
        });
        // Turns a knob move into a bass strength of progress times 50 (20 gives 1000). The
        // strength is saved, applied to the live BassBoost if one exists, and the arc is moved to
        // the same progress.
        bassboost_controller.setOnCrollerChangeListener(new OnVolumeChangeListener() {
            @Override
            public void onProgressChanged(final KnobController controller, final int progress, final boolean fromUser) {
                editor_pref.putInt(KEY_BASS_BOOST_SEEKBAR_VALUE, progress * 50);
                editor_pref.commit();

                // Errors from the audio effect are printed and dropped, so the saved strength and
                // the arc still update when the effect cannot take the value.
                try {
                    if (ForegroundService.bass_boost != null) {
                        ForegroundService.bass_boost.setStrength((short) (progress * 50));
                        ForegroundService.bass_boost.setEnabled(true);
                    }
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
                // Setting the arc progress runs the arc listener above, which recolours the arc.
                bassSlider.setProgress(progress);
                Utils.LogUtils("progress_bbslider", "" + progress * 50);
                Utils.LogUtils("progress_value", "" + progress);

            }

            @Override
            public void changeAngle(final float angle) {
                Utils.LogUtils("bass_progress", angle + "changeAngle " + angle);
                Utils.LogUtils("bass_progress", angle + "changeAngle " + angle_bassboost);
                // Icon rotation is the controller angle minus 205 degrees, so an angle of 205
                // leaves the icon unrotated. The result is saved so that the release and restore
                // paths can apply it again.
                angle_bassboost = angle - 205;

                bassboost_knob_icon.setRotation(angle_bassboost);
                editor_pref.putFloat(KEY_ANGLE_BASSBOOST, angle_bassboost);
                editor_pref.commit();
            }

            @Override
            public void onStartTrackingTouch(KnobController controller) {

            }

            @Override
            public void onStopTrackingTouch(KnobController controller) {

            }
        });

        // Same colouring rule as the bass arc, keyed on the loudness switch instead.
        loudness_slider.setOnSeekArcChangeListener(new SeekArc.OnSeekArcChangeListener() {
            @Override
            public void onProgressChanged(final SeekArc seekArc, final int progress, final boolean fromUser) {
                is_eq_enabled = shared_pref_value.getBoolean(KEY_EQSWITCH_VALUE, true);
                is_loudness_enabled = shared_pref_value.getBoolean(KEY_LOUDNESS_ENHANCER_VALUE, true);
                if (is_eq_enabled) {
                    if (progress < 1) {
                        loudness_slider.setProgressColor(getResources().getColor(R.color.transparent));
                    } else if (is_loudness_enabled) {
                        loudness_slider.setProgressColor(getResources().getColor(R.color.loudness_seekcolor));
                    } else {
                        loudness_slider.setProgressColor(getResources().getColor(R.color.progress_color));
                    }
                } else {
                    if (progress < 1)
                        loudness_slider.setProgressColor(getResources().getColor(R.color.transparent));
                    else
                        loudness_slider.setProgressColor(getResources().getColor(R.color.progress_color));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekArc seekArc) {

            }

            @Override
            public void onStopTrackingTouch(SeekArc seekArc) {

            }
        });
        // Knob progress times 200 becomes the loudness target gain (5 gives 1000). It is saved
        // with putFloat to match how KEY_LOUDNESS_ENHANCER_SEEKBAR_VALUE is read everywhere else.
        loudness_controller.setOnCrollerChangeListener(new OnVolumeChangeListener() {
            @Override
            public void onProgressChanged(final KnobController controller, final int progress, final boolean fromUser) {
                Utils.LogUtils("in_activity_main", "loudness_slider " + progress + "  fromuser  " + fromUser);
                editor_pref.putFloat(KEY_LOUDNESS_ENHANCER_SEEKBAR_VALUE, progress * 200);
                editor_pref.commit();
                loudness_slider.setProgress(progress);
                // LoudnessEnhancer exists only from API 19 (KITKAT), so the live effect is touched
                // only on that level or newer; the value is saved and the arc moved on every
                // level.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    try {
                        if (ForegroundService.loudness != null) {
                            ForegroundService.loudness.setTargetGain(progress * 200);
                            ForegroundService.loudness.setEnabled(true);
                        }
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }

            }

            @Override
            public void changeAngle(final float angle) {
                // Same angle offset and saving as the bass knob.
                angle_loudness = angle - 205;
                loudness_knob_icon.setRotation(angle_loudness);
                editor_pref.putFloat(KEY_ANGLE_LOUDNESS, angle_loudness);
                editor_pref.commit();
            }

            @Override
            public void onStartTrackingTouch(KnobController controller) {

            }

            @Override
            public void onStopTrackingTouch(KnobController controller) {

            }
        });

        // Same colouring rule as the bass arc, keyed on the virtualizer switch instead.
        virtualSlider.setOnSeekArcChangeListener(new SeekArc.OnSeekArcChangeListener() {
            @Override
            public void onProgressChanged(final SeekArc seekArc, final int progress, final boolean fromUser) {
                is_eq_enabled = shared_pref_value.getBoolean(KEY_EQSWITCH_VALUE, true);
                is_virtualizer_enabled = shared_pref_value.getBoolean(KEY_VIRTUALIZER_VALUE, true);
                if (is_eq_enabled) {
                    if (progress < 1) {
                        virtualSlider.setProgressColor(getResources().getColor(R.color.transparent));

                    } else if (is_virtualizer_enabled) {
                        virtualSlider.setProgressColor(getResources().getColor(R.color.virtualizer_seekcolor));
                    } else {
                        virtualSlider.setProgressColor(getResources().getColor(R.color.progress_color));
                    }
                } else {
                    if (progress < 1)
                        virtualSlider.setProgressColor(getResources().getColor(R.color.transparent));
                    else
                        virtualSlider.setProgressColor(getResources().getColor(R.color.progress_color));
                }


            }

            @Override
            public void onStartTrackingTouch(SeekArc seekArc) {

            }

            @Override
            public void onStopTrackingTouch(SeekArc seekArc) {

            }
        });
        // Knob progress times 50 becomes the virtualizer strength (10 gives 500). It is saved
        // first and then applied to the live Virtualizer when one exists.
        virtualizer_controller.setOnCrollerChangeListener(new OnVolumeChangeListener() {
            @Override
            public void onProgressChanged(final KnobController controller, final int progress, final boolean fromUser) {
                editor_pref.putInt(KEY_VIRTUALIZER_SEEKBAR_VALUE, progress * 50);
                editor_pref.commit();
                virtualSlider.setProgress(progress);
                try {
                    if (ForegroundService.virtualizer != null) {
                        ForegroundService.virtualizer.setStrength((short) (progress * 50));
                        ForegroundService.virtualizer.setEnabled(true);
                    }
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }

            }

            @Override
            public void changeAngle(final float angle) {
                angle_virtualizer = angle - 205;
                virtualizer_knob_icon.setRotation(angle_virtualizer);
                editor_pref.putFloat(KEY_ANGLE_VIRTUALIZER, angle_virtualizer);
                editor_pref.commit();
            }

            @Override
            public void onStartTrackingTouch(KnobController controller) {

            }

            @Override
            public void onStopTrackingTouch(KnobController controller) {

            }
        });

        // The save dialog opens only while the equalizer switch is stored as on; otherwise the tap
        // does nothing.
        ll_cv_save_preset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                is_eq_enabled = shared_pref_value.getBoolean(KEY_EQSWITCH_VALUE, true);
                if (is_eq_enabled) {
                    MainActivity.this.show_preset_dialog();
                }

            }
        });



    }

    /**
     * method to initialise views from variables
     */
    public void init_view() {

        // Chooses how to obtain an Equalizer. When the service flag in Utils is set, the one held
        // by ForegroundService is reused; otherwise any stale static instance is released and a
        // new one is created on Utils.utils_audio_session_id. Any exception from these steps shows
        // a toast and switches the equalizer and all effects off.
        try {
            am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            boolean isPlaying_before;
            // Read before initialize_values_from_pref runs, so the branch below reflects whether
            // playback was active on entry.
            isPlaying_before = am.isMusicActive();

            // Must run first. It loads the enabled flags that the branches below test, and when
            // the equalizer switch is off it also releases the static equalizer.
            initialize_values_from_pref();

            Utils.LogUtils("in_activity_main", "init_selected_spinner " + selected_spinner_item);

            Utils.LogUtils("in_activity_main", "init_utils_audio_session_id " + Utils.utils_audio_session_id);
            Utils.LogUtils("in_activity_main", "init_onResume: is_service_active    " + Utils.is_service_active);
            Utils.LogUtils("in_activity_main", "init_onResume: is_eq_enabled    " + is_eq_enabled);
            Utils.LogUtils("in_activity_main", "init_onResume:equalizer " + ForegroundService.equalizer);
            Utils.LogUtils("in_activity_main", "init_onResume:is_service_active " + Utils.is_service_active);
            // With Utils.is_service_active set, whatever equalizer ForegroundService holds is
            // kept; enable_equalizer or release_equaliser only adjusts it and the controls.
            if (Utils.is_service_active) {
                if (is_eq_enabled)
                    enable_equalizer();
                else
                    release_equaliser();

                handle_effects();
            } else {
                // An equalizer left over from an earlier run is disabled and released before a new
                // one takes its place.
                if (ForegroundService.equalizer != null) {
                    ForegroundService.equalizer.setEnabled(false);
                    ForegroundService.equalizer.release();
                    ForegroundService.equalizer = null;
                }
                if (is_eq_enabled) {
                    if (isPlaying_before) {
                        Utils.LogUtils("in_activity_main", "init_musicPlaying_true");
                        // While music plays, transient audio focus is requested, and 100 ms later
                        // it is abandoned before the Equalizer is built. The equalizer switch
                        // listener in handle_effects uses the same sequence.
                        am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    am.abandonAudioFocus(null);
                                    // Integer.MAX_VALUE is the effect priority passed to the audio
                                    // framework; the session id comes from Utils.
                                    ForegroundService.equalizer = new Equalizer(Integer.MAX_VALUE, Utils.utils_audio_session_id);
                                    enable_equalizer();
                                    handle_effects();
                                } catch (final Exception e) {
                                    // Failures inside the delayed task are handled here because
                                    // the surrounding try has already returned by the time the
                                    // task runs.
                                    MainActivity.this.release_equaliser();
                                    MainActivity.this.disable_all_effects();
                                    Utils.LogUtils("in_activity_main", "Exception_line_627 " + e);
                                }
                            }
                        }, 100L);


                    } else {
                        ForegroundService.equalizer = new Equalizer(Integer.MAX_VALUE, Utils.utils_audio_session_id);

                        enable_equalizer();
                        handle_effects();
                    }
                } else {
                    // With the equalizer switch off, an Equalizer is still created but not
                    // enabled. handle_effects needs a non-null equalizer to fill the band labels
                    // and preset names, and without one it takes its disable path.
                    ForegroundService.equalizer = new Equalizer(Integer.MAX_VALUE, Utils.utils_audio_session_id);

                    handle_effects();
                }
            }
        } catch (final Exception e) {
            // Any failure in this method, such as an Equalizer that cannot be created, leads to a
            // toast asking the user to disable other equalizers, and leaves everything switched
            // off.
            Utils.LogUtils("in_activity_main", "Exception_line_651 " + e);
            Toast.makeText(this, "Disable other Equalizers before using this app", Toast.LENGTH_LONG).show();

            release_equaliser();
            disable_all_effects();
        }


    }


    /**
     * method to initialise values from shared preference
     */
    public void initialize_values_from_pref() {

        // Loads the four switch flags, the spinner position, the three knob angles and the three
        // strengths, using the Utils defaults when a key is absent. With the equalizer on, each
        // effect goes through its check_for_* method, which creates or releases it. With the
        // equalizer off, only the arcs and knobs are positioned and everything is released.
        try {
            is_eq_enabled = shared_pref_value.getBoolean(KEY_EQSWITCH_VALUE, true);
            is_bb_enabled = shared_pref_value.getBoolean(KEY_BASS_BOOST_VALUE, true);
            is_virtualizer_enabled = shared_pref_value.getBoolean(KEY_VIRTUALIZER_VALUE, true);
            is_loudness_enabled = shared_pref_value.getBoolean(KEY_LOUDNESS_ENHANCER_VALUE, true);
            selected_spinner_item = shared_pref_value.getInt(KEY_SPINNER_POS, Utils.default_spinner_pos);
            angle_bassboost = shared_pref_value.getFloat(KEY_ANGLE_BASSBOOST, 0);
            angle_loudness = shared_pref_value.getFloat(KEY_ANGLE_LOUDNESS, 0);
            angle_virtualizer = shared_pref_value.getFloat(KEY_ANGLE_VIRTUALIZER, 0);

            int bb_strength = shared_pref_value.getInt(KEY_BASS_BOOST_SEEKBAR_VALUE, Utils.default_value_bass);
            int virtualiser_strength = shared_pref_value.getInt(KEY_VIRTUALIZER_SEEKBAR_VALUE, Utils.default_value_virtualiser);
            // Loudness is stored as a float, so it is read with getFloat and truncated to int.
            int loudness_level = (int) (shared_pref_value.getFloat(KEY_LOUDNESS_ENHANCER_SEEKBAR_VALUE, Utils.default_value_loudness));
            Utils.LogUtils("in_activity_main", "init_Utils.default_value_bass   Utils.default_value_loudness     Utils.default_value_virtualiser  " + Utils.default_value_bass + "   " + Utils.default_value_loudness + "   " + Utils.default_value_virtualiser);
            Utils.LogUtils("in_activity_main", "init_strength   rotation  " + bb_strength + "   " + angle_bassboost);
            Utils.LogUtils("in_activity_main", "init_virtualiser_strength   rotation  " + virtualiser_strength + "   " + angle_virtualizer);
            Utils.LogUtils("in_activity_main", "init_level   rotation  " + loudness_level + "   " + angle_loudness);
            Utils.LogUtils("in_activity_main", "init_is_eq_enabled  " + is_eq_enabled);

            if (is_eq_enabled) {
                // These setChecked calls run before handle_effects attaches the switch listeners
                // in init_view, so they only set the switch positions.
                enableBass.setChecked(is_bb_enabled);
                enable_loudness.setChecked(is_loudness_enabled);
                enableVirtualiser.setChecked(is_virtualizer_enabled);
                check_for_bassboost(bb_strength);
                check_for_loudness(loudness_level);
                check_for_virtualiser(virtualiser_strength);
            } else {
                // Positions map strengths back to the 0 to 20 scale, for example bass 600 / 50 =
                // 12 and loudness 1000 / 200 = 5.
                bassSlider.setProgress(bb_strength / 50);
                bassboost_controller.setProgress(bb_strength / 50);

                loudness_slider.setProgress(loudness_level / 200);
                loudness_controller.setProgress(loudness_level / 200);
                virtualSlider.setProgress(virtualiser_strength / 50);
                virtualizer_controller.setProgress(virtualiser_strength / 50);
                release_equaliser();
                disable_all_effects();
            }

        } catch (Exception e) {
            Utils.LogUtils("in_activity_main", "Exception_line_718 " + e);
        }
        Utils.LogUtils("in_main_activity", "init_angle_bassbosst_inside " + angle_bassboost + angle_loudness + angle_virtualizer);
    }

    /**
     * Applies a restored bass strength. With bass enabled, the existing BassBoost, or a new one
     * from enable_bassboost, is enabled and given the strength, and the arc and knob move to
     * strength / 50. With bass disabled, the effect is released and only the controls are
     * positioned.
     */
    public void check_for_bassboost(final int bb_strength) {

        try {
            // Any failure, such as an effect that cannot be created, turns the effect off.
            if (is_bb_enabled) {
                if (ForegroundService.bass_boost != null) {
                    ForegroundService.bass_boost.setEnabled(true);
                    ForegroundService.bass_boost.setStrength((short) bb_strength);
                    bassSlider.setProgress(bb_strength / 50);
                    bassboost_controller.setProgress(bb_strength / 50);

                } else {
                    enable_bassboost();
                    // enable_bassboost has just assigned the static field, so it is non-null here
                    // unless the constructor threw, and in that case control is already in the
                    // catch.
                    ForegroundService.bass_boost.setEnabled(true);
                    ForegroundService.bass_boost.setStrength((short) bb_strength);
                    bassSlider.setProgress(bb_strength / 50);
                    bassboost_controller.setProgress(bb_strength / 50);

                }
            } else {
                release_bassboost();
                bassSlider.setProgress(bb_strength / 50);
                bassboost_controller.setProgress(bb_strength / 50);

            }
        } catch (Exception e) {
            set_values_bassbooster(false);

        }
    }

    /**
     * Same pattern as check_for_bassboost, for loudness. The stored level is used as the target
     * gain unchanged, and the controls move to level / 200 (1400 / 200 = 7). Any exception falls
     * back to set_values_loudness(false), which also stores the loudness switch as off.
     */
    public void check_for_loudness(final int loudness_level) {

        try {
            if (is_loudness_enabled) {
                if (ForegroundService.loudness != null) {
                    ForegroundService.loudness.setEnabled(true);
                    ForegroundService.loudness.setTargetGain(loudness_level);
                    loudness_slider.setProgress(loudness_level / 200);
                    loudness_controller.setProgress(loudness_level / 200);

                } else {
                    enable_loudness();
                    ForegroundService.loudness.setEnabled(true);
                    ForegroundService.loudness.setTargetGain(loudness_level);
                    loudness_slider.setProgress(loudness_level / 200);
                    loudness_controller.setProgress(loudness_level / 200);

                }
            } else {
                release_loudness();
                loudness_slider.setProgress(loudness_level / 200);
                loudness_controller.setProgress(loudness_level / 200);

            }
        } catch (Exception e) {
            set_values_loudness(false);

        }
    }

    /**
     * Same pattern as check_for_bassboost, for the virtualizer, with the controls at strength /
     * 50. On failure, set_values_virtualizer(false) also stores the virtualizer switch as off.
     */
    public void check_for_virtualiser(final int virtualiser_strength) {

        try {
            if (is_virtualizer_enabled) {
                if (ForegroundService.virtualizer != null) {
                    ForegroundService.virtualizer.setEnabled(true);
                    ForegroundService.virtualizer.setStrength((short) virtualiser_strength);
                    virtualSlider.setProgress(virtualiser_strength / 50);
                    virtualizer_controller.setProgress(virtualiser_strength / 50);

                } else {
                    enable_virtualiser();
                    ForegroundService.virtualizer.setEnabled(true);
                    ForegroundService.virtualizer.setStrength((short) virtualiser_strength);
                    virtualSlider.setProgress(virtualiser_strength / 50);
                    virtualizer_controller.setProgress(virtualiser_strength / 50);

                }
            } else {
                release_virtualiser();
                virtualSlider.setProgress(virtualiser_strength / 50);
                virtualizer_controller.setProgress(virtualiser_strength / 50);

            }
        } catch (Exception e) {
            set_values_virtualizer(false);

        }
    }

    /**
     * method to enable the equaliser
     */
    public void enable_equalizer() {
        // Enables the static Equalizer when present and restores the active look: checked main
        // switch, enabled spinner, and band sliders with the accent tint and active thumb. A null
        // equalizer still gets the enabled controls.
        try {
            if (ForegroundService.equalizer != null) {
                ForegroundService.equalizer.setEnabled(true);
            }
            enable_spinner_view();
            // setChecked fires the main switch listener only when the state changes. Once
            // handle_effects has attached that listener, a change here would run its enable path.
            enableequaliser.setChecked(true);
            preset_spinner.setEnabled(true);
            for (int band = 0; band < 5; band++) {
                eq_seekbar[band].setEnabled(true);
                eq_seekbar[band].setProgressTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorAccent)));
                eq_seekbar[band].setThumb(getResources().getDrawable(R.mipmap.thumb_activated));
            }
        } catch (Exception e) {
            Utils.LogUtils("in_activity_main", "Exception_line_829 " + e);

        }
    }

    /**
     * method to release the equalizer
     */
    public void release_equaliser() {

        // Disables, releases and nulls the static Equalizer, then greys out the main switch,
        // spinner, preset title and band sliders. After handle_effects has attached the main
        // switch listener, unchecking a checked switch here also runs that listener, which stores
        // the equalizer as off and calls disable_all_effects. The nested call finds the switch
        // already unchecked, so it goes no deeper.
        try {
            if (ForegroundService.equalizer != null) {
                ForegroundService.equalizer.setEnabled(false);
                ForegroundService.equalizer.release();
                ForegroundService.equalizer = null;
            }
            enableequaliser.setChecked(false);
            preset_spinner.setEnabled(false);
            disable_spinner_view();
            iv_dropdown.setColorFilter(getResources().getColor(R.color.tv_equlizer_color));
            tv_current_preset_ttile.setTextColor(getResources().getColor(R.color.tv_equlizer_color));
            for (int band = 0; band < 5; band++) {
                eq_seekbar[band].setEnabled(false);
                eq_seekbar[band].setThumb(getResources().getDrawable(R.mipmap.thumb_deactivated));
                eq_seekbar[band].setProgressTintList(ColorStateList.valueOf(getResources().getColor(R.color.eq_seekbar_color_unchecked)));
            }
        } catch (Exception e) {
            Utils.LogUtils("in_activity_main", "Exception_line_861" + e);
        }
    }

    /**
     * Active look of the preset header: the dropdown icon loses its tint and the title turns
     * white. disable_spinner_view below is the inactive counterpart.
     */
    public void enable_spinner_view() {
        iv_dropdown.clearColorFilter();
        tv_current_preset_ttile.setTextColor(getResources().getColor(R.color.white));

    }

    public void disable_spinner_view() {

        iv_dropdown.setColorFilter(getResources().getColor(R.color.tv_equlizer_color));
        tv_current_preset_ttile.setTextColor(getResources().getColor(R.color.tv_equlizer_color));
    }

    /**
     * method to enable bassboost
     */
    public void enable_bassboost() {

        // Only constructs the effect, at priority Integer.MAX_VALUE on the Utils session id;
        // callers then enable it and set the strength. There is no try here, so a constructor
        // failure reaches the caller.
        ForegroundService.bass_boost = new BassBoost(Integer.MAX_VALUE, Utils.utils_audio_session_id);
    }

    /**
     * method to release bassboost
     */
    public void release_bassboost() {
        // Releases and nulls the static BassBoost, disables the arc and knob, and shows the off
        // knob image. The saved bass angle is read again so the icon keeps its last rotation. The
        // stored bass switch flag is left untouched, so enable_all_effects can bring the effect
        // back later.
        if (ForegroundService.bass_boost != null) {
            ForegroundService.bass_boost.setEnabled(false);
            ForegroundService.bass_boost.release();
            ForegroundService.bass_boost = null;
        }
        bassSlider.setEnabled(false);
        bassboost_controller.setEnabled(false);
        bassboost_knob_icon.setImageResource(R.mipmap.knob_off);
        angle_bassboost = shared_pref_value.getFloat(KEY_ANGLE_BASSBOOST, 0);
        Utils.LogUtils("in_main_Acivity", "rotation_icon " + angle_bassboost);
        bassboost_knob_icon.setRotation(angle_bassboost);
    }

    /**
     * method to enable loudness
     */
    public void enable_loudness() {

        // LoudnessEnhancer takes only the session id and has no priority argument.
        ForegroundService.loudness = new LoudnessEnhancer(Utils.utils_audio_session_id);
    }

    /**
     * method to release loudness
     */
    public void release_loudness() {
        // Same as release_bassboost, for loudness, except that the icon takes the in-memory
        // angle_loudness instead of reading the preference again.
        if (ForegroundService.loudness != null) {
            ForegroundService.loudness.setEnabled(false);
            ForegroundService.loudness.release();
            ForegroundService.loudness = null;
        }
        loudness_slider.setEnabled(false);
        loudness_controller.setEnabled(false);
        loudness_knob_icon.setImageResource(R.mipmap.knob_off);
        loudness_knob_icon.setRotation(angle_loudness);
    }

    /**
     * method to enable virtualizer
     */
    public void enable_virtualiser() {

        // Constructed like BassBoost, at priority Integer.MAX_VALUE; callers enable it and set the
        // strength.
        ForegroundService.virtualizer = new Virtualizer(Integer.MAX_VALUE, Utils.utils_audio_session_id);
    }

    /**
     * method to release virtualizer
     */
    public void release_virtualiser() {

        // Same as release_loudness, for the virtualizer, using angle_virtualizer.
        if (ForegroundService.virtualizer != null) {
            ForegroundService.virtualizer.setEnabled(false);
            ForegroundService.virtualizer.release();
            ForegroundService.virtualizer = null;
        }
        virtualSlider.setEnabled(false);
        virtualizer_controller.setEnabled(false);
        virtualizer_knob_icon.setImageResource(R.mipmap.knob_off);
        virtualizer_knob_icon.setRotation(angle_virtualizer);
    }


    /**
     * method to set up the equaliser bands, presets and effect switches
     */
    public void handle_effects() {

        Utils.LogUtils("in_activity_main", "init_equaliser " + ForegroundService.equalizer);
        // With a live Equalizer, this labels the five bands, applies the saved band levels, fills
        // the spinner with the equalizer's presets plus "Custom", and attaches the spinner and
        // switch listeners. Without one, it releases the equalizer and disables every effect.
        try {
            if (ForegroundService.equalizer != null) {
                num_sliders = 5;
                // Only the first five bands get a slider, whatever number of bands the equalizer
                // reports. getCenterFreq returns milliHertz, which set_eq_freq formats.
                for (int band = 0; band < num_sliders && band < 5; band++) {
                    eq_seekbar[band].setOnSeekBarChangeListener(this);
                    equaliser_tv[band].setText(set_eq_freq(ForegroundService.equalizer.getCenterFreq((short) band)));
                }
                can_enable = true;

                // Pushes the band levels saved in preferences into the equalizer.
                update_view();
                for (short presets = 0; presets < ForegroundService.equalizer.getNumberOfPresets(); presets++) {
                    preset_list.add(ForegroundService.equalizer.getPresetName(presets));
                }

                // Appended after the equalizer presets, so its index equals getNumberOfPresets(),
                // and other code finds it as preset_list.size() - 1. With 10 presets, for example,
                // Custom sits at index 10.
                preset_list.add("Custom");

                // The stored position must fall inside preset_list. An index past the end throws
                // here, and the outer catch only logs it, so the listeners below are not attached.
                selected_spinner_item = shared_pref_value.getInt(KEY_SPINNER_POS, Utils.default_spinner_pos);
                tv_current_preset_ttile.setText(preset_list.get(selected_spinner_item));
                custom_preset_adapter = new Custom_Presets_Adapter(this, R.layout.spinner_item_layout, preset_list);
                custom_preset_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                preset_spinner.setAdapter(custom_preset_adapter);

                preset_spinner.setSelection(selected_spinner_item);

                // Choosing "Custom" keeps the current band levels and only reloads the sliders
                // from the equalizer; any other position loads that built-in preset into the
                // equalizer first. In both cases the position is saved. An equalizer failure
                // switches the equalizer and all effects off.
                preset_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(final AdapterView<?> adapterView, final View view, final int position, final long l) {

                        Utils.LogUtils("in_main_activity", "spinner_position " + position);
                        Utils.LogUtils("in_main_activity", "preset_list_size " + preset_list.size());
                        tv_current_preset_ttile.setText(preset_list.get(position));
                        selected_spinner_item = position;
                        if (position == preset_list.size() - 1) {
                            // update_equaliser_slider sets each band's progress, which runs
                            // onProgressChanged and writes the levels back to the equalizer and
                            // the preferences.
                            MainActivity.this.update_equaliser_slider();
                        } else {
                            try {
                                if (ForegroundService.equalizer != null) {
                                    ForegroundService.equalizer.usePreset((short) position);

                                    MainActivity.this.update_equaliser_slider();
                                }
                            } catch (final Exception e) {
                                MainActivity.this.release_equaliser();
                                MainActivity.this.disable_all_effects();
                                Utils.LogUtils("in_main_activity", "exception_spinner " + e);
                            }

                        }
                        editor_pref.putInt(KEY_SPINNER_POS, selected_spinner_item);
                        editor_pref.commit();
                    }

                    @Override
                    public void onNothingSelected(final AdapterView<?> adapterView) {

                    }
                });

                // Saves the new flag first. Turning on builds a fresh Equalizer, using the same
                // transient audio focus and 100 ms delay as init_view while music plays, then
                // reapplies the saved band levels and re-enables every effect. Turning off
                // releases the equalizer and disables every effect.
                enableequaliser.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(final CompoundButton compoundButton, final boolean isChecked) {

                        editor_pref.putBoolean(KEY_EQSWITCH_VALUE, isChecked);
                        editor_pref.commit();
                        if (isChecked) {

                            if (am.isMusicActive()) {
                                am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            am.abandonAudioFocus(null);
                                            Utils.LogUtils("NOTIFICATION", "music_playing_utils_audio_session_id " + Utils.utils_audio_session_id);
                                            ForegroundService.equalizer = new Equalizer(Integer.MAX_VALUE, Utils.utils_audio_session_id);
                                            enable_equalizer();
                                            applyChanges();
                                            enable_all_effects();
                                        } catch (final Exception e) {

                                            release_equaliser();
                                            disable_all_effects();
                                            Utils.LogUtils("in_activity_main", "Exception_line_1072 " + e);
                                        }
                                    }
                                }, 100L);
                            } else {
                                ForegroundService.equalizer = new Equalizer(Integer.MAX_VALUE, Utils.utils_audio_session_id);
                                enable_equalizer();
                                applyChanges();
                                enable_all_effects();
                            }


                        } else {
                            release_equaliser();
                            disable_all_effects();
                        }
                    }
                });

                // Exceptions from set_values_bassbooster are swallowed here; that method already
                // handles its own failures by turning bass off.
                enableBass.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {


                    @Override
                    public void onCheckedChanged(final CompoundButton compoundButton, final boolean isChecked) {

                        try {

                            MainActivity.this.set_values_bassbooster(isChecked);
                        } catch (Exception ignored) {

                        }

                    }
                });

                // There is no try here, unlike the bass and loudness switches;
                // set_values_virtualizer catches its own exceptions.
                enableVirtualiser.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {


                    @Override
                    public void onCheckedChanged(final CompoundButton compoundButton, final boolean isChecked) {

                        MainActivity.this.set_values_virtualizer(isChecked);

                    }
                });
                enable_loudness.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(final CompoundButton compoundButton, final boolean isChecked) {
                        try {

                            MainActivity.this.set_values_loudness(isChecked);
                        } catch (Exception ignored) {

                        }

                    }
                });
            } else {
                // Reached when no Equalizer exists, for example when init_view found the service
                // flag set while ForegroundService.equalizer was null.
                release_equaliser();
                disable_all_effects();
            }
        } catch (final Exception e) {
            Utils.LogUtils("in_activity_main", "Exception_line_1121 " + e);
        }


    }

    /**
     * Formats a centre frequency given in milliHertz. Below 1000 (under 1 Hz) the label is empty.
     * Below 1,000,000 it is divided by 1000 for Hz, so 230000 gives "230Hz". Larger values are
     * divided by 1,000,000 for kHz with integer truncation, so 3600000 gives "3kHz".
     */
    public String set_eq_freq(final int cf) {
        if (cf < 1000) {
            return "";
        } else if (cf < 1000000) {
            return (cf / 1000) + "Hz";
        } else {
            return (cf / 1000000) + "kHz";
        }
    }

    /**
     * Only reapplies the saved band levels through applyChanges.
     */
    public void update_view() {


        applyChanges();
    }


    /**
     * Copies each band level from the equalizer onto its slider, whose change listener writes the
     * same level back. set_value_in_pref runs on every pass of the loop, so after the fifth pass
     * all five band keys hold the slider values. With no equalizer, the sliders keep their values
     * and are only saved.
     */
    public void update_equaliser_slider() {

        for (int i = 0; i < 5; i++) {
            if (ForegroundService.equalizer != null) {
                final short band_level = ForegroundService.equalizer.getBandLevel((short) i);
                Utils.LogUtils("in_activity_main", "level_update_equaliser  " + i + "  " + ForegroundService.equalizer.getBandLevel((short) i));

                // getBandLevel returns millibels, and the value is used directly as the slider
                // progress.
                eq_seekbar[i].setProgress(band_level);

            }
            set_value_in_pref();
        }
    }


    /**
     * Switches the preset selection to "Custom" when the user starts moving a band slider.
     *
     * @param seekBar The SeekBar in which the touch gesture began
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Touching any band slider switches the preset selection to the last entry, "Custom", and
        // stores that position. A later restore therefore reaches the Custom branch of the spinner
        // listener, which reads the levels instead of loading a built-in preset over them.
        selected_spinner_item = preset_list.size() - 1;
        preset_spinner.setSelection(selected_spinner_item);
        editor_pref.putInt(KEY_SPINNER_POS, selected_spinner_item);
        editor_pref.commit();

    }

    /**
     * Applies the moved band slider's level to the equalizer.
     *
     * @param seekBar  The SeekBar whose progress has changed
     * @param progress The current progress level.
     * @param fromUser True if the progress change was initiated by the user.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, final int progress, boolean fromUser) {

        // Runs for programmatic setProgress calls as well as drags, because fromUser is not
        // checked. The slider is found by identity among the first num_sliders entries, and its
        // progress becomes that band's level. Nothing happens while the equalizer is null.
        if (ForegroundService.equalizer != null) {
            for (int i = 0; i < num_sliders; i++) {
                if (eq_seekbar[i] == seekBar) {

                    try {
                        int band_level = eq_seekbar[i].getProgress();
                        ForegroundService.equalizer.setBandLevel((short) i, (short) band_level);
                        Utils.LogUtils("in_activity_main", "in_equaliserprogress_band_level  " + i + "    " + band_level);

                    } catch (final Exception e) {
                        e.printStackTrace();
                    }
                    // Saves all five slider values, not just the one that changed.
                    set_value_in_pref();
                }
            }
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * method to show dialog box for presets to be saved
     */
    public void show_preset_dialog() {


        // Rebuilds the save dialog's content each time it opens and binds its listeners again,
        // because setContentView inflates fresh views. The title field starts with a generated
        // name that is fully selected so typing replaces it, and the keyboard is forced open.
        dialog_view_presets_save.setCancelable(true);
        dialog_view_presets_save.setContentView(R.layout.dialog_save_presets);
        nameview = dialog_view_presets_save.findViewById(R.id.nameview);
        namedialog = dialog_view_presets_save.findViewById(R.id.namedialog);
        iv_reset_et = dialog_view_presets_save.findViewById(R.id.iv_reset_et);
        cancelnamedialog = dialog_view_presets_save.findViewById(R.id.cancelnamedialog);
        et_preset_title = dialog_view_presets_save.findViewById(R.id.et_preset_title);
        tv_save = dialog_view_presets_save.findViewById(R.id.tv_save);
        ll_save_preset = dialog_view_presets_save.findViewById(R.id.ll_save_preset);
        // The pattern yields 14 digits: year, month, day, hour on the 12-hour clock, minutes and
        // seconds.
        String timeLog = new SimpleDateFormat("yyyyMMddhhmmss").format(new Date());
        et_preset_title.setText(getResources().getString(R.string.preset_save_prefix)+timeLog);

        et_preset_title.setCursorVisible(true);
        et_preset_title.requestFocus();
        et_preset_title.setSelection(0, et_preset_title.getText().toString().length());
        // Read again so the preset index that save_values_in_db stores matches the saved spinner
        // position.
        selected_spinner_item = shared_pref_value.getInt(KEY_SPINNER_POS, Utils.default_spinner_pos);

        cancelnamedialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                hideKeyboardFrom(MainActivity.this, et_preset_title);
                dialog_view_presets_save.dismiss();
            }
        });
        // Clearing the field disables the save row at once, the same state the text watcher sets
        // for empty text.
        iv_reset_et.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                et_preset_title.setText("");
                ll_save_preset.setEnabled(false);
                tv_save.setTextColor(getResources().getColor(R.color.color_off_thumb));
            }
        });
        et_preset_title.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                // Empty text disables the save row and dims its label; any text enables it again
                // with the accent colour. Spaces are still allowed here and are rejected only on
                // save.
                if (s.length() == 0) {
                    ll_save_preset.setEnabled(false);
                    tv_save.setTextColor(getResources().getColor(R.color.color_off_thumb));
                } else {
                    ll_save_preset.setEnabled(true);
                    tv_save.setTextColor(getResources().getColor(R.color.colorAccent));
                }
            }

            @Override
            public void afterTextChanged(final Editable s) {

            }
        });
        et_preset_title.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
                // The Done action saves a non-empty title and hides the keyboard, returning true
                // to consume the event. With empty text the save row is disabled, and returning
                // false leaves the editor's default handling in place.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_FLAG_NO_ENTER_ACTION) {
                    if (!et_preset_title.getText().toString().equals("")) {
                        save_values_in_db();
                        et_preset_title.clearFocus();
                        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        return true;
                    } else {
                        ll_save_preset.setEnabled(false);
                        tv_save.setTextColor(getResources().getColor(R.color.color_off_thumb));
                    }
                }
                return false;
            }
        });
        ll_save_preset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Validation, the insert and dismissal all happen in save_values_in_db.
                save_values_in_db();
            }
        });
        // A fully transparent window background lets the layout's own background show, and the
        // width is set to match the parent after show().
        dialog_view_presets_save.getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(0, 255, 255, 255)));
        dialog_view_presets_save.show();
        dialog_view_presets_save.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        InputMethodManager im = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED opens the keyboard for the focused, selected title without waiting for a
        // tap.
        im.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);


    }

    /**
     * method to save values in database
     */
    public void save_values_in_db() {
        // Checks the title before inserting. An empty title gives "Set File Name", a space
        // anywhere gives the blank-space error, and an existing title gives the duplicate error;
        // each is shown on the field and the dialog stays open. A valid title is stored as one row
        // holding the equalizer's five band levels, the spinner index, and the three effect flags
        // and strengths from preferences.
        hideKeyboardFrom(MainActivity.this, et_preset_title);
        String title = et_preset_title.getText().toString();
        if (title.length() > 0) {
            if (title.contains(" ")) {
                et_preset_title.setError("File name should not contain blank space");
            } else {
                // check_title_exists returns null when no row has this title.
                if (db.check_title_exists(et_preset_title.getText().toString()) == null) {
                    if (ForegroundService.equalizer != null) {
                        // Band levels are read from the live equalizer, not from the sliders or
                        // the preferences.
                        short band0 = ForegroundService.equalizer.getBandLevel((short) 0);
                        short band1 = ForegroundService.equalizer.getBandLevel((short) 1);
                        short band2 = ForegroundService.equalizer.getBandLevel((short) 2);
                        short band3 = ForegroundService.equalizer.getBandLevel((short) 3);
                        short band4 = ForegroundService.equalizer.getBandLevel((short) 4);

                        String frequency_1 = String.valueOf(band0);
                        String frequency_2 = String.valueOf(band1);
                        String frequency_3 = String.valueOf(band2);
                        String frequency_4 = String.valueOf(band3);
                        String frequency_5 = String.valueOf(band4);

                        // The spinner index is stored as text, for example "10" for Custom when
                        // there are ten presets, and setPresetonResult parses it back for
                        // setSelection.
                        String preset_name = String.valueOf(selected_spinner_item);
                        is_bb_enabled = shared_pref_value.getBoolean(KEY_BASS_BOOST_VALUE, true);
                        is_virtualizer_enabled = shared_pref_value.getBoolean(KEY_VIRTUALIZER_VALUE, true);
                        is_loudness_enabled = shared_pref_value.getBoolean(KEY_LOUDNESS_ENHANCER_VALUE, true);


                        // Strengths come from preferences, which the knobs keep current. Loudness
                        // is a float key and is truncated to int.
                        short bass_boost_strength = (short) shared_pref_value.getInt(KEY_BASS_BOOST_SEEKBAR_VALUE, Utils.default_value_bass);
                        short virtualizer_strength = (short) shared_pref_value.getInt(KEY_VIRTUALIZER_SEEKBAR_VALUE, Utils.default_value_virtualiser);
                        int loudness_level = (int) shared_pref_value.getFloat(KEY_LOUDNESS_ENHANCER_SEEKBAR_VALUE, Utils.default_value_loudness);

                        String bb_strength = String.valueOf(bass_boost_strength);
                        String virtualiser_strength = String.valueOf(virtualizer_strength);
                        String loudness_strength = String.valueOf(loudness_level);

                        // stored inverted: 0 means enabled
                        int is_bb_enabled_int = !is_bb_enabled ? 1 : 0;
                        int is_virtualiser_enabled_int = !is_virtualizer_enabled ? 1 : 0;
                        int is_loudness_enabled_int = !is_loudness_enabled ? 1 : 0;
                        long id = db.insert_data_values(et_preset_title.getText().toString(), frequency_1, frequency_2, frequency_3, frequency_4, frequency_5, preset_name, is_bb_enabled_int, bb_strength, is_virtualiser_enabled_int, virtualiser_strength, is_loudness_enabled_int, loudness_strength);
                        Utils.LogUtils("in_video_activity", "id_inserted  " + id);
                        Toast.makeText(this, "Preset saved successfully!", Toast.LENGTH_SHORT).show();
                    }
                    dialog_view_presets_save.dismiss();
                } else {
                    et_preset_title.setError("File name already exists ");
                }

            }
        } else {
            et_preset_title.setError("Set File Name ");
        }
    }

    /**
     * Saved presets as returned by the database. load_preset_dialog fills it, and
     * setPresetonResult refreshes it before indexing it with the picker's position.
     */
    public ArrayList<Preset_List_Model> presets_title_list_fromdb;

    public void load_preset_dialog() {

        try {
            // Errors while reading the database are only logged, and the picker starts regardless.
            presets_title_list_fromdb = new ArrayList<>();
            presets_title_list_fromdb.addAll(db.get_All_single_values());
        } catch (final Exception e) {
            Utils.LogUtils("in_main_activity", "exception_loading_preset_from_db  " + e);
        }

        // The picker's reply comes back through onActivityResult with REQUEST_CODE_LOAD_PRESET.
        startActivityForResult(new Intent(MainActivity.this, LoadPresetActivity.class), REQUEST_CODE_LOAD_PRESET);

    }

    /**
     * Applies a saved preset. Strengths go to preferences first, then the spinner position, the
     * five band sliders and the three effect switches are set. The order matters:
     * set_values_bassbooster, set_values_virtualizer and set_values_loudness read the strengths
     * back from preferences, so those must be committed before the calls. Nothing happens when no
     * presets are stored.
     */
    private void setPresetonResult(int position) {
        // Reloaded, as presets deleted in the picker shift the positions it returns.
        presets_title_list_fromdb = db.get_All_single_values();
        if (!presets_title_list_fromdb.isEmpty()) {

            Preset_List_Model model = presets_title_list_fromdb.get(position);

            String freq_1 = model.getFreq_1();
            String freq_2 = model.getFreq_2();
            String freq_3 = model.getFreq_3();
            String freq_4 = model.getFreq_4();
            String freq_5 = model.getFreq_5();
            String preset_name = model.getPreset_name();
            String bass_strength = model.getBass_strength();
            String virtualiser_strength = model.getVirtualiser_strength();
            String loudness_level = model.getLoudness_level();
            editor_pref.putInt(KEY_BASS_BOOST_SEEKBAR_VALUE, Integer.parseInt(bass_strength));
            editor_pref.putInt(KEY_VIRTUALIZER_SEEKBAR_VALUE, Integer.parseInt(virtualiser_strength));

            // Loudness is parsed as an int but stored with putFloat, matching the float type of
            // this key.
            editor_pref.putFloat(KEY_LOUDNESS_ENHANCER_SEEKBAR_VALUE, Integer.parseInt(loudness_level));
            editor_pref.commit();

            int is_bb_enabled_int = model.getIs_bb_enabled();
            int is_virtualiser_enabled_int = model.getIs_virtualizer_enabled();
            int is_loudness_enabled_int = model.getIs_loudness_enabled();
            // A stored 0 yields true and a 1 yields false.
            boolean is_bb_enabled = is_bb_enabled_int == 0;
            boolean is_virtualiser_enabled = is_virtualiser_enabled_int == 0;
            boolean is_loudness_enabled = is_loudness_enabled_int == 0;
            if (preset_spinner != null) {
                preset_spinner.setSelection(Integer.parseInt(preset_name));
            }

            // Each setProgress runs onProgressChanged, which applies the level to the equalizer
            // when one exists.
            eq_seekbar[0].setProgress(Integer.parseInt(freq_1));
            eq_seekbar[1].setProgress(Integer.parseInt(freq_2));
            eq_seekbar[2].setProgress(Integer.parseInt(freq_3));
            eq_seekbar[3].setProgress(Integer.parseInt(freq_4));
            eq_seekbar[4].setProgress(Integer.parseInt(freq_5));
            set_value_in_pref();

            // Each call stores the preset's flag for its effect. With the equalizer switch off,
            // the effect is still released and its controls are shown as off.
            set_values_bassbooster(is_bb_enabled);
            set_values_virtualizer(is_virtualiser_enabled);
            set_values_loudness(is_loudness_enabled);
            Utils.LogUtils("in_main_activity", "selected_position " + freq_1 + " : " + freq_2 + " : " + freq_3 + " : " + freq_4 + " : " + freq_5 + " : " + preset_name + ": " + is_bb_enabled + " : " + bass_strength + ": " + is_virtualiser_enabled + ": " + virtualiser_strength + " :" + is_loudness_enabled + ": " + loudness_level);

        }
    }


    /**
     * method to show dialog box to delete all the presets
     */
    public void show_delete_dialog() {
        // Counts the saved presets to choose the wording: more than one gets the plural text, and
        // zero or one gets the singular. On confirmation the table is cleared through
        // db.delete_table, whose -1 result marks failure, and the dialog closes either way.
        dialog_delete_view.setCancelable(true);
        dialog_delete_view.setContentView(R.layout.delete_preset_view);


        TextView tv_dialog_title = dialog_delete_view.findViewById(R.id.tv_title_preset);
        TextView tv_dialog_message = dialog_delete_view.findViewById(R.id.et_preset_title);
        LinearLayout cancel_delete_view = dialog_delete_view.findViewById(R.id.cancel_delete_dialog);
        LinearLayout ll_delete = dialog_delete_view.findViewById(R.id.ll_delete);
        ArrayList<Preset_List_Model> presets_title_list_fromdb = new ArrayList<>();
        presets_title_list_fromdb.addAll(db.get_All_single_values());
        if (presets_title_list_fromdb.size() > 1) {
            tv_dialog_title.setText("Delete all Presets");
            tv_dialog_message.setText("Are you sure you want to delete " + presets_title_list_fromdb.size() + " presets ");
        } else {
            tv_dialog_title.setText("Delete saved Preset");
            tv_dialog_message.setText("Are you sure you want to delete " + presets_title_list_fromdb.size() + " preset ");
        }
        cancel_delete_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                dialog_delete_view.dismiss();
            }
        });
        ll_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final long result = db.delete_table();
                Utils.LogUtils("in_adapter", "result " + result);
                if (result != -1) {
                    reset_data();
                }


                dialog_delete_view.dismiss();
            }
        });


        dialog_delete_view.getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(0, 255, 255, 255)));
        dialog_delete_view.show();
        dialog_delete_view.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    }


    public static void reset_data() {

    }

    /**
     * Spinner adapter that draws both the closed spinner and its dropdown rows with
     * spinner_item_layout. The row whose index equals the saved KEY_SPINNER_POS is white and the
     * others are grey.
     */
    public class Custom_Presets_Adapter extends ArrayAdapter<String> {

        public Custom_Presets_Adapter(final Context context, final int textViewResourceId, final ArrayList<String> presets) {
            super(context, textViewResourceId, presets);
        }

        @Override
        public View getDropDownView(final int position, final View convertView, final ViewGroup parent) {
            return this.getCustomView(position, convertView, parent);
        }

        @Override
        public View getView(final int pos, View convertView, ViewGroup parent) {
            return this.getCustomView(pos, convertView, parent);
        }

        /**
         * Inflates a new view on every call instead of reusing convertView. It also refreshes
         * selected_spinner_item from preferences as a side effect, so the highlight follows the
         * last committed selection.
         */
        public View getCustomView(final int position, View convertView, final ViewGroup parent) {
            final LayoutInflater inflater = getLayoutInflater();
            View spinner_item = inflater.inflate(R.layout.spinner_item_layout, parent, false);

            final TextView main_text = spinner_item.findViewById(R.id.tv_spinner_item);
            selected_spinner_item = shared_pref_value.getInt(KEY_SPINNER_POS, Utils.default_spinner_pos);
            main_text.setText(preset_list.get(position));
            if (selected_spinner_item == position) {
                main_text.setTextColor(getResources().getColor(R.color.white));

            } else {
                main_text.setTextColor(getResources().getColor(R.color.tv_equlizer_color));
            }


            return spinner_item;
        }
    }


    /**
     * Any save dialog still showing is dismissed each time the activity resumes.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (dialog_view_presets_save != null) {
            if (dialog_view_presets_save.isShowing()) {

                dialog_view_presets_save.dismiss();
            }

        }

    }


    /**
     * With the equalizer switch off, the service flag is cleared, ForegroundService is stopped
     * with its stop action, and the static equalizer is released. With the switch on, the service
     * and the static effects are left as they are after this activity goes away.
     */
    @Override
    public void onDestroy() {
        Utils.LogUtils("MainActivity","onDestroy: DESTROY");
        if (!shared_pref_value.getBoolean(KEY_EQSWITCH_VALUE, true)) {
            Utils.is_service_active = false;
            Intent startIntent = new Intent(MainActivity.this, ForegroundService.class);
            startIntent.setAction("com.fentero.blutthheadphne.action.stopforeground");
            stopService(startIntent);

            if (ForegroundService.equalizer != null) {
                ForegroundService.equalizer.setEnabled(false);
                ForegroundService.equalizer.release();
                ForegroundService.equalizer = null;
            }
        }
        super.onDestroy();

    }

    /**
     * The keyboard is hidden only once the save dialog has created et_preset_title.
     */
    @Override
    public void onPause() {
        Utils.LogUtils("MainActivity","onPause: PAUSED");
        super.onPause();
        if (et_preset_title != null)
            hideKeyboardFrom(MainActivity.this, et_preset_title);

    }


    /**
     * Writes the current progress of all five band sliders to the band keys in one commit, and
     * applyChanges later turns them back into equalizer levels. Exceptions are logged and leave
     * the earlier values in place.
     */
    public void set_value_in_pref() {

        try {
            int band0 = eq_seekbar[0].getProgress();
            int band1 = eq_seekbar[1].getProgress();
            int band2 = eq_seekbar[2].getProgress();
            int band3 = eq_seekbar[3].getProgress();
            int band4 = eq_seekbar[4].getProgress();
            Utils.LogUtils("in_activity_main", "in_equaliser_bandlevel_0   " + band0);
            Utils.LogUtils("in_activity_main", "in_equaliser_bandlevel_1   " + band1);
            Utils.LogUtils("in_activity_main", "in_equaliser_bandlevel_2   " + band2);
            Utils.LogUtils("in_activity_main", "in_equaliser_bandlevel_3   " + band3);
            Utils.LogUtils("in_activity_main", "in_equaliser_bandlevel_4   " + band4);
            editor_pref.putInt(KEY_SEEKBAR_VALUE_0, band0);
            editor_pref.putInt(KEY_SEEKBAR_VALUE_1, band1);
            editor_pref.putInt(KEY_SEEKBAR_VALUE_2, band2);
            editor_pref.putInt(KEY_SEEKBAR_VALUE_3, band3);
            editor_pref.putInt(KEY_SEEKBAR_VALUE_4, band4);

            editor_pref.commit();
        } catch (final Exception e) {
            Utils.LogUtils("in_activity_main", "pref_exception " + e);
        }
    }

    /**
     * Reads the five saved band levels, defaulting to 0, and applies them to the static equalizer.
     * Any exception, including a null equalizer, is ignored: bands already set stay set and the
     * rest are skipped.
     */
    public void applyChanges() {
        short b0 = (short) shared_pref_value.getInt(KEY_SEEKBAR_VALUE_0, 0);
        short b1 = (short) shared_pref_value.getInt(KEY_SEEKBAR_VALUE_1, 0);
        short b2 = (short) shared_pref_value.getInt(KEY_SEEKBAR_VALUE_2, 0);
        short b3 = (short) shared_pref_value.getInt(KEY_SEEKBAR_VALUE_3, 0);
        short b4 = (short) shared_pref_value.getInt(KEY_SEEKBAR_VALUE_4, 0);

        try {
            ForegroundService.equalizer.setBandLevel((short) 0, b0);
            ForegroundService.equalizer.setBandLevel((short) 1, b1);
            ForegroundService.equalizer.setBandLevel((short) 2, b2);
            ForegroundService.equalizer.setBandLevel((short) 3, b3);
            ForegroundService.equalizer.setBandLevel((short) 4, b4);

        } catch (final Exception ignored) {

        }

    }

    /**
     * Set to true by handle_effects and enable_all_effects, and to false by disable_all_effects.
     */
    boolean can_enable;

    /**
     * Greys out and disables everything except the main switch: the spinner, the band sliders, the
     * three effect switches and knobs, and the preset buttons. It then releases all three effects.
     * The stored per-effect flags are not changed, so enable_all_effects can bring each effect
     * back as it was.
     */
    public void disable_all_effects() {

        try {
            can_enable = false;

            preset_spinner.setEnabled(false);
            disable_spinner_view();
            for (int band = 0; band < 5; band++) {
                eq_seekbar[band].setEnabled(false);
                eq_seekbar[band].setThumb(getResources().getDrawable(R.mipmap.thumb_deactivated));
                eq_seekbar[band].setProgressTintList(ColorStateList.valueOf(getResources().getColor(R.color.eq_seekbar_color_unchecked)));
            }

            enableBass.setEnabled(false);

            enableVirtualiser.setEnabled(false);
            enable_loudness.setEnabled(false);

            bassboost_controller.setEnabled(false);
            bassboost_knob_icon.setImageResource(R.mipmap.knob_off);
            angle_bassboost = shared_pref_value.getFloat(KEY_ANGLE_BASSBOOST, 0);
            bassboost_knob_icon.setRotation(angle_bassboost);


            loudness_controller.setEnabled(false);
            loudness_knob_icon.setImageResource(R.mipmap.knob_off);
            loudness_knob_icon.setRotation(angle_loudness);

            virtualizer_controller.setEnabled(false);
            virtualizer_knob_icon.setImageResource(R.mipmap.knob_off);
            virtualizer_knob_icon.setRotation(angle_virtualizer);


            ll_load_preset.setEnabled(false);
            ll_cv_save_preset.setEnabled(false);
            ll_load_preset.setBackground(getResources().getDrawable(R.drawable.img_buttonbackground_disable));
            ll_cv_save_preset.setBackground(getResources().getDrawable(R.drawable.img_buttonbackground_disable));
            ll_spinback.setBackground(getResources().getDrawable(R.drawable.img_buttonbackground_disable));
            tv_load_preset.setTextColor(getResources().getColor(R.color.tv_equlizer_color));
            tv_save_preset.setTextColor(getResources().getColor(R.color.tv_equlizer_color));
            enableBass.setThumbDrawable(getResources().getDrawable(R.drawable.off_thumb));
            enableVirtualiser.setThumbDrawable(getResources().getDrawable(R.drawable.off_thumb));
            enable_loudness.setThumbDrawable(getResources().getDrawable(R.drawable.off_thumb));


            release_bassboost();
            release_loudness();
            release_virtualiser();
        } catch (final Exception e) {
            Utils.LogUtils("in_activity_main", "Exception_line_2029 " + e);
        }
    }

    /**
     * Reverses disable_all_effects. It reads the flags and the spinner position again and
     * re-enables the spinner, sliders, switches, knobs and preset buttons. set_values_bassbooster,
     * set_values_virtualizer and set_values_loudness then create or release each effect according
     * to its stored flag. Callers must create the Equalizer first, because this method does not.
     */
    public void enable_all_effects() {

        can_enable = true;
        is_eq_enabled = shared_pref_value.getBoolean(KEY_EQSWITCH_VALUE, true);

        is_bb_enabled = shared_pref_value.getBoolean(KEY_BASS_BOOST_VALUE, true);
        is_virtualizer_enabled = shared_pref_value.getBoolean(KEY_VIRTUALIZER_VALUE, true);
        is_loudness_enabled = shared_pref_value.getBoolean(KEY_LOUDNESS_ENHANCER_VALUE, true);
        selected_spinner_item = shared_pref_value.getInt(KEY_SPINNER_POS, Utils.default_spinner_pos);
        enable_spinner_view();
        preset_spinner.setEnabled(true);
        for (int band = 0; band < 5; band++) {
            eq_seekbar[band].setEnabled(true);
            eq_seekbar[band].setThumb(getResources().getDrawable(R.mipmap.thumb_activated));
            eq_seekbar[band].setProgressTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorAccent)));
        }
        enableBass.setEnabled(true);
        enableVirtualiser.setEnabled(true);
        enable_loudness.setEnabled(true);

        ll_load_preset.setEnabled(true);
        ll_cv_save_preset.setEnabled(true);
        ll_load_preset.setBackground(getResources().getDrawable(R.drawable.img_buttonbackground));
        ll_cv_save_preset.setBackground(getResources().getDrawable(R.drawable.img_buttonbackground));
        ll_spinback.setBackground(getResources().getDrawable(R.drawable.img_buttonbackground));

        bassboost_controller.setEnabled(true);
        bassboost_knob_icon.setImageResource(R.mipmap.bassbooster_knob);
        angle_bassboost = shared_pref_value.getFloat(KEY_ANGLE_BASSBOOST, 0);
        bassboost_knob_icon.setRotation(angle_bassboost);
        loudness_controller.setEnabled(true);
        loudness_knob_icon.setImageResource(R.mipmap.loudness_knob);
        loudness_knob_icon.setRotation(angle_loudness);

        virtualizer_controller.setEnabled(true);
        virtualizer_knob_icon.setImageResource(R.mipmap.virtualizer_knob);
        virtualizer_knob_icon.setRotation(angle_virtualizer);

        enableBass.setThumbDrawable(getResources().getDrawable(R.drawable.on_thumb));
        enableVirtualiser.setThumbDrawable(getResources().getDrawable(R.drawable.on_thumb));
        enable_loudness.setThumbDrawable(getResources().getDrawable(R.drawable.on_thumb));
        // Both callers run enable_equalizer first, so the switch is already checked and no switch
        // listener fires here.
        enableequaliser.setChecked(true);
        tv_load_preset.setTextColor(getResources().getColor(R.color.white));
        tv_save_preset.setTextColor(getResources().getColor(R.color.white));
        set_values_bassbooster(is_bb_enabled);
        set_values_virtualizer(is_virtualizer_enabled);
        set_values_loudness(is_loudness_enabled);
    }

    /**
     * The one place that applies the bass switch. It stores the flag and positions the arc and
     * knob from the stored strength (750 / 50 = 15). With both the equalizer and this flag on, it
     * creates or reuses the BassBoost, enables it and sets the strength; otherwise it shows the
     * off state and releases the effect.
     */
    public void set_values_bassbooster(final boolean enabled) {
        try {
            is_eq_enabled = shared_pref_value.getBoolean(KEY_EQSWITCH_VALUE, true);

            editor_pref.putBoolean(KEY_BASS_BOOST_VALUE, enabled);
            editor_pref.commit();
            short strength = (short) shared_pref_value.getInt(KEY_BASS_BOOST_SEEKBAR_VALUE, Utils.default_value_bass);
            Utils.LogUtils("in_bassbooster", "strength  " + strength);
            Utils.LogUtils("in_bassbooster", "is_bass_boost_enabled  " + enabled);
            bassSlider.setProgress(strength / 50);
            bassboost_controller.setProgress(strength / 50);
            if (is_eq_enabled) {
                if (enabled) {
                    // setChecked runs the bass switch listener only when the state changes. That
                    // listener calls this method again with the same flag, and the nested call
                    // finds the switch already checked and stops there.
                    enableBass.setChecked(true);
                    enableBass.setThumbDrawable(getResources().getDrawable(R.drawable.on_thumb));

                    bassSlider.setEnabled(true);
                    bassboost_controller.setEnabled(true);
                    bassboost_knob_icon.setImageResource(R.mipmap.bassbooster_knob);
                    angle_bassboost = shared_pref_value.getFloat(KEY_ANGLE_BASSBOOST, 0);
                    bassboost_knob_icon.setRotation(angle_bassboost);

                    if (ForegroundService.bass_boost != null) {
                        ForegroundService.bass_boost.setEnabled(true);
                        ForegroundService.bass_boost.setStrength(strength);
                    } else {
                        ForegroundService.bass_boost = new BassBoost(Integer.MAX_VALUE, Utils.utils_audio_session_id);
                        ForegroundService.bass_boost.setEnabled(true);
                        ForegroundService.bass_boost.setStrength(strength);
                    }
                } else {
                    enableBass.setChecked(false);
                    enableBass.setThumbDrawable(getResources().getDrawable(R.drawable.off_thumb));
                    bassSlider.setEnabled(false);
                    bassboost_controller.setEnabled(false);
                    bassboost_knob_icon.setImageResource(R.mipmap.knob_off);
                    angle_bassboost = shared_pref_value.getFloat(KEY_ANGLE_BASSBOOST, 0);
                    bassboost_knob_icon.setRotation(angle_bassboost);

                    if (ForegroundService.bass_boost != null) {
                        ForegroundService.bass_boost.setEnabled(false);
                        ForegroundService.bass_boost.release();
                        ForegroundService.bass_boost = null;
                    }
                }
            } else {
                enableBass.setChecked(false);
                enableBass.setThumbDrawable(getResources().getDrawable(R.drawable.off_thumb));
                bassSlider.setEnabled(false);
                bassboost_controller.setEnabled(false);
                bassboost_knob_icon.setImageResource(R.mipmap.knob_off);
                angle_bassboost = shared_pref_value.getFloat(KEY_ANGLE_BASSBOOST, 0);
                bassboost_knob_icon.setRotation(angle_bassboost);

                if (ForegroundService.bass_boost != null) {
                    ForegroundService.bass_boost.setEnabled(false);
                    ForegroundService.bass_boost.release();
                    ForegroundService.bass_boost = null;
                }

            }
        } catch (Exception e) {
            Utils.LogUtils("in_bassbooster", "bass_Exception  " + e);
            // A failed enable is retried once as disabled, which stores the flag as off. The
            // disabled call never recurses, so this cannot loop.
            if (enabled) {
                set_values_bassbooster(false);
            }

        }


    }

    /**
     * Same structure as set_values_bassbooster, for loudness. The stored float level is cast to
     * int, the controls go to level / 200, and the enabled path sets the level as the
     * LoudnessEnhancer target gain.
     */
    public void set_values_loudness(final boolean enabled) {
        try {
            is_eq_enabled = shared_pref_value.getBoolean(KEY_EQSWITCH_VALUE, true);

            editor_pref.putBoolean(KEY_LOUDNESS_ENHANCER_VALUE, enabled);
            editor_pref.commit();
            int loudness_level = (int) shared_pref_value.getFloat(KEY_LOUDNESS_ENHANCER_SEEKBAR_VALUE, Utils.default_value_loudness);

            loudness_slider.setProgress(loudness_level / 200);
            loudness_controller.setProgress(loudness_level / 200);
            if (is_eq_enabled) {
                if (enabled) {
                    enable_loudness.setChecked(true);
                    enable_loudness.setThumbDrawable(getResources().getDrawable(R.drawable.on_thumb));

                    loudness_slider.setEnabled(true);
                    loudness_controller.setEnabled(true);
                    loudness_knob_icon.setImageResource(R.mipmap.loudness_knob);
                    loudness_knob_icon.setRotation(angle_loudness);
                    if (ForegroundService.loudness != null) {
                        ForegroundService.loudness.setEnabled(true);
                        ForegroundService.loudness.setTargetGain(loudness_level);

                    } else {
                        ForegroundService.loudness = new LoudnessEnhancer(Utils.utils_audio_session_id);
                        ForegroundService.loudness.setEnabled(true);
                        ForegroundService.loudness.setTargetGain(loudness_level);

                    }
                } else {
                    enable_loudness.setChecked(false);
                    enable_loudness.setThumbDrawable(getResources().getDrawable(R.drawable.off_thumb));

                    loudness_slider.setEnabled(false);
                    loudness_controller.setEnabled(false);
                    loudness_knob_icon.setImageResource(R.mipmap.knob_off);
                    loudness_knob_icon.setRotation(angle_loudness);

                    if (ForegroundService.loudness != null) {
                        Utils.LogUtils("in_main_activity", "loudness_not_null ");
                        ForegroundService.loudness.setEnabled(false);
                        ForegroundService.loudness.release();
                        ForegroundService.loudness = null;
                    }
                }
            } else {

                enable_loudness.setChecked(false);
                enable_loudness.setThumbDrawable(getResources().getDrawable(R.drawable.off_thumb));

                loudness_slider.setEnabled(false);
                loudness_controller.setEnabled(false);
                loudness_knob_icon.setImageResource(R.mipmap.knob_off);
                loudness_knob_icon.setRotation(angle_loudness);

                if (ForegroundService.loudness != null) {
                    Utils.LogUtils("in_main_activity", "loudness_not_null_equaliser_null ");
                    ForegroundService.loudness.setEnabled(false);
                    ForegroundService.loudness.release();
                    ForegroundService.loudness = null;
                }

            }
        } catch (Exception e) {
            // As with bass, a failed enable is retried once as disabled, which cannot recurse
            // further.
            if (enabled) {
                set_values_loudness(false);
            }

        }

    }

    /**
     * Same structure as set_values_bassbooster, for the virtualizer, with the controls at strength
     * / 50 and the strength applied to the Virtualizer.
     */
    public void set_values_virtualizer(final boolean enabled) {
        try {
            is_eq_enabled = shared_pref_value.getBoolean(KEY_EQSWITCH_VALUE, true);

            editor_pref.putBoolean(KEY_VIRTUALIZER_VALUE, enabled);
            editor_pref.commit();
            short virtualiser_strength = (short) shared_pref_value.getInt(KEY_VIRTUALIZER_SEEKBAR_VALUE, Utils.default_value_virtualiser);
            virtualSlider.setProgress(virtualiser_strength / 50);
            virtualizer_controller.setProgress(virtualiser_strength / 50);

            if (is_eq_enabled) {
                if (enabled) {
                    enableVirtualiser.setChecked(true);
                    enableVirtualiser.setThumbDrawable(getResources().getDrawable(R.drawable.on_thumb));

                    virtualSlider.setEnabled(true);
                    virtualizer_controller.setEnabled(true);
                    virtualizer_knob_icon.setImageResource(R.mipmap.virtualizer_knob);
                    virtualizer_knob_icon.setRotation(angle_virtualizer);
                    if (ForegroundService.virtualizer != null) {
                        ForegroundService.virtualizer.setEnabled(true);
                        ForegroundService.virtualizer.setStrength(virtualiser_strength);
                    } else {
                        ForegroundService.virtualizer = new Virtualizer(Integer.MAX_VALUE, Utils.utils_audio_session_id);
                        ForegroundService.virtualizer.setEnabled(true);
                        ForegroundService.virtualizer.setStrength(virtualiser_strength);
                    }
                } else {
                    enableVirtualiser.setChecked(false);
                    enableVirtualiser.setThumbDrawable(getResources().getDrawable(R.drawable.off_thumb));

                    virtualSlider.setEnabled(false);
                    virtualizer_controller.setEnabled(false);
                    virtualizer_knob_icon.setImageResource(R.mipmap.knob_off);
                    virtualizer_knob_icon.setRotation(angle_virtualizer);
                    if (ForegroundService.virtualizer != null) {
                        ForegroundService.virtualizer.setEnabled(false);
                        ForegroundService.virtualizer.release();
                        ForegroundService.virtualizer = null;
                    }
                }
            } else {
                enableVirtualiser.setChecked(false);
                enableVirtualiser.setThumbDrawable(getResources().getDrawable(R.drawable.off_thumb));

                virtualSlider.setEnabled(false);
                virtualizer_controller.setEnabled(false);
                virtualizer_knob_icon.setImageResource(R.mipmap.knob_off);
                virtualizer_knob_icon.setRotation(angle_virtualizer);
                if (ForegroundService.virtualizer != null) {
                    ForegroundService.virtualizer.setEnabled(false);
                    ForegroundService.virtualizer.release();
                    ForegroundService.virtualizer = null;
                }
            }
        } catch (Exception e) {
            if (enabled) {
                set_values_virtualizer(false);
            }

        }

    }


    /**
     * Handles the popup menu rows created in onCreate. Each branch dismisses pwindow, which the
     * menu button sets before any row can be tapped.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llSetting: {
                // The llSetting row shares a text with the app name and its store link through the
                // system chooser.
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, "Try this awesome application " + getResources().getString(R.string.app_name) + " .click the link to download now http://play.google.com/store/apps/details?id=" + getPackageName());
                startActivity(Intent.createChooser(i, "Share using"));
                pwindow.dismiss();
                break;
            }
            case R.id.llRate: {
                pwindow.dismiss();
                rateusDialogMsg();
                break;
            }
            case R.id.llPrivacy:
                pwindow.dismiss();
                startActivity(new Intent(this, PrivacyPolicyActivity.class));
                break;
            case R.id.llDeleteAll:
                pwindow.dismiss();
                show_delete_dialog();
                break;
        }
    }


    /**
     * Full-screen rating dialog. "Later" only closes it, and "now" opens the app's store page by
     * package name through ACTION_VIEW before closing.
     */
    public void rateusDialogMsg() {
        final Dialog dialog = new Dialog(MainActivity.this);
        dialog.setContentView(R.layout.homescreen_rateus);
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_view_rate_us_dialog);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        dialog.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        TextView rate_later = dialog.findViewById(R.id.rate_later);
        TextView rate_now = dialog.findViewById(R.id.rate_now);


        rate_later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        rate_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                dialog.dismiss();
            }
        });

    }


    /**
     * Back does not call super here, so this method never finishes the activity itself;
     * show_rate_us_dialog either shows the rating prompt or opens ExitActivity.
     */
    @Override
    public void onBackPressed() {
        show_rate_us_dialog();


    }

    /**
     * Callback passed to Appraterclass; whenever it is invoked, the exit screen opens.
     */
    OnRateusClicked rateus_dialog_clicked = new OnRateusClicked() {
        @Override
        public void on_rate_clicked() {
            show_back_dialog();
        }


    };

    public void show_rate_us_dialog() {


        // Counters default to 1 and timestamps to 0 when absent, so a fresh install takes the
        // first-launch branch. For example, with "later" chosen at time T, a back press at T plus
        // 23 hours opens the exit screen. A press at T plus 25 hours shows the prompt if total
        // launches are at most 5 and the never and later counts are at most 2.
        prefs = getSharedPreferences("app_rater", MODE_PRIVATE);
        int launch_never = prefs.getInt("never_count", 1);
        int launch_later = prefs.getInt("rate_count", 1);
        int launch_rateus = prefs.getInt("total_launch_count", 1);
        long date_firstLaunch = prefs.getLong("first_launch_date_time", 0);
        long date_remind_later = prefs.getLong("launch_date_time", 0);


        // The rating prompt is shown on the first launch, or else at least one day
        // after a "later" choice, while the launch, never and later counters stay within their
        // limits. Otherwise the exit screen is opened.
        if (date_firstLaunch == 0) {
            Appraterclass.app_launched(MainActivity.this, R.layout.preview_rateus, R.id.rate_never, R.id.rate_later, R.id.rate_now, rateus_dialog_clicked);
        } else if (System.currentTimeMillis() >= date_remind_later + DateUtils.DAY_IN_MILLIS && launch_rateus <= 5 && launch_never <= 2 && launch_later <= 2) {
            Appraterclass.app_launched(MainActivity.this, R.layout.preview_rateus, R.id.rate_never, R.id.rate_later, R.id.rate_now, rateus_dialog_clicked);
        } else {
            show_back_dialog();
        }
    }

    /**
     * Opens ExitActivity without finishing this activity.
     */
    public void show_back_dialog() {
        startActivity(new Intent(MainActivity.this, ExitActivity.class));
    }

}
