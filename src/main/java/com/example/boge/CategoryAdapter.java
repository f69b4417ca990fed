/*
 * Turns a list of CategoryGroup sections into the sectioned menu grid. Section and cell counts
 * come from the groups, headers show each group's title, and cells bind their MenuItem. A tap
 * looks up the cell's code in SCREENS and starts the named activity by class name. Adding a screen
 * therefore takes one map entry and the matching class in the aubo_wms package.
 */
package com.example.boge;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import com.example.boge.holder.FooterHolder;
import com.example.boge.holder.HeaderHolder;
import com.example.boge.holder.ItemHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The warehouse menu grid: one section per CategoryGroup; a tap opens the screen of the item's code. */
public class CategoryAdapter extends SectionedAdapter<HeaderHolder, ItemHolder, FooterHolder> implements SectionInflater {
    /** Menu code → screen class in com.example.boge.aubo_wms; a code without a line here opens nothing. */
    static final Map<String, String> SCREENS = new HashMap<>();

    static {
        // Keys are matched with equals against MenuItem.getCode(), so a code must match exactly,
        // case included. A class named here must also be declared as an activity, or startActivity
        // throws ActivityNotFoundException on the tap.
        SCREENS.put("FUNC1", "CGRKActivity");
        SCREENS.put("FUNC2", "PRDPickMtrlActivity");
        SCREENS.put("FUNC3", "MRBActivity");
        SCREENS.put("FUNC4", "PrdRetStockActivity");
        SCREENS.put("FUNC5", "StockInventoryActivity");
        SCREENS.put("FUNC6", "STKMisDeliveryActivity");
        SCREENS.put("FUNC7", "WWRKActivity");
        SCREENS.put("FUNC8", "DirectAllocateActivity");
        SCREENS.put("FUNC9", "PRDFeedMtrlActivity");
        SCREENS.put("FUNC10", "SUBPickMtrlActivity");
        SCREENS.put("FUNC11", "SUBRETURNMTRLActivity");
        SCREENS.put("FUNC12", "SUBFEEDMTRLActivity");
        SCREENS.put("FUNC13", "PinZhiActivity");
        SCREENS.put("FUNC14", "InventoryActivity");
        SCREENS.put("FUNC15", "ShelfDwnActivity");
    }

    private final Context context;
    private final List<CategoryGroup> groups;

    public CategoryAdapter(Context context, List<CategoryGroup> groups) {
        this.context = context;
        this.groups = groups;
    }

    @Override
    public LayoutInflater getInflater() {
        // A fresh inflater is looked up from the adapter's context on each call.
        return LayoutInflater.from(context);
    }

    @Override
    protected int getSectionCount() {
        return groups.size();
    }

    @Override
    protected int getSectionItemCount(int section) {
        // Calls size() on the group's list directly, so every group needs a non-null items list.
        return groups.get(section).getItems().size();
    }

    @Override
    protected void bindHeader(HeaderHolder holder, int section) {
        holder.bind(groups.get(section).getTitle());
    }

    @Override
    protected void bindItem(ItemHolder holder, int section, int position) {
        final MenuItem item = groups.get(section).getItems().get(position);
        holder.bind(item);
        // The listener is set again on every bind because holders are recycled; the item captured
        // here is the one the cell shows now.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String screen = SCREENS.get(item.getCode());
                if (screen != null) {
                    context.startActivity(new Intent().setClassName(context, "com.example.boge.aubo_wms." + screen));
                }
            }
        });
    }
}
