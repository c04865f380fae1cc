/*
 * Keeps a reference to a row's date label so an adapter can set its text on bind without searching
 * the view again.
 */
package com.jalnonia.app.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnonia.app.R;

public class HeaderViewHolder extends RecyclerView.ViewHolder {
    public TextView headerTitle;

    public HeaderViewHolder(View itemView) {
        super(itemView);
        headerTitle = itemView.findViewById(R.id.date_txt);
    }
}
