/*
 * Supplies ListView rows from a list of Product entries and highlights the row chosen at
 * construction. getView inflates cgrk_item1 only when the ListView has no view to reuse, and
 * stores a CgrkItemHolder in that view's tag. On every call it rewrites the four text columns and
 * the background. No member changes selectedPosition after the constructor, so moving the
 * highlight means creating a new adapter.
 */
package com.example.boge.aubo_wms.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import berg.bluetooth.boge.R;

import com.example.boge.aubo_wms.model.Product;

import java.util.List;

public class CgrkItemAdapter extends BaseAdapter {
    private LayoutInflater inflater;//解析器
    private List<Product> items;
    // 当前选中的项
    private int selectedPosition;

    public CgrkItemAdapter(Context context, List<Product> items,int selectedPosition) {
        this.items = items;
        this.selectedPosition = selectedPosition;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView shows no rows instead of throwing.
        return this.items != null ? this.items.size(): 0;
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids shift whenever items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        try {
            CgrkItemHolder detailHolder;
            Product item = this.items.get(position);
            // view is null only when there is no row to reuse. A reused row already has its holder
            // in the tag, so findViewById is skipped for it.
            if (view == null) {
                detailHolder = new CgrkItemHolder();
                view = inflater.inflate(R.layout.cgrk_item1, null);
                detailHolder.nameView = (TextView) view
                        .findViewById(R.id.txt1);
                detailHolder.codeView = (TextView) view
                        .findViewById(R.id.txt2);
                detailHolder.qtyView = (TextView) view
                        .findViewById(R.id.txt3);
                detailHolder.stockView = (TextView) view
                        .findViewById(R.id.txt4);
                view.setTag(detailHolder);
            } else {
                detailHolder = (CgrkItemHolder) view.getTag();
            }
            detailHolder.nameView.setText(item.getCategory());
            // The size is in scaled pixels, the default unit of setTextSize(float).
            detailHolder.nameView.setTextSize(13);
            detailHolder.codeView.setText(item.getCode() );
            detailHolder.codeView.setTextSize(13);
            // Appending "" turns the value into text. An int passed straight to setText would be
            // read as a string resource id.
            detailHolder.qtyView.setText(item.getWeight() + "");
            detailHolder.qtyView.setTextSize(13);
            detailHolder.stockView.setText(item.getPrice() + "");
            detailHolder.stockView.setTextSize(13);

            // Both branches are needed because a reused row may still be green from an earlier
            // position. If position 2 is selected and its view is reused for position 5, the else
            // branch clears the green.
            if (selectedPosition == position) {
                view.setBackgroundColor(Color.GREEN);
            } else {
                view.setBackgroundColor(Color.TRANSPARENT);
            }
        } catch (Exception e) {
            // Any exception while binding is logged under the tag "Tag", and the view is returned
            // as far as it was filled.
            Log.d("Tag", e.getMessage());
        }

        return view;
    }

    /**
     * Holds the row's four text views in the view tag, so they are looked up only once per
     * inflated row.
     */
    public static class CgrkItemHolder {
        public TextView nameView;
        public TextView codeView;
        public TextView qtyView;
        public TextView stockView;
    }
}
