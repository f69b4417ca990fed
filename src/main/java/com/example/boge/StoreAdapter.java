/*
 * Shows OrgInfo entries by organization name in a spinner drop-down and filters them by a
 * case-insensitive substring match on their label. Filtering builds a new list, and publishResults
 * swaps it in as the shown items. The first filtering run keeps a copy of the original items, and
 * every later run searches that copy.
 */
package com.example.boge;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import berg.bluetooth.boge.R;

import java.util.ArrayList;
import java.util.List;

public class StoreAdapter extends BaseAdapter implements Filterable {
    private LayoutInflater inflater;
    private List<OrgInfo> items;

    private List<OrgInfo> filteredItems;
    /**
     * Guards the one-time snapshot, because Filter runs performFiltering on a worker thread.
     */
    private final Object lock = new Object();
    private ItemNameFilter itemFilter = null;
    public StoreAdapter (Context context, List<OrgInfo> items) {
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items=items;
        itemFilter = new ItemNameFilter();
    }
    /**
     * Returns the name string, not the OrgInfo; the entry itself is kept on the row view's tag.
     */
    @Override
    public Object getItem(int position) {
        return items.get(position).getOrgName();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {

            // A new row is inflated only when there is no recycled one; recycled rows are
            // relabeled below.
            convertView = inflater.inflate(R.layout.support_simple_spinner_dropdown_item,
                    null);
        }
        // Get item
        OrgInfo entry = items.get(position);
        TextView nameView = (TextView) convertView
                .findViewById(android.R.id.text1);
        // Put item into a list item
        nameView.setText(entry.getOrgName());
        nameView.setTag(entry);
        return convertView;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Filter getFilter() {
        return itemFilter;
    }

    private class ItemNameFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();
            // Because the snapshot is taken only once, a shorter prefix widens the results again
            // instead of searching the already narrowed list.
            if (filteredItems == null) {
                synchronized (lock) {
                    filteredItems = new ArrayList<OrgInfo>(items);
                }
            }
            final int count = filteredItems.size(); // Count number of element

            final List<OrgInfo> newValues = new ArrayList<OrgInfo>();
            for (int i = 0; i < count; i++) {
                final OrgInfo value = filteredItems.get(i);
                final String label = value.getLabel();
                // A null prefix matches nothing, while an empty one matches every item that has a
                // label; for example, the prefix "Ab" matches the label "xaBc".
                if (label != null && prefix != null
                        && label.toLowerCase()
                        .contains(prefix.toString().toLowerCase())) {
                    // Append to new values if item matches the filter
                    newValues.add(value);
                }
            }
            results.values = newValues;
            results.count = newValues.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {
            items = (List<OrgInfo>) results.values;
            // An empty result invalidates the data set instead of reporting a change.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
