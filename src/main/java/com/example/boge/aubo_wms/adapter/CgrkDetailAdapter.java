/*
 * Shows a list of StockRecord entries in a RecyclerView, one card per record. onCreateViewHolder
 * inflates cgrk_detail_item1 and wraps it in a CgrkDetailHolder, which finds its seven text views
 * once. onBindViewHolder then fills those views for the record at the given position, putting a
 * Chinese label before each value. The list passed to the constructor is kept by reference and
 * read again on every bind, so later changes to it show up on the next bind.
 */
package com.example.boge.aubo_wms.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import berg.bluetooth.boge.R;

import com.example.boge.aubo_wms.model.StockRecord;

import java.util.List;

public class CgrkDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater inflater;//解析器
    /**
     * Kept as given and not copied. It must not be null, because getItemCount calls size() on it
     * with no check.
     */
    private List<StockRecord> items;

    public CgrkDetailAdapter(Context context, List<StockRecord> items) {
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // This cast always works, because onCreateViewHolder only ever returns CgrkDetailHolder
        // instances.
        CgrkDetailHolder detailHolder = (CgrkDetailHolder)holder;
        StockRecord item = this.items.get(position);

        // StringBuilder.append writes a null reference as the text null, so a missing value shows
        // as that word instead of throwing.
        detailHolder.title.setText(new StringBuilder("").append(item.getName()).toString());
        detailHolder.materialCode.setText(new StringBuilder("物料编码:").append(item.getCategory()).toString());
        detailHolder.barcode.setText(new StringBuilder("条码:").append(item.getBarcode2()).toString());
        // The line labelled 仓库 is filled from getBarcode(), and the 条码 line above it is filled
        // from getBarcode2().
        detailHolder.warehouse.setText(new StringBuilder("仓库:").append(item.getBarcode()).toString());
        detailHolder.location.setText(new StringBuilder("仓位:").append(item.getLocation()).toString());
        detailHolder.batchNo.setText(new StringBuilder("批号:").append(item.getCode()).toString());
        detailHolder.stockQty.setText(new StringBuilder("库存:").append(item.getWeight()).toString());


    }


    public class CgrkDetailHolder extends RecyclerView.ViewHolder  {
        public TextView title;
        public TextView materialCode;
        public TextView barcode;
        public TextView warehouse;
        public TextView location;
        public TextView batchNo;
        public TextView stockQty;

        /**
         * Each text view is found once, when the holder is created, so binding only has to set
         * text.
         */
        public CgrkDetailHolder(@NonNull View itemView) {
            super(itemView);
            title = (TextView) itemView
                    .findViewById(R.id.txt1);
            materialCode = (TextView) itemView
                    .findViewById(R.id.txt2);
            barcode = (TextView) itemView
                    .findViewById(R.id.txt3);
            warehouse = (TextView) itemView
                    .findViewById(R.id.txt4);
            location = (TextView)itemView
                    .findViewById(R.id.txt5);
            batchNo = (TextView) itemView
                    .findViewById(R.id.txt6);
            stockQty = (TextView) itemView
                    .findViewById(R.id.txt7);

        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every position uses this one layout; viewType is never read.
        View view = inflater.inflate(R.layout.cgrk_detail_item1, null);
        return new CgrkDetailHolder(view);
    }
}
