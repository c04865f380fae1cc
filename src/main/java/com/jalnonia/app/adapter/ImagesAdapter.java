/*
 * Binds one date's images to thumbnails with checkboxes, sharing the selection with
 * ScreenImagesActivity through that class's static image_ids, share_icon and delete_icon.
 * visibility_status is fixed when the adapter is made. When it is true, the checkboxes show and a
 * tap toggles them; when it is false, they are hidden and a tap opens the full image. A long press
 * only reveals the caller's select_txtview, and this adapter never changes visibility_status
 * itself.
 */
package com.jalnonia.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.jalnonia.app.R;
import com.jalnonia.app.model.ScreeningDetailsOutput;
import com.jalnonia.app.view.PhotoViewActivity;
import com.jalnonia.app.view.ScreenImagesActivity;

import java.util.ArrayList;

/**
 * The images of one date in ScreenImagesActivity. A long press shows select_txtview, which starts
 * select mode; in select mode the checkboxes fill ScreenImagesActivity.image_ids, otherwise a tap
 * opens the image in PhotoViewActivity.
 */
public class ImagesAdapter extends RecyclerView.Adapter<ImagesAdapter.ViewHolder> {

    ArrayList<ScreeningDetailsOutput.ImageDetail> image_list;
    Context context;
    /**
     * Set at construction and never changed here. It decides both whether the checkboxes show and
     * what a tap does.
     */
    boolean visibility_status;
    TextView select_txtview;

    public ImagesAdapter(Context context, ArrayList<ScreeningDetailsOutput.ImageDetail> image_list, boolean visibility_status, TextView select_txtview) {
        this.context = context;
        this.image_list = image_list;
        this.visibility_status = visibility_status;
        this.select_txtview = select_txtview;
    }

    @NonNull
    @Override
    public ImagesAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item, parent, false);
        return new ViewHolder(v1);
    }

    @Override
    public void onBindViewHolder(@NonNull final ImagesAdapter.ViewHolder holder, final int position) {
        final ScreeningDetailsOutput.ImageDetail image = image_list.get(position);
        Glide.with(context).load(image.image).placeholder(R.drawable.placeholder).into(holder.imageView);

        // The listener is cleared first so that setChecked below does not fire the listener left
        // over from this holder's previous image and change image_ids for the wrong id.
        holder.checkbox.setOnCheckedChangeListener(null);
        // The checked state comes from the shared id list, not from the view, so selections
        // survive scrolling and recycling.
        holder.checkbox.setChecked(ScreenImagesActivity.image_ids.contains(image.id));
        holder.checkbox.setVisibility(visibility_status ? View.VISIBLE : View.GONE);
        holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // The contains check keeps each id in the list at most once, so a single
                    // remove clears it fully.
                    if (!ScreenImagesActivity.image_ids.contains(image.id)) {
                        ScreenImagesActivity.image_ids.add(image.id);
                    }
                } else {
                    ScreenImagesActivity.image_ids.remove(image.id);
                }
                // Because image_ids is static, this count includes images ticked in other dates'
                // grids. The icons hide only when no image at all is selected.
                int icons = ScreenImagesActivity.image_ids.isEmpty() ? View.GONE : View.VISIBLE;
                ScreenImagesActivity.share_icon.setVisibility(icons);
                ScreenImagesActivity.delete_icon.setVisibility(icons);
            }
        });

        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (visibility_status) {
                    // toggle() goes through the listener above, so a tap updates image_ids and the
                    // icons exactly as ticking the box does.
                    holder.checkbox.toggle();
                } else {
                    Intent intent = new Intent(context, PhotoViewActivity.class);
                    intent.putExtra("image", image.image);
                    intent.putExtra("image_name", image.imageName);
                    intent.putExtra("patient_id", image.patientId);
                    intent.putExtra("screening_no", image.screeningNo);
                    // This extra is sent only from here; USBCameraActivity opens PhotoViewActivity
                    // without a "type".
                    intent.putExtra("type", "screening");
                    context.startActivity(intent);
                }
            }
        });

        holder.imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                select_txtview.setVisibility(View.VISIBLE);
                // Returning true consumes the press, so the ordinary click does not also open the
                // photo.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return image_list.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        CheckBox checkbox;

        public ViewHolder(View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.imageView);
            checkbox = itemView.findViewById(R.id.checkbox);
        }
    }
}
