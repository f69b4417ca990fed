/*
 * Fills ListView rows from StockRecord entries using the prdfeed_item layout, five columns per
 * row. It reuses ItemAdapter's ViewHolder, which is created and tagged on newly inflated rows and
 * read back from the tag on reused ones. Each getView call writes barcode2, category, name, code
 * and weight into txt1 to txt5 at text size 13. A null list counts as empty.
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

import com.example.boge.aubo_wms.ItemAdapter.ViewHolder;
import com.example.boge.aubo_wms.model.StockRecord;

import java.util.List;

public class PrdFeedListAdapter extends BaseAdapter {
    private LayoutInflater inflater;//解析器
    /**
     * Kept by reference and read on every getView.
     */
    private List<StockRecord> items;

    public PrdFeedListAdapter(Context context, List<StockRecord> items) {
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
        // The id equals the position, so it changes when items before it are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        try {
            ViewHolder holder;
            StockRecord item = this.items.get(position);
            // New rows are inflated and tagged here. Reused rows keep the holder set on them
            // earlier.
            if (view == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.prdfeed_item, null);
                holder.nameText = (TextView) view
                        .findViewById(R.id.txt1);
                holder.supplierText = (TextView) view
                        .findViewById(R.id.txt2);
                holder.billText = (TextView) view
                        .findViewById(R.id.txt3);
                holder.quantityText = (TextView) view
                        .findViewById(R.id.txt4);
                holder.amountText = (TextView) view
                        .findViewById(R.id.txt5);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // nameText gets the barcode2 value and supplierText gets the category. The holder's
            // field names don't describe these values.
            holder.nameText.setText(item.getBarcode2());
            holder.nameText.setTextSize(13);

            holder.supplierText.setText(item.getCategory());
            holder.supplierText.setTextSize(13);

            holder.billText.setText(item.getName());
            holder.billText.setTextSize(13);

            // The "" suffix makes a String, so an int value is not read by setText as a resource
            // id.
            holder.quantityText.setText(item.getCode()+"");
            holder.quantityText.setTextSize(13);

            holder.amountText.setText(item.getWeight() + "");
            holder.amountText.setTextSize(13);
        }catch (Exception e){
            // Exceptions are logged, and the row is returned as far as it was filled.
            Log.d("Tag",e.getMessage());
        }

        return view;

    }




}
