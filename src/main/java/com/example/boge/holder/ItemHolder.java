/*
 * Wraps one grid cell whose icon and title views are looked up once when the holder is made, so
 * each bind only sets the item's drawable resource and its title.
 */
package com.example.boge.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import berg.bluetooth.boge.R;

import com.example.boge.ChildItem;

/** A grid cell: icon above title (view_count_item). */
public class ItemHolder extends RecyclerView.ViewHolder {
    private final ImageView image;
    private final TextView title;

    public ItemHolder(View itemView) {
        super(itemView);
        image = itemView.findViewById(R.id.item_image);
        title = itemView.findViewById(R.id.item_title);
    }

    public void bind(ChildItem item) {
        image.setImageResource(item.getImageRes());
        title.setText(item.getTitle());
    }
}
