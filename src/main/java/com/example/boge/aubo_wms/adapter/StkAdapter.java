/*
 * Fills ListView rows from StockRecord entries using stk_item, with five columns per row. getView
 * inflates a row only when the ListView offers none to reuse, and stores a StkHolder in its tag.
 * Each call then writes barcode2, category, name, code and weight into txt1 to txt5 at size 13. A
 * null list gives a count of zero, so no rows are drawn.
 */
package com.example.boge.aubo_wms.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import berg.bluetooth.boge.R;

import com.example.boge.aubo_wms.model.StockRecord;

import java.util.List;

public class StkAdapter extends BaseAdapter {
    private LayoutInflater inflater;//解析器
    /**
     * Not copied, so edits made by the caller show up on the next redraw.
     */
    private List<StockRecord> items;

    public StkAdapter(Context context, List<StockRecord> items) {
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return this.items != null ? this.items.size(): 0;
    }

    @Override
    public Object getItem(int position) {
        // Throws for a null list or an out-of-range position, since there is no guard here.
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it is not stable across inserts or removals.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        try {
            StkHolder detailHolder;
            StockRecord item = this.items.get(position);
            // View lookups happen only on first inflation. Reused rows get their holder back from
            // the tag.
            if (view == null) {
                detailHolder = new StkHolder();
                view = inflater.inflate(R.layout.stk_item, null);
                detailHolder.nameView = (TextView) view
                        .findViewById(R.id.txt1);
                detailHolder.codeView = (TextView) view
                        .findViewById(R.id.txt2);
                detailHolder.qtyView = (TextView) view
                        .findViewById(R.id.txt3);
                detailHolder.batchView = (TextView) view
                        .findViewById(R.id.txt4);
                detailHolder.stockView = (TextView) view
                        .findViewById(R.id.txt5);
                view.setTag(detailHolder);
            } else {
                detailHolder = (StkHolder) view.getTag();
            }
            detailHolder.nameView.setText(item.getBarcode2());
            detailHolder.nameView.setTextSize(13);
            detailHolder.codeView.setText(item.getCategory());//货品编号
            detailHolder.codeView.setTextSize(13);
            detailHolder.qtyView.setText(item.getName());
            detailHolder.qtyView.setTextSize(13);
            // The "" suffix converts the value to text. For an int, this keeps setText from
            // treating it as a resource id.
            detailHolder.batchView.setText(item.getCode()+"");//批号
            detailHolder.batchView.setTextSize(13);
            detailHolder.stockView.setText(item.getWeight()+"");//库存
            detailHolder.stockView.setTextSize(13);
        }catch (Exception e){
            // Failures while binding are logged under "Tag", and the row is returned as far as it
            // was filled.
            Log.d("Tag",e.getMessage());
        }

        return view;

    }


    /**
     * Caches the five text views of one inflated stk_item row.
     */
    public static class StkHolder {
        public TextView nameView;
        public TextView codeView;
        public TextView qtyView;
        public TextView batchView;
        public TextView stockView;
    }
}
