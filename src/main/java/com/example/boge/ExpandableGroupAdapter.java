/*
 * Feeds a list of ExpandableGroup sections to SectionedAdapter: each group gives one header
 * showing its name and one row per child. Binding a row attaches a DeviceFunctionClickListener,
 * which reads back this adapter's groups and context, so both are shared with the click handling.
 */
package com.example.boge;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;

import androidx.recyclerview.widget.RecyclerView;

import com.example.boge.holder.HeaderHolder;
import com.example.boge.holder.ItemHolder;

import dmax.dialog.SpotsDialog;

import java.util.List;

public class ExpandableGroupAdapter extends SectionedAdapter implements SectionInflater {
    /**
     * Package-visible so the click listener can look up a row's name by group and child index.
     */
    List<ExpandableGroup> groups;
    protected Context context = null;
    public ExpandableGroupAdapter(Context context, List<ExpandableGroup> groups) {

        this.context = context;
        this.groups = groups;
        new SpotsDialog(context, "正在加载，请稍后...");

    }

    @Override
    protected int getSectionItemCount(int section) {
        // A null or empty list gives no items; otherwise the section must be a valid index and
        // that group's children must be set.
        if (groups == null || groups.isEmpty()) {
            return 0;
        }
        return groups.get(section).getChildren().size();
    }

    @Override
    protected int getSectionCount() {
        if (groups == null || groups.isEmpty()) {
            return 0;
        }
        Log.d("Tag","test:" + groups.size() + "");
        return groups.size();
    }

    @Override
    public LayoutInflater getInflater() {
        return LayoutInflater.from(context);
    }


    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, int groupPosition, int childPosition) {

        ItemHolder itemHolder = (ItemHolder) holder;
        itemHolder.bind(groups.get(groupPosition).getChildren().get(childPosition));

        // A new listener is made on each bind, so it carries the positions of the row currently
        // held by this holder.
        itemHolder.itemView.setOnClickListener(new DeviceFunctionClickListener(this,groupPosition,childPosition));

    }


    @Override
    protected void bindHeader(RecyclerView.ViewHolder holder, int groupPosition) {
        HeaderHolder headerHolder = (HeaderHolder) holder;
        headerHolder.bind(groups.get(groupPosition).getName());
    }
}
