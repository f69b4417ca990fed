/*
 * Abstract RecyclerView adapter that flattens sections into one position list: a header, then the
 * section's items, then a footer. Four parallel arrays indexed by adapter position record each
 * position's section, item index and header or footer flag. They are rebuilt from getSectionCount
 * and getSectionItemCount on first query, on attach and on onChanged. getItemViewType codes each
 * position -1, -2 or -3, and onCreateViewHolder picks the header, footer or item layout from that
 * code. The inflater comes from casting the subclass to SectionInflater, so a subclass must also
 * implement it.
 */
package com.example.boge;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import berg.bluetooth.boge.R;

import com.example.boge.holder.FooterHolder;
import com.example.boge.holder.HeaderHolder;
import com.example.boge.holder.ItemHolder;

public abstract class SectionedAdapter<H extends RecyclerView.ViewHolder, VH extends RecyclerView.ViewHolder, F extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private int[] sectionIndexes = null;
    private int[] itemIndexes = null;
    private boolean[] headerFlags = null;
    private boolean[] footerFlags = null;

    /**
     * Starts at 1 and is what getItemCount returns until the first rebuild replaces it.
     */
    private int itemCount = 1;

    // Each section takes one header position, its item positions and one footer position.
    private void rebuildPositions() {
        int count = 0;
        for (int i = 0, l = getSectionCount(); i < l; i++) {
            // Each section adds its item count plus a header and a footer. For example, sections
            // holding 2 and 0 items give 4 + 2 = 6 positions.
            count += getSectionItemCount(i) + 1 + 1;
        }
        itemCount = count;

        sectionIndexes = new int[itemCount];
        itemIndexes = new int[itemCount];
        headerFlags = new boolean[itemCount];
        footerFlags = new boolean[itemCount];

        int actualPosition = 0;
        for (int i = 0, l = getSectionCount(); i < l; i++) {
            // Continuing the example: position 0 is the header of section 0, positions 1 and 2 are
            // items 0 and 1, position 3 is the footer, position 4 is section 1's header and
            // position 5 is its footer. Headers and footers store item index 0.
            setPositionFlags(actualPosition, true, false, i, 0);

            actualPosition++;
            for (int j = 0; j < getSectionItemCount(i); j++) {
                setPositionFlags(actualPosition, false, false, i, j);

                actualPosition++;
            }
            setPositionFlags(actualPosition, false, true, i, 0);

            actualPosition++;
        }
    }

    private void setPositionFlags(int position, boolean isHeader, boolean isFooter, int sectionIndex, int itemIndex) {
        headerFlags[position] = isHeader;
        footerFlags[position] = isFooter;
        sectionIndexes[position] = sectionIndex;
        itemIndexes[position] = itemIndex;
    }

    @Override
    public int getItemViewType(int position) {
        // Builds the tables lazily if nothing has built them yet.
        if (sectionIndexes == null) {
            rebuildPositions();
        }
        int sectionIndex = sectionIndexes[position];
        int itemIndex = itemIndexes[position];

        if (isHeader(position)) {
            return -1;
        }
        if (isFooter(position)) {
            return -2;
        }
        return -3;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Reads the tables without rebuilding them, relying on an earlier getItemViewType call
        // having built them.
        int sectionIndex = sectionIndexes[position];
        int itemIndex = itemIndexes[position];
        if (isHeader(position)) {
            bindHeader((H) holder, sectionIndex);
        } else if (isFooter(position)) {
            // Footers have nothing to bind.
            SectionInflater adapter = (SectionInflater) this;
            FooterHolder vh = (FooterHolder) holder;
        } else {
            // itemIndex is the position within its section, not the adapter position.
            bindItem((VH) holder, sectionIndex, itemIndex);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        // These codes match getItemViewType. Any value other than -1 or -2 gets the item layout.
        if (viewType == -1) {
            View v = ((SectionInflater) this).getInflater().inflate(R.layout.view_count_header, parent, false);
            vh = new HeaderHolder(v);
        } else if (viewType == -2) {
            View v = ((SectionInflater) this).getInflater().inflate(R.layout.view_count_footer, parent, false);
            vh = new FooterHolder(v);

        } else {
            View v = ((SectionInflater) this).getInflater().inflate(R.layout.view_count_item, parent, false);
            vh = new ItemHolder(v);

        }
        return vh;
    }

    public SectionedAdapter() {
        // Only onChanged is overridden, so only a full notifyDataSetChanged rebuilds the tables.
        // Range notifications leave them as they were.
        registerAdapterDataObserver(new SectionObserver());
    }

    /**
     * Get item count.
     */
    @Override
    public int getItemCount() {
        return itemCount;
    }

    /**
     * Bind header.
     */
    protected abstract void bindHeader(H holder, int section);

    /**
     * Bind item view.
     */
    protected abstract void bindItem(VH holder, int section, int position);

    /**
     * Get section count.
     */
    protected abstract int getSectionCount();

    /**
     * Get item count in section.
     */
    protected abstract int getSectionItemCount(int section);

    /**
     * Is header.
     */
    public boolean isHeader(int position) {
        if (headerFlags == null) {
            rebuildPositions();
        }
        // A position at or beyond the rebuilt item count throws ArrayIndexOutOfBoundsException.
        return headerFlags[position];
    }

    /**
     * Is footer.
     */
    public boolean isFooter(int position) {
        if (footerFlags == null) {
            rebuildPositions();
        }
        return footerFlags[position];
    }

    class SectionObserver extends RecyclerView.AdapterDataObserver {
        @Override
        public void onChanged() {
            rebuildPositions();
        }
    }

    // Rebuilds the position tables for the given RecyclerView.
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Rebuilds here so the section counts are read fresh each time the adapter is attached.
        rebuildPositions();
    }


}
