/*
 * Supplies ListView rows from a list of Product entries, with one position highlighted in green.
 * getView inflates ret_stock_item only when the ListView has no row to reuse, and keeps a
 * RetStockHolder in the tag. On every call it fills category, code, weight and price, then sets
 * the background. The highlighted position comes from the constructor, and no member changes it
 * later.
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

public class RetStockAdapter extends BaseAdapter {
    private LayoutInflater inflater;//解析器
    private List<Product> items;
    // 当前选中的项
    private int selectedPosition;

    public RetStockAdapter(Context context, List<Product> items,int selectedPosition) {
        this.items = items;
        this.selectedPosition = selectedPosition;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty rather than throwing.
        return this.items != null ? this.items.size(): 0;
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        try {
            RetStockHolder detailHolder;
            Product item = this.items.get(position);
            // Only rows with no view to reuse are inflated. For the rest, the holder is taken back
            // from the tag.
            if (view == null) {
                detailHolder = new RetStockHolder();
                view = inflater.inflate(R.layout.ret_stock_item, null);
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
                detailHolder = (RetStockHolder) view.getTag();
            }
            detailHolder.nameView.setText(item.getCategory());
            detailHolder.nameView.setTextSize(13);
            detailHolder.codeView.setText(item.getCode() );
            detailHolder.codeView.setTextSize(13);
            // Appending "" gives setText a String. For an int, this avoids it being read as a
            // resource id.
            detailHolder.qtyView.setText(item.getWeight() + "");
            detailHolder.qtyView.setTextSize(13);
            detailHolder.stockView.setText(item.getPrice() + "");
            detailHolder.stockView.setTextSize(13);

            // Both branches set a colour because a reused row may keep the green of the row it
            // showed before. If row 0 is selected and scrolled off, the else branch clears its
            // view when it is reused for row 7.
            if (selectedPosition == position) {
                view.setBackgroundColor(Color.GREEN);
            } else {
                view.setBackgroundColor(Color.TRANSPARENT);
            }
        } catch (Exception e) {
            // Any binding failure is logged, and the row is still returned.
            Log.d("Tag", e.getMessage());
        }

        return view;
    }

    /**
     * Caches the four text views of one inflated ret_stock_item row in its tag.
     */
    public static class RetStockHolder {
        public TextView nameView;
        public TextView codeView;
        public TextView qtyView;
        public TextView stockView;
    }
}
