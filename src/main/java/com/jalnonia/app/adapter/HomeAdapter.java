/*
 * Shows one row per patient from a list it is handed, filling in name, age, gender and photo in
 * onBindViewHolder. Each bind attaches a click listener that captures that row's patient,
 * serializes it with Gson and starts PatientDetailActivity, so the detail screen receives the
 * whole record rather than an id. The list is held by reference, so the row count is whatever the
 * caller's list holds at the next layout.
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

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.jalnonia.app.R;
import com.jalnonia.app.model.GetPatientOutput;
import com.jalnonia.app.utils.GeneralFunction;
import com.jalnonia.app.view.PatientDetailActivity;

import java.util.ArrayList;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * HomeActivity's patient rows. A tap opens PatientDetailActivity with the patient as JSON under
 * "patient_details".
 */
public class HomeAdapter extends RecyclerView.Adapter<HomeAdapter.ViewHolder> {

    /**
     * This is the caller's own list, not a copy. After changing it, the caller must notify the
     * adapter before the rows will update.
     */
    ArrayList<GetPatientOutput.UserDetail> patient_list;
    Context context;

    public HomeAdapter(Context context, ArrayList<GetPatientOutput.UserDetail> patient_list) {
        this.context = context;
        this.patient_list = patient_list;
    }

    @NonNull
    @Override
    public HomeAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row is inflated against the parent so its layout params apply, but it is not
        // attached here; RecyclerView attaches it itself.
        View v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home, parent, false);
        return new ViewHolder(v1);
    }

    @Override
    public void onBindViewHolder(@NonNull HomeAdapter.ViewHolder holder, final int position) {
        final GetPatientOutput.UserDetail patient = patient_list.get(position);
        holder.name_txt.setText(patient.firstname + " " + patient.lastname);
        holder.age_txt.setText(patient.age + " years");
        // Only "1", in any letter case, shows Female. "0", any other value and null all show Male.
        holder.gender_txt.setText("1".equalsIgnoreCase(patient.gender) ? "Female" : "Male");
        Glide.with(context).load(patient.image).apply(GeneralFunction.options).into(holder.profile_img);

        // The listener is set again on every bind, so a recycled row always opens the patient it
        // currently shows.
        holder.home_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, PatientDetailActivity.class);
                intent.putExtra("patient_details", new Gson().toJson(patient));
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return patient_list.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView name_txt, age_txt, gender_txt;
        CircleImageView profile_img;
        RelativeLayout home_lay;

        public ViewHolder(View itemView) {
            super(itemView);

            name_txt = itemView.findViewById(R.id.name_txt);
            age_txt = itemView.findViewById(R.id.age_txt);
            gender_txt = itemView.findViewById(R.id.gender_txt);
            profile_img = itemView.findViewById(R.id.profile_img);
            home_lay = itemView.findViewById(R.id.home_lay);
        }
    }
}
