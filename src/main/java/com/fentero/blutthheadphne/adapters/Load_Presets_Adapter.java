/*
 * Binds preset titles into RecyclerView rows, reports a row tap through On_Preset_Item_Clicked and
 * offers a delete button that opens a confirmation dialog. Confirming deletes the entry by title
 * through Database_Helper. On success it removes the row from the list the host passed in, which
 * is the host's own list object. When that list becomes empty it resets MainActivity's state and
 * tells the host to show its empty view. This requires the context to be a LoadPresetActivity.
 */
package com.fentero.blutthheadphne.adapters;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fentero.blutthheadphne.R;
import com.fentero.blutthheadphne.Utilsx.Utils;
import com.fentero.blutthheadphne.activities.LoadPresetActivity;
import com.fentero.blutthheadphne.activities.MainActivity;
import com.fentero.blutthheadphne.database.Database_Helper;
import com.fentero.blutthheadphne.interfaces.On_Preset_Item_Clicked;
import com.fentero.blutthheadphne.models.Preset_List_Model;

import java.util.ArrayList;

public class Load_Presets_Adapter extends RecyclerView.Adapter<Load_Presets_Adapter.ViewHolder_musical_notes> {
    /**
     * One timestamp is shared by all rows, so the tap debounce applies across every delete button,
     * not per row.
     */
    public long mLastClickTime = 0;
    public LinearLayout cancel_delete_dialog;
    public LinearLayout ll_delete;
    ArrayList<Preset_List_Model> preset_list;
    On_Preset_Item_Clicked on_preset_item_clicked;
    Context context;
    /**
     * Each delete tap builds a new Dialog and overwrites this field; the buttons always dismiss
     * the most recently shown one.
     */
    Dialog dialog_delete_view;
    Database_Helper db;

    public Load_Presets_Adapter(Context context, ArrayList<Preset_List_Model> preset_list, On_Preset_Item_Clicked on_preset_item_clicked) {
        this.context = context;
        this.preset_list = preset_list;
        this.on_preset_item_clicked = on_preset_item_clicked;
    }

    @NonNull
    @Override
    public ViewHolder_musical_notes onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View listItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.loadpreset_itemview, parent, false);
        return new ViewHolder_musical_notes(listItem);
    }

    @Override
    public void onBindViewHolder(ViewHolder_musical_notes holder, int position) {
        // A new helper is created on every bind, and the delete handler uses whichever one was
        // created last.
        db = new Database_Helper(context);

        final String preset_title = preset_list.get(position).getTitle();
        // Selecting the TextView lets a long title scroll if the layout gives it marquee
        // ellipsizing.
        holder.tv_preset_title.setSelected(true);
        holder.tv_preset_title.setText(preset_title);

        holder.ll_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is captured at bind time; notifyDataSetChanged after a delete
                // rebinds every row, which refreshes these captured values.
                on_preset_item_clicked.on_preset_clicked(preset_list, position);

            }
        });

        holder.iv_delete_preset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignore repeated taps within 300 ms
                long now = SystemClock.uptimeMillis();
                // Taps at 1000 ms and 1200 ms give a gap of 200, so the second is ignored; a tap
                // at 1600 gives 400 and opens the dialog. Because the time updates even on ignored
                // taps, tapping every 200 ms never opens it.
                long since_last_click = now - mLastClickTime;
                mLastClickTime = now;
                if (since_last_click > 300) {
                    show_delete_dialog(preset_title, position);
                }
            }
        });

    }

    public void show_delete_dialog(String preset_title, int pos) {

        dialog_delete_view = new Dialog(context);
        dialog_delete_view.setCancelable(true);
        dialog_delete_view.setContentView(R.layout.delete_preset_view);
        cancel_delete_dialog = dialog_delete_view.findViewById(R.id.cancel_delete_dialog);
        ll_delete = dialog_delete_view.findViewById(R.id.ll_delete);
        cancel_delete_dialog.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        dialog_delete_view.dismiss();

                                                    }
                                                }
        );

        ll_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                long result = db.delete_single_entry(preset_title);
                Utils.LogUtils("in_adapter", "result " + result);

                // A result of -1 counts as failure; the list and screen are then left unchanged,
                // but the dialog still closes.
                if (result != -1) {
                    // Removes by the position captured at bind time, which matches the list
                    // because rows are fully rebound after every removal.
                    preset_list.remove(pos);
                    notifyDataSetChanged();
                    // Both checks test the same empty condition. The cast below throws unless this
                    // adapter was built with a LoadPresetActivity context.
                    if (preset_list.size() == 0) {
                        MainActivity.reset_data();
                    }
                    if (preset_list.isEmpty()) {
                        ((LoadPresetActivity) context).listCleared();
                    }
                    Toast.makeText(context, "Preset deleted successfully!", Toast.LENGTH_SHORT).show();
                }
                dialog_delete_view.dismiss();
            }
        });

        // An alpha of 0 makes the window background fully transparent, so only the layout's own
        // drawing shows.
        dialog_delete_view.getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(0, 255, 255, 255)));
        dialog_delete_view.show();
        // Set after show() so the full-width, content-height size replaces the dialog theme's
        // default window size.
        dialog_delete_view.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public int getItemCount() {
        return preset_list.size();
    }


    public class ViewHolder_musical_notes extends RecyclerView.ViewHolder {
        TextView tv_preset_title;
        LinearLayout ll_view;
        LinearLayout iv_delete_preset;

        public ViewHolder_musical_notes(@NonNull View itemView) {
            super(itemView);
            ll_view = itemView.findViewById(R.id.ll_view);
            tv_preset_title = itemView.findViewById(R.id.tv_preset_title);
            iv_delete_preset = itemView.findViewById(R.id.iv_delete_preset);
        }
    }
}
