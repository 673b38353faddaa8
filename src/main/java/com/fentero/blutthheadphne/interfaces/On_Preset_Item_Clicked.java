/*
 * One-method callback that hands the implementer the whole preset list plus the index of the
 * chosen item.
 */
package com.fentero.blutthheadphne.interfaces;

import com.fentero.blutthheadphne.models.Preset_List_Model;

import java.util.ArrayList;

public interface On_Preset_Item_Clicked {
    public void on_preset_clicked(ArrayList<Preset_List_Model> presetListModels, int position);
}
