/*
 * Exercises the preset flow end to end: the save dialog on MainActivity writes a row through
 * Database_Helper, LoadPresetActivity lists the rows and returns the tapped one as a result, and
 * MainActivity applies it to the bars and the ForegroundService effects. Rows are inserted with
 * insert() and read back with titles(), so setup and checks go straight to the database rather
 * than through the screens. The picker is built apart from the activity that started it, so pick()
 * hands its result back by hand. Rows are listed newest first throughout.
 */
package com.fentero.blutthheadphne;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fentero.blutthheadphne.activities.LoadPresetActivity;
import com.fentero.blutthheadphne.activities.MainActivity;
import com.fentero.blutthheadphne.database.Database_Helper;
import com.fentero.blutthheadphne.models.Preset_List_Model;
import com.fentero.blutthheadphne.services.ForegroundService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Saving, loading and deleting presets, and the database under them.
 */
public class PresetsTest extends AppTestBase {

    /**
     * Each call opens a new helper on the app context, and the rows it inserts are the ones the
     * screens then see.
     */
    private Database_Helper db() {
        return new Database_Helper(context);
    }

    /**
     * A preset with its first band at level, bass boost on at 300, virtualizer off, loudness on.
     */
    private void insert(String title, int level) {
        // Arguments run title, bands 1 to 5, preset name, then a flag and a strength for bass
        // boost, virtualizer and loudness. Band 1 gets level and band 5 its negative, so
        // insert("Older", 450) stores 450 and -450; the load test shows that a flag of 0 turns an
        // effect on and 1 leaves it off.
        db().insert_data_values(title, "" + level, "0", "0", "0", "-" + level, "0", 0, "300", 1, "150", 0, "2400");
    }

