/*
 * Lists earlier screenings as rows that show a screening number and a bracketed, reformatted date.
 * Tapping a row opens ScreenImagesActivity and hands it the patient's details plus the screening's
 * id and number as intent extras, all read from the tapped entry. The adapter only reads the list
 * it is given and keeps no selection state.
 */
package com.jalnonia.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnonia.app.R;
import com.jalnonia.app.model.GetScreeningOutput;
import com.jalnonia.app.utils.GeneralFunction;
import com.jalnonia.app.view.ScreenImagesActivity;

import java.util.ArrayList;

public class PreviousScreeningAdapter extends RecyclerView.Adapter<PreviousScreeningAdapter.ViewHolder> {

    ArrayList<GetScreeningOutput.UserDetail> screening_list;
    Context context;

    public PreviousScreeningAdapter(Context context, ArrayList<GetScreeningOutput.UserDetail> screening_list) {
        this.context = context;
        this.screening_list = screening_list;
    }

    @NonNull
    @Override
    public PreviousScreeningAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_previous_screening, parent, false);
        ViewHolder vh = new ViewHolder(v1);
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull PreviousScreeningAdapter.ViewHolder holder, final int position) {
        // A screeningNo of 3 shows as "Screening 3"; the formatted date below is wrapped in
        // parentheses.
        holder.screening_name.setText("Screening " + screening_list.get(position).screeningNo);
        holder.screen_date.setText("(" + GeneralFunction.getMyDateFormat(screening_list.get(position).screeningDate, "yyyy/MM/dd", "dd MMM, yyyy") + ")");

        // The listener captures the position seen at bind time, so a tap reads the entry that was
        // at that position when the row was bound. Any screen that receives these extras must use
        // these exact keys.
        holder.screen_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ScreenImagesActivity.class);
                intent.putExtra("patient_id", screening_list.get(position).patientId);
                intent.putExtra("patient_email", screening_list.get(position).email);
                intent.putExtra("fname", screening_list.get(position).firstname);
                intent.putExtra("lname", screening_list.get(position).lastname);
                intent.putExtra("age", screening_list.get(position).age);
                intent.putExtra("mobile", screening_list.get(position).mobile);
                intent.putExtra("gender", screening_list.get(position).gender);
                intent.putExtra("screening_id",screening_list.get(position).id);
                intent.putExtra("screening_no", screening_list.get(position).screeningNo);
                // First and last name are joined with one space, so A and B give "A B". A null
                // part becomes the text null through Java string concatenation.
                intent.putExtra("patient_name", screening_list.get(position).firstname + " " + screening_list.get(position).lastname);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return screening_list.size();
    }

    /**
     * Holds the two labels and the clickable row container from item_previous_screening.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView screening_name, screen_date;
        RelativeLayout screen_lay;

        public ViewHolder(View itemView) {
            super(itemView);

            screening_name = itemView.findViewById(R.id.screening_name);
            screen_lay = itemView.findViewById(R.id.screen_lay);
            screen_date = itemView.findViewById(R.id.screen_date);
        }
    }
}
