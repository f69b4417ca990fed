/*
 * Feeds StockRecord rows to a RecyclerView. onCreateViewHolder inflates stockinventory_item, and
 * the nested ViewHolder looks up its seven TextViews once. onBindViewHolder then fills them with a
 * label prefix and the record's name, material code, barcode, warehouse, location, batch and
 * stock. When a long-press listener has been set, each bind attaches an ItemLongClickListener that
 * reports the bound position through the adapter's listener field.
 */
package com.example.boge.aubo_wms.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import berg.bluetooth.boge.R;

import com.example.boge.aubo_wms.model.StockRecord;

import java.util.List;

public class StockInventoryAdapter extends RecyclerView.Adapter {

    // 定义Inflater
    private LayoutInflater inflater;

    // 定义记录维护
    private List<StockRecord> items;

    // 定义监听事件
    OnItemLongClickListener listener;

    public StockInventoryAdapter(Context context, List<StockRecord> items) {
        // 绑定记录维护
        this.items = items;

        // 创建Inflater
        inflater = LayoutInflater.from(context);

    }

    @Override
    public int getItemCount() {
        // The list is read without a null check, so the constructor must get a non-null list.
        return items.size();
    }

    // 设置长按事件监听器
    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        // Set this before rows are bound; rows bound while it is null get no long-press handler.
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // 绑定布局文件
        View convertView = inflater.inflate(R.layout.stockinventory_item, null);

        // The row is inflated without a parent, and the holder finds its views once here.
        return new ViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // onCreateViewHolder only ever builds the nested ViewHolder, so this cast holds.
        ViewHolder viewHolder = (ViewHolder) holder;

        StockRecord item = items.get(position);

        // Several labels read getters whose names differ from the fields they return. getBarcode
        // returns warehouse and getBarcode2 returns barcode.
        viewHolder.nameText.setText(new StringBuilder("").append(item.getName()).toString());
        // Each label is a fixed prefix plus the value; a null value appends the text null.
        viewHolder.materialText.setText(new StringBuilder("物料编码:").append(item.getCategory()).toString());
        viewHolder.barcodeText.setText(new StringBuilder("条码:").append(item.getBarcode2()).toString());
        viewHolder.warehouseText.setText(new StringBuilder("仓库:").append(item.getBarcode()).toString());
        viewHolder.locationText.setText(new StringBuilder("仓位:").append(item.getLocation()).toString());
        viewHolder.batchText.setText(new StringBuilder("批号:").append(item.getCode()).toString());
        // getWeight is shown as stock, so a weight of 3.0 reads 库存:3.0.
        viewHolder.stockText.setText(new StringBuilder("库存:").append(item.getWeight()).toString());

        // 设置长按
        if (listener != null)
            viewHolder.itemView.setOnLongClickListener(new ItemLongClickListener(this, position));

    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView nameText;
        public TextView materialText;
        public TextView barcodeText;
        public TextView warehouseText;
        public TextView locationText;
        public TextView batchText;
        public TextView stockText;

        public ViewHolder(View view) {
            super(view);

            // 获取行控件
            nameText = (TextView) view.findViewById(R.id.txt1);
            materialText = (TextView) view.findViewById(R.id.txt2);
            barcodeText = (TextView) view.findViewById(R.id.txt3);
            warehouseText = (TextView) view.findViewById(R.id.txt4);
            locationText = (TextView) view.findViewById(R.id.txt5);
            batchText = (TextView) view.findViewById(R.id.txt6);
            stockText = (TextView) view.findViewById(R.id.txt7);
        }

    }

    // 定义长按事件接口
    public interface OnItemLongClickListener {

        /**
         * Receives the position captured when the row was bound.
         */
        void onItemLongClick(int position);
    }

}
