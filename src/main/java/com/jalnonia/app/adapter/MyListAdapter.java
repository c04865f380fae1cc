/*
 * Shows screenings as a vertical list in which each row pairs a reformatted screening date with a
 * four-column grid of that screening's user details. Each bind builds a fresh ImagesAdapter for
 * the row's nested RecyclerView and hands it the shared context, the visibility flag and the
 * select text view. So this adapter only routes entries from its list into the child grids and
 * keeps no per-row state of its own.
 */
package com.jalnonia.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnonia.app.R;
import com.jalnonia.app.model.ScreeningDetailsOutput;
import com.jalnonia.app.utils.GeneralFunction;

import java.util.ArrayList;

public class MyListAdapter extends RecyclerView.Adapter<MyListAdapter.ViewHolder> {

    ArrayList<ScreeningDetailsOutput.UserDetail> screening_detail_list;
    Context context;
    boolean visibility_status;
    TextView select_txtview;

    public MyListAdapter(Context context, TextView select_txtview, ArrayList<ScreeningDetailsOutput.UserDetail> screening_detail_list, boolean visibility_status) {
        this.context = context;
        this.select_txtview = select_txtview;
        this.screening_detail_list = screening_detail_list;
        this.visibility_status = visibility_status;
    }

    @NonNull
    @Override
    public MyListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_layout, parent, false);
        ViewHolder vh = new ViewHolder(v1);
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull final MyListAdapter.ViewHolder holder, final int position) {
        // The stored date is read with the yyyy/MM/dd pattern, and the dd MMM, yyyy pattern is
        // passed in for display.
        holder.date_txt.setText(GeneralFunction.getMyDateFormat(screening_detail_list.get(position).screeningDate, "yyyy/MM/dd", "dd MMM, yyyy"));
        ImagesAdapter adapter = new ImagesAdapter(context, screening_detail_list.get(position).userDetails, visibility_status, select_txtview);
        holder.recyclerView_imagess.setHasFixedSize(true);
        // A new layout manager and adapter are set on every bind because holders are recycled
        // across positions, so the nested grid must be rebuilt for the current row's entries.
        GridLayoutManager manager = new GridLayoutManager(context, 4, GridLayoutManager.VERTICAL, false);
        holder.recyclerView_imagess.setLayoutManager(manager);

        holder.recyclerView_imagess.setAdapter(adapter);
    }

    @Override
    public int getItemCount() {
        // One row per screening entry in the list given to the constructor.
        return screening_detail_list.size();
    }

    /**
     * Caches the nested grid and the date label found in each inflated header_layout row.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public RecyclerView recyclerView_imagess;
        TextView date_txt;

        public ViewHolder(View itemView) {
            super(itemView);

            recyclerView_imagess = itemView.findViewById(R.id.recyclerView_imagess);
            date_txt = itemView.findViewById(R.id.date_txt);
        }
    }
}
