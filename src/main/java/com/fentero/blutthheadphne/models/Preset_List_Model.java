/*
 * Plain data holder for one preset row, with one field for each column of Database_Helper's table
 * and a getter and setter pair for each field, with no checks. Numbers are kept as strings, just
 * as they are stored. Unset strings stay null and unset flags stay 0, so a model built by
 * buildPresetFromCursor carries only its title.
 */
package com.fentero.blutthheadphne.models;

public class Preset_List_Model {
    /**
     * Stored in its own column, separate from title.
     */
    String preset_name;

    /**
     * The row Id as text, filled from the INTEGER primary key; it is null until the model is read
     * from the database.
     */
    String id;
    String title;

    /**
     * The five band values as text, in the same order as Frequency_1 to Frequency_5.
     */
    String freq_1;
    String freq_2;
    String freq_3;
    String freq_4;
    String freq_5;
    /**
     * Each flag holds whatever int was stored, or 0 when unset; its strength or level field
     * follows it.
     */
    int is_bb_enabled;
    String bass_strength;
    int is_virtualizer_enabled;
    String virtualiser_strength;
    int is_loudness_enabled;
    String loudness_level;

    public String getPreset_name() {
        return preset_name;
    }

    public void setPreset_name(String preset_name) {
        this.preset_name = preset_name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFreq_1() {
        return freq_1;
    }

    public void setFreq_1(String freq_1) {
        this.freq_1 = freq_1;
    }

    public String getFreq_2() {
        return freq_2;
    }

    public void setFreq_2(String freq_2) {
        this.freq_2 = freq_2;
    }

    public String getFreq_3() {
        return freq_3;
    }

    public void setFreq_3(String freq_3) {
        this.freq_3 = freq_3;
    }

    public String getFreq_4() {
        return freq_4;
    }

    public void setFreq_4(String freq_4) {
        this.freq_4 = freq_4;
    }

    public String getFreq_5() {
        return freq_5;
    }

    public void setFreq_5(String freq_5) {
        this.freq_5 = freq_5;
    }

    public String getBass_strength() {
        return bass_strength;
    }

    public void setBass_strength(String bass_strength) {
        this.bass_strength = bass_strength;
    }

    public String getVirtualiser_strength() {
        return virtualiser_strength;
    }

    public void setVirtualiser_strength(String virtualiser_strength) {
        this.virtualiser_strength = virtualiser_strength;
    }

    public String getLoudness_level() {
        return loudness_level;
    }

    public void setLoudness_level(String loudness_level) {
        this.loudness_level = loudness_level;
    }

    public int getIs_bb_enabled() {
        return is_bb_enabled;
    }

    public void setIs_bb_enabled(int is_bb_enabled) {
        this.is_bb_enabled = is_bb_enabled;
    }

    public int getIs_virtualizer_enabled() {
        return is_virtualizer_enabled;
    }

    public void setIs_virtualizer_enabled(int is_virtualizer_enabled) {
        this.is_virtualizer_enabled = is_virtualizer_enabled;
    }

    public int getIs_loudness_enabled() {
        return is_loudness_enabled;
    }

    public void setIs_loudness_enabled(int is_loudness_enabled) {
        this.is_loudness_enabled = is_loudness_enabled;
    }
}
