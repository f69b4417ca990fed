/*
 * Fills ListView rows from a list of StockRecord entries, five columns per row, using
 * directallocate_item. getView inflates a row only when none is offered for reuse, and keeps a
 * DirectAllocateHolder in its tag. On every call it rewrites all five columns, each at text size
 * 13. A null list gives a count of zero.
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

public class DirectAllocateAdapter extends BaseAdapter {
    private LayoutInflater inflater;//解析器
    /**
     * Read by reference on every getView, so the caller's later edits show up once the list is
     * redrawn.
     */
    private List<StockRecord> items;

    public DirectAllocateAdapter(Context context, List<StockRecord> items) {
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
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        try {
            DirectAllocateHolder detailHolder;
            StockRecord item = this.items.get(position);
            // A new row is built only when the ListView has none to reuse. Otherwise the holder
            // stored earlier in the tag is taken back.
            if (view == null) {
                detailHolder = new DirectAllocateHolder();
                view = inflater.inflate(R.layout.directallocate_item, null);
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
                detailHolder = (DirectAllocateHolder) view.getTag();
            }
            // Column order is getBarcode2, getCategory, getName, getCode, then getWeight, in views
            // txt1 to txt5.
            detailHolder.nameView.setText(item.getBarcode2());
            detailHolder.nameView.setTextSize(13);
            detailHolder.codeView.setText(item.getCategory());//货品编号
            detailHolder.codeView.setTextSize(13);
            detailHolder.qtyView.setText(item.getName());
            detailHolder.qtyView.setTextSize(13);
            // Appending "" makes the value a String. For an int, setText would otherwise treat it
            // as a resource id.
            detailHolder.batchView.setText(item.getCode()+"");//批号
            detailHolder.batchView.setTextSize(13);
            detailHolder.stockView.setText(item.getWeight()+"");//库存
            detailHolder.stockView.setTextSize(13);
        }catch (Exception e){
            // Binding errors are only logged, and the row comes back as far as it was filled.
            Log.d("Tag",e.getMessage());
        }

        return view;

    }


    /**
     * Caches the five text views of one inflated row in its tag.
     */
    public static class DirectAllocateHolder {
        public TextView nameView;
        public TextView codeView;
        public TextView qtyView;
        public TextView batchView;
        public TextView stockView;
    }
}
