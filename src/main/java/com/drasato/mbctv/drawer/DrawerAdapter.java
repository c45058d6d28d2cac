/*
 * Fills drawer rows from a list of Drawer items. Each bound row gets its title and icon. The row
 * whose index was last passed to addRowIndexColor is drawn in the selected colour, and the other
 * rows take the theme's toolbarIconColor. The last row also shows a switch set from the stored
 * night-mode flag; changing the switch saves the flag and calls the restart listener.
 */
package com.drasato.mbctv.drawer;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.drasato.mbctv.R;
import com.drasato.mbctv.helper.PrefManager;
import com.drasato.mbctv.helper.RestartAppListener;
import com.drasato.mbctv.model.Drawer;

import java.util.List;

/**
 * Rows of the navigation drawer. The chosen row is coloured; the last row is the night-mode
 * switch, which stores the choice and asks for a restart.
 */
public class DrawerAdapter extends RecyclerView.Adapter<DrawerAdapter.MyViewHolder> {

    private final List<Drawer> drawerList;
    private final RestartAppListener restartAppListener;
    /**
     * -1 matches no position, so no row is coloured until addRowIndexColor is called.
     */
    private int selectedRow = -1;

    public DrawerAdapter(List<Drawer> drawerList, RestartAppListener restartAppListener) {
        this.drawerList = drawerList;
        this.restartAppListener = restartAppListener;
    }

    public void addRowIndexColor(int position) {
        selectedRow = position;
        // Redraws every row, because the row that was coloured before must lose its colour too.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_drawer, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        holder.title.setText(drawerList.get(position).getTitle());
        holder.icon.setImageDrawable(drawerList.get(position).getIcon());
        if (position == selectedRow) {
            holder.title.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.selected));
        } else {
            TypedValue value = new TypedValue();
            // With resolveRefs true the attribute's reference is followed, so value.data holds the
            // colour itself.
            holder.itemView.getContext().getTheme().resolveAttribute(R.attr.toolbarIconColor, value, true);
            holder.title.setTextColor(value.data);
        }
        boolean nightRow = position == drawerList.size() - 1;
        // Holders are recycled, so the old listener is removed before setChecked below; otherwise
        // restoring the stored value could save the flag again and trigger a restart.
        holder.nightSwitch.setOnCheckedChangeListener(null);
        holder.nightSwitch.setVisibility(nightRow ? View.VISIBLE : View.GONE);
        // Clears a click handler left over from a recycled night row, so other rows do nothing
        // here when tapped.
        holder.itemView.setOnClickListener(null);
        if (nightRow) {
            PrefManager pref = new PrefManager(holder.itemView.getContext());
            holder.nightSwitch.setChecked(pref.getNightMode());
            holder.nightSwitch.setOnCheckedChangeListener((button, checked) -> {
                pref.setNightMode(checked);
                restartAppListener.onRestarted();
            });
            // A tap anywhere on the row flips the switch, which then goes through the listener
            // above.
            holder.itemView.setOnClickListener(v -> holder.nightSwitch.toggle());
        }
    }

    @Override
    public int getItemCount() {
        return drawerList.size();
    }

    static class MyViewHolder extends RecyclerView.ViewHolder {
        private final TextView title;
        private final ImageView icon;
        private final SwitchCompat nightSwitch;

        MyViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            icon = itemView.findViewById(R.id.icon);
            nightSwitch = itemView.findViewById(R.id.nightSwitch);
        }
    }
}
