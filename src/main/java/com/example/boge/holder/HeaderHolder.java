/*
 * Wraps one header row: the title view is looked up once when the holder is made, and bind only
 * replaces its text each time the row is reused.
 */
package com.example.boge.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import berg.bluetooth.boge.R;

/** A section's title row (view_count_header). */
public class HeaderHolder extends RecyclerView.ViewHolder {
    private final TextView title;

    public HeaderHolder(View itemView) {
        super(itemView);
        title = itemView.findViewById(R.id.header_title);
    }

    public void bind(String text) {
        title.setText(text);
    }
}
