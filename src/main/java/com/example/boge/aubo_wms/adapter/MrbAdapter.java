/*
 * Supplies ListView rows from a list of Measure entries and highlights one position fixed in the
 * constructor. getView inflates mrb_item only when the ListView has no row to reuse, and keeps an
 * MrbHolder in the view's tag. On every call it fills name, code, quantity and stock, each at text
 * size 13, and then sets the background, green for the selected position and transparent
 * otherwise. A null list counts as empty.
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

import com.example.boge.aubo_wms.model.Measure;

import java.util.List;

public class MrbAdapter extends BaseAdapter {
    private LayoutInflater inflater;//解析器
    private List<Measure> items;
    // 当前选中的项
    private int selectedPosition;

    public MrbAdapter(Context context, List<Measure> items,int selectedPosition) {
        this.items = items;
        this.selectedPosition = selectedPosition;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return this.items != null ? this.items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so it does not follow an item that moves within the list.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        try {
            MrbHolder detailHolder;
            Measure item = this.items.get(position);
            // A new row and holder are made only here. Reused rows carry their MrbHolder in the
            // tag.
            if (view == null) {
                detailHolder = new MrbHolder();
                view = inflater.inflate(R.layout.mrb_item, null);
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
                detailHolder = (MrbHolder) view.getTag();
            }
            detailHolder.nameView.setText(item.getName());
            detailHolder.nameView.setTextSize(13);
            detailHolder.codeView.setText(item.getCode());
            detailHolder.codeView.setTextSize(13);
            // getQty and getStock are appended to "" so setText gets text rather than, for an int,
            // a resource id.
            detailHolder.qtyView.setText(item.getQty() + "");
            detailHolder.qtyView.setTextSize(13);
            detailHolder.stockView.setText(item.getStock() + "");
            detailHolder.stockView.setTextSize(13);

            // The else branch is needed because a reused view may still be green from the selected
            // position. Without it, a second row would look selected.
            if (selectedPosition == position) {
                view.setBackgroundColor(Color.GREEN);
            } else {
                view.setBackgroundColor(Color.TRANSPARENT);
            }
        } catch (Exception e) {
            // Any exception while binding is logged, and the row is returned as far as it was
            // filled.
            Log.d("Tag", e.getMessage());
        }

        return view;
    }

    /**
     * Caches the four text views of one inflated mrb_item row.
     */
    public static class MrbHolder {
        public TextView nameView;
        public TextView codeView;
        public TextView qtyView;
        public TextView stockView;
    }
}
