package com.example.boge.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** The empty row closing a section (view_count_footer). */
public class FooterHolder extends RecyclerView.ViewHolder {
    /**
     * Holds no views and has no bind; the layout alone is shown.
     */
    public FooterHolder(View itemView) {
        super(itemView);
    }
}
