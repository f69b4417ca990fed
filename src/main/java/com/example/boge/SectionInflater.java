package com.example.boge;

import android.view.LayoutInflater;

/** Gives SectionedAdapter the inflater for its header, item and footer rows. */
public interface SectionInflater {
    /**
     * CategoryAdapter answers with a new LayoutInflater.from(context) on each call.
     */
    LayoutInflater getInflater();
}
