/*
 * Binds a list of StockRecord rows to a list widget, showing category, name, barcode and weight
 * per row in four TextViews at 13sp. getView inflates the down_item layout only when no recycled
 * row is passed. It caches the TextViews in an ItemAdapter.ViewHolder stored as the row's tag and
 * reuses that holder on later calls. getCount treats a null list as empty, while getItem and
 * getView index the list directly.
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

import com.example.boge.aubo_wms.ItemAdapter;
import com.example.boge.aubo_wms.model.StockRecord;

import java.util.List;

public class DownAdapter extends BaseAdapter {

    // 定义Inflater
    private LayoutInflater inflater;

    // 定义记录维护
    private List<StockRecord> items;

    public DownAdapter(Context context, List<StockRecord> items) {
        // 绑定记录维护
        this.items = items;

        // 创建Inflater
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the widget asks for no views.
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so a row's id shifts when rows before it are added or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        try {
            // 获取目前行对应的数据
            StockRecord stock = (StockRecord) items.get(position);

            ItemAdapter.ViewHolder holder;

            if (convertView == null) {
                holder = new ItemAdapter.ViewHolder();
                // 绑定布局文件
                convertView = inflater.inflate(R.layout.down_item, null);

                // 获取行控件
                holder.nameText = (TextView) convertView.findViewById(R.id.txt1);
                holder.supplierText = (TextView) convertView.findViewById(R.id.txt2);
                holder.billText = (TextView) convertView.findViewById(R.id.txt3);
                holder.quantityText = (TextView) convertView.findViewById(R.id.txt4);

                // 设置ViewHolder
                convertView.setTag(holder);
            } else {
                // A recycled row carries the holder set when it was inflated, so the view lookups
                // are not repeated.
                holder = (ItemAdapter.ViewHolder) convertView.getTag();
            }

            holder.nameText.setText(stock.getCategory());
            holder.nameText.setTextSize(13);
            holder.supplierText.setText(stock.getName());
            holder.supplierText.setTextSize(13);
            holder.billText.setText(stock.getBarcode2());
            holder.billText.setTextSize(13);
            // The double weight is turned into text by concatenation, e.g. 12.5 becomes "12.5".
            holder.quantityText.setText(stock.getWeight() + "");
            holder.quantityText.setTextSize(13);

        } catch (Exception e) {
            Log.d("Tag", e.getMessage());
        }

        return convertView;
    }
}
