/*
 * Fills ListView rows from StockRecord entries using inventory_item, five text columns per row.
 * Instead of its own holder class, it uses the ViewHolder type from ItemAdapter, reading its
 * nameText, supplierText, billText, quantityText and amountText fields. A row is inflated only
 * when the ListView offers none to reuse, and every call rewrites all five columns at text size
 * 13. A null list counts as empty.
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

public class InventoryAdapter extends BaseAdapter {
    private LayoutInflater inflater;//解析器
    private List<StockRecord> items;

    public InventoryAdapter(Context context, List<StockRecord> items) {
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
            ViewHolder holder;
            StockRecord item = this.items.get(position);
            // The holder is created and stored in the tag only for a new row. A reused row gets it
            // back from getTag.
            if (view == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.inventory_item, null);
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
            // The field names come from the shared holder. The values shown are category, name,
            // barcode2, weight and volume, in that order.
            holder.nameText.setText(item.getCategory());
            holder.nameText.setTextSize(13);

            holder.supplierText.setText(item.getName());
            holder.supplierText.setTextSize(13);

            holder.billText.setText(item.getBarcode2());
            holder.billText.setTextSize(13);

            holder.quantityText.setText(item.getWeight()+"");
            holder.quantityText.setTextSize(13);

            // Appending "" gives setText a String. A plain int there would be read as a resource
            // id.
            holder.amountText.setText(item.getVolume() + "");
            holder.amountText.setTextSize(13);
        }catch (Exception e){
            // Any exception is logged under "Tag", and the row is still returned.
            Log.d("Tag",e.getMessage());
        }

        return view;

    }




}
