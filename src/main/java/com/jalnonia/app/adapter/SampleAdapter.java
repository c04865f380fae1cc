/*
 * Feeds a sticky-header grid from screening details by building one label list per section in the
 * constructor, then answering the section and item counts from those lists. Every section gets the
 * same list, which holds the screening dates in input order with adjacent repeats dropped. Item
 * binding shows or hides each item's checkbox according to the visibility flag passed in.
 */
package com.jalnonia.app.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.codewaves.stickyheadergrid.StickyHeaderGridAdapter;
import com.jalnonia.app.R;
import com.jalnonia.app.model.ScreeningDetailsOutput;

import java.util.ArrayList;
import java.util.List;

public class SampleAdapter extends StickyHeaderGridAdapter {
    /**
     * The outer index is the section and the inner list holds that section's date labels. Their
     * sizes drive getSectionCount and getSectionItemCount.
     */
    private List<List<String>> labels;

    boolean visibility_status;
    ArrayList<ScreeningDetailsOutput.UserDetail> screening_detail_list;

    public static class MyHeaderViewHolder extends HeaderViewHolder {
        TextView labelView;

        MyHeaderViewHolder(View itemView) {
            super(itemView);

            labelView = itemView.findViewById(R.id.date_txt);
        }
    }

    public static class MyItemViewHolder extends ItemViewHolder {
        ImageView imageView;
        CheckBox checkbox;

        MyItemViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView);
            checkbox = itemView.findViewById(R.id.checkbox);

        }
    }

    public SampleAdapter(int sections, int items, boolean visibility_status, ArrayList<ScreeningDetailsOutput.UserDetail> screening_detail_list) {
        this.visibility_status = visibility_status;
        this.screening_detail_list = screening_detail_list;

        // Builds one identical label list for each of the requested sections, so a sections value
        // of 0 gives a grid with no sections.
        labels = new ArrayList<>(sections);
        for (int i = 0; i < sections; i++) {
            List<String> rowItems = new ArrayList<>(screening_detail_list.size());
            String previous_date = "";

            // keep each screening date once per run of equal consecutive dates
            for (int j = 0; j < screening_detail_list.size(); j++) {
                // Only adjacent repeats are dropped, compared ignoring case, so dates A, A, B, A
                // give the labels A, B, A.
                if (previous_date.equalsIgnoreCase(screening_detail_list.get(j).screeningDate)) {
                    Log.e("if", "if");
                } else {
                    Log.e("else", "else");
                    previous_date = screening_detail_list.get(j).screeningDate;
                    rowItems.add(previous_date);
                }
            }

            Log.e("labels", "" + rowItems);
            labels.add(rowItems);
        }
    }

    @Override
    public int getSectionCount() {
        return labels.size();
    }

    @Override
    public int getSectionItemCount(int section) {
        // The number of date labels in the section; it is the same for every section because each
        // list is built alike.
        return labels.get(section).size();
    }

    @Override
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerType) {

        View headerView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.header_layout, parent, false);
        return new MyHeaderViewHolder(headerView);
    }

    @Override
    public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int itemType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.list_item, parent, false);
        return new MyItemViewHolder(itemView);
    }

    @Override
    public void onBindHeaderViewHolder(HeaderViewHolder viewHolder, int section) {
        // The cast holds because onCreateHeaderViewHolder returns only MyHeaderViewHolder.
        MyHeaderViewHolder holder = (MyHeaderViewHolder) viewHolder;
    }

    @Override
    public void onBindItemViewHolder(ItemViewHolder viewHolder, int section, int position) {
        // The cast holds because onCreateItemViewHolder returns only MyItemViewHolder.
        MyItemViewHolder holder = (MyItemViewHolder) viewHolder;

        // When the flag is true the checkbox shows on every item. When it is false, GONE removes
        // it from the layout so it takes no space.
        if (visibility_status) {
            holder.checkbox.setVisibility(View.VISIBLE);
        } else {
            holder.checkbox.setVisibility(View.GONE);
        }

        String label = labels.get(section).get(position);
    }
}