    /**
     * Keeps the database's own order, which the tests show is newest first.
     */
    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (Preset_List_Model model : db().get_All_single_values()) {
            titles.add(model.getTitle());
        }
        return titles;
    }

    private Dialog openSaveDialog(MainActivity activity) {
        activity.findViewById(R.id.ll_cv_save_preset).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void saveStoresBandsSpinnerAndEffects() {
        MainActivity activity = launch();
        ((SeekBar) activity.findViewById(R.id.mySeekBar1)).setProgress(300);
        // Turning the knob by 12 must be saved as bass strength 600, and clicking the virtualizer
        // switch saves its flag as 1; the untouched loudness is saved with flag 0 and level 1000.
        turn(activity.findViewById(R.id.bassboost_controller), 12);
        activity.findViewById(R.id.virtualSwitch).performClick();

        Dialog dialog = openSaveDialog(activity);
        EditText name = dialog.findViewById(R.id.et_preset_title);
        String title = name.getText().toString();
        // The suggested name is Preset_ plus 14 digits, fully selected so that typing replaces it.
        assertTrue(title.matches("Preset_\\d{14}"));
        assertEquals(0, name.getSelectionStart());
        assertEquals(title.length(), name.getSelectionEnd());
        dialog.findViewById(R.id.ll_save_preset).performClick();

        assertFalse(dialog.isShowing());
        List<Preset_List_Model> saved = db().get_All_single_values();
        assertEquals(1, saved.size());
        Preset_List_Model preset = saved.get(0);
        assertEquals(title, preset.getTitle());
        // Band values are stored as strings, with band 2 holding the 300 set above.
        assertEquals(List.of("0", "300", "0", "0", "0"), List.of(preset.getFreq_1(), preset.getFreq_2(), preset.getFreq_3(), preset.getFreq_4(), preset.getFreq_5()));
        assertEquals("0", preset.getPreset_name());
        assertEquals(0, preset.getIs_bb_enabled());
        assertEquals("600", preset.getBass_strength());
        assertEquals(1, preset.getIs_virtualizer_enabled());
        assertEquals("500", preset.getVirtualiser_strength());
        assertEquals(0, preset.getIs_loudness_enabled());
        assertEquals("1000", preset.getLoudness_level());
    }

    @Test
    public void saveRefusesEmptySpacedAndTakenNamesAndResetEmptiesTheField() {
        // A row titled Taken exists first, so the duplicate-name case has something to clash with.
        insert("Taken", 100);
        MainActivity activity = launch();
        Dialog dialog = openSaveDialog(activity);
        EditText name = dialog.findViewById(R.id.et_preset_title);
        // Each bad name comes with its exact error text, trailing spaces included; a refused save
        // keeps the dialog open and writes nothing, as the title list afterwards shows.
        String[][] cases = {{"", "Set File Name "}, {"my preset", "File name should not contain blank space"}, {"Taken", "File name already exists "}};
        for (String[] bad : cases) {
            name.setText(bad[0]);
            dialog.findViewById(R.id.ll_save_preset).performClick();
            assertEquals(bad[1], name.getError().toString());
            assertTrue(dialog.isShowing());
        }
        assertEquals(List.of("Taken"), titles());

        name.setText("Other");
        // The reset icon must be visible and laid out before it is tapped; it empties the field,
        // and an empty field disables the save button.
        tapShown(dialog.findViewById(R.id.iv_reset_et));
        assertEquals("", name.getText().toString());
        assertFalse(dialog.findViewById(R.id.ll_save_preset).isEnabled());
    }

    /**
     * Opens the picker from the main screen as a user does.
     */
    private LoadPresetActivity openPicker(MainActivity activity) {
        activity.findViewById(R.id.ll_load_preset).performClick();
        // The picker is built from the intent the main screen started for a result, and idle()
        // lets it bind its rows before they are looked up.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(LoadPresetActivity.class.getName(), started.getComponent().getClassName());
        LoadPresetActivity picker = Robolectric.buildActivity(LoadPresetActivity.class, started).setup().get();
        idle();
        return picker;
    }

    /**
     * findViewHolderForAdapterPosition gives null for a row that is not laid out, so callers idle
     * first.
     */
    private static RecyclerView.ViewHolder row(LoadPresetActivity picker, int position) {
        return ((RecyclerView) picker.findViewById(R.id.rv_load_preset)).findViewHolderForAdapterPosition(position);
    }

    private static String rowTitle(LoadPresetActivity picker, int position) {
        return ((TextView) row(picker, position).itemView.findViewById(R.id.tv_preset_title)).getText().toString();
    }

    /**
     * Taps a row and hands the picker's result back to the main screen.
     */
    private static void pick(MainActivity activity, LoadPresetActivity picker, int position) {
        row(picker, position).itemView.findViewById(R.id.ll_view).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // receiveResult delivers the picker's result intent to the main screen as if the picker
        // had returned, and idle() then lets the screen apply it.
        shadowOf(activity).receiveResult(new Intent(activity, LoadPresetActivity.class), Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        idle();
    }

    @Test
    public void loadListsNewestFirstAndAppliesTheTappedPreset() {
        insert("Older", 450);
        insert("Newer", 900);
        MainActivity activity = launch();
        LoadPresetActivity picker = openPicker(activity);
        assertEquals("Newer", rowTitle(picker, 0));
        assertEquals("Older", rowTitle(picker, 1));

        // Row 1 is Older, the earlier insert: its 450 and -450 reach bands 1 and 5, bass boost
        // gets 300, the virtualizer with flag 1 is not created and its switch stays off, loudness
        // gets 2400, and strength 150 is still saved as virslider.
        pick(activity, picker, 1);
        assertEquals(450, ((SeekBar) activity.findViewById(R.id.mySeekBar0)).getProgress());
        assertEquals(-450, ((SeekBar) activity.findViewById(R.id.mySeekBar4)).getProgress());
        assertEquals(450, ForegroundService.equalizer.getBandLevel((short) 0));
        assertEquals(300, ForegroundService.bass_boost.getRoundedStrength());
        assertNull(ForegroundService.virtualizer);
        assertFalse(((CompoundButton) activity.findViewById(R.id.virtualSwitch)).isChecked());
        assertEquals(2400, (int) ForegroundService.loudness.getTargetGain());
        assertEquals(150, prefs().getInt("virslider", 0));
    }

    @Test
    public void aPresetPickedWhileTheMainScreenIsRecreatedIsApplied() {
        insert("Only", 450);
        ActivityController<MainActivity> controller = launchController();
        LoadPresetActivity picker = openPicker(controller.get());
        // The main screen is recreated while the picker is open; the result goes to the new
        // instance from controller.get(), which must still apply it.
        controller.recreate();
        idle();

        pick(controller.get(), picker, 0);
        assertEquals(450, ((SeekBar) controller.get().findViewById(R.id.mySeekBar0)).getProgress());
        assertEquals(450, ForegroundService.equalizer.getBandLevel((short) 0));
    }

    @Test
    public void thePickerShowsTheEmptyViewWithoutPresets() {
        LoadPresetActivity picker = openPicker(launch());
        assertTrue(picker.findViewById(R.id.ll_empty).isShown());
        assertFalse(picker.findViewById(R.id.ll_data).isShown());
    }

    /**
     * Clicks a control only a finger could reach: laid out, shown and wider than nothing.
     */
    private static void tapShown(View control) {
        // Idling first lays the control out before its visibility and width are checked.
        idle();
        assertTrue(control.isShown());
        assertTrue(control.getWidth() > 0);
        control.performClick();
    }

    private static Dialog openDeleteDialog(LoadPresetActivity picker, int position) {
        // Advances the main looper clock by one second, so that work posted to run within it is
        // done before the delete icon is checked.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        tapShown(row(picker, position).itemView.findViewById(R.id.iv_delete_preset));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void deleteOneRemovesItsRowAndATapAfterAppliesTheTappedPreset() {
        insert("A", 100);
        insert("B", 200);
        insert("C", 300);
        MainActivity activity = launch();
        LoadPresetActivity picker = openPicker(activity);

        // Cancel leaves all three rows; deleting row 0, the newest one C, leaves B and A, and A
        // moves up to row 1.
        openDeleteDialog(picker, 0).findViewById(R.id.cancel_delete_dialog).performClick();
        assertEquals(List.of("C", "B", "A"), titles());
        openDeleteDialog(picker, 0).findViewById(R.id.ll_delete).performClick();
        idle();
        assertEquals(List.of("B", "A"), titles());
        assertEquals("A", rowTitle(picker, 1));

        // Tapping row 1 after the delete must apply A's 100, not the preset that used to sit in
        // that row.
        pick(activity, picker, 1);
        assertEquals(100, ((SeekBar) activity.findViewById(R.id.mySeekBar0)).getProgress());
    }

    @Test
    public void deletingTheLastPresetShowsTheEmptyView() {
        insert("Only", 100);
        LoadPresetActivity picker = openPicker(launch());
        openDeleteDialog(picker, 0).findViewById(R.id.ll_delete).performClick();
        idle();
        assertTrue(titles().isEmpty());
        assertTrue(picker.findViewById(R.id.ll_empty).isShown());
    }

    private Dialog openDeleteAll(MainActivity activity) {
        menu(activity, R.id.llDeleteAll);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void deleteAllSaysHowManyAndEmptiesTheTable() {
        insert("One", 100);
        MainActivity activity = launch();
        Dialog dialog = openDeleteAll(activity);
        // The count appears in the message, in the singular for 1 and the plural for 2, each
        // ending in a space.
        assertEquals("Are you sure you want to delete 1 preset ", ((TextView) dialog.findViewById(R.id.et_preset_title)).getText().toString());
        dialog.findViewById(R.id.cancel_delete_dialog).performClick();

        insert("Two", 200);
        dialog = openDeleteAll(activity);
        assertEquals("Are you sure you want to delete 2 presets ", ((TextView) dialog.findViewById(R.id.et_preset_title)).getText().toString());
        dialog.findViewById(R.id.ll_delete).performClick();
        assertTrue(titles().isEmpty());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void databaseListsNewestFirstFindsByTitleAndDeletesEveryRowWithIt() {
        insert("Same", 100);
        insert("Kept", 200);
        // Titles need not be unique: two rows share Same.
        insert("Same", 300);
        assertEquals(List.of("Same", "Kept", "Same"), titles());

        // check_title_exists returns the matching row's model, or null when no row matches.
        assertEquals("Kept", db().check_title_exists("Kept").getTitle());
        assertNull(db().check_title_exists("Missing"));

        // delete_single_entry removes every row with that title and returns how many went, 2 here.
        assertEquals(2, db().delete_single_entry("Same"));
        assertEquals(List.of("Kept"), titles());
    }
}
