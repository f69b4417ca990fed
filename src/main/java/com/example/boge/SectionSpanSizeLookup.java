/*
 * Tells a GridLayoutManager how many columns each position of a SectionedAdapter takes, so each
 * section's header and footer fill a whole row and its items share rows.
 */
package com.example.boge;

import androidx.recyclerview.widget.GridLayoutManager;

public class SectionSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    protected SectionedAdapter<?, ?, ?> sectionAdapter = null;
    protected GridLayoutManager gridLayoutManager = null;

    public SectionSpanSizeLookup(SectionedAdapter<?, ?, ?> sectionAdapter, GridLayoutManager gridLayoutManager) {
        this.sectionAdapter = sectionAdapter;
        this.gridLayoutManager = gridLayoutManager;
    }

    // Headers and footers take the layout manager's full width, items one cell.
    @Override
    public int getSpanSize(int position) {
        // For example, with span count 3, a header or footer returns 3 and each item returns 1, so
        // items sit three to a row. The adapter's isHeader and isFooter build its position tables
        // on first use.
        return sectionAdapter.isHeader(position) || sectionAdapter.isFooter(position) ? gridLayoutManager.getSpanCount() : 1;
    }
}
