/*
 * Fills ListView rows from a list of LineItem entries using ret_stockdetail_item, with five
 * columns per row. For each row, getView turns the item's getQuantity() value into a display name
 * by searching the shared AppConfig.orgList, then writes code, name, that name, unit and weight. A
 * row is inflated and given a RetStockDetailHolder only when none is offered for reuse.
 * AppConfig.orgList must be non-null when rows are drawn.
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

import com.example.boge.aubo_wms.model.LineItem;
import com.example.boge.util.AppConfig;

import java.util.List;

public class RetStockDetailAdapter extends BaseAdapter {
    private LayoutInflater inflater;//解析器
    /**
     * Read by reference on each getView.
     */
    private List<LineItem> items;

    public RetStockDetailAdapter(Context context, List<LineItem> items) {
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
            RetStockDetailHolder detailHolder;
            LineItem item = this.items.get(position);
            // New rows are inflated and tagged here. Reused rows take their holder from the tag.
            if (view == null) {
                detailHolder = new RetStockDetailHolder();
                view = inflater.inflate(R.layout.ret_stockdetail_item, null);
                detailHolder.nameView = (TextView) view
                        .findViewById(R.id.txt1);
                detailHolder.codeView = (TextView) view
                        .findViewById(R.id.txt2);
                detailHolder.batchView = (TextView) view
                        .findViewById(R.id.txt3);
                detailHolder.lineNo = (TextView) view
                        .findViewById(R.id.txt4);
                detailHolder.stockView = (TextView) view
                        .findViewById(R.id.txt5);
                view.setTag(detailHolder);
            } else {
                detailHolder = (RetStockDetailHolder) view.getTag();
            }
            // 按编号在全局列表中查找显示名称
            String unit = "";
            // This is a linear scan, and break keeps the first match. If orgList holds ids 1, 2, 3
            // and getQuantity() gives 2, unit becomes the second entry's name. With no match, unit
            // stays "" and the column is empty. The scan runs again for every row drawn.
            for (int i = 0; i < AppConfig.orgList.size(); i++) {
                if (AppConfig.orgList.get(i).getOrgId() == item.getQuantity()){
                    unit = AppConfig.orgList.get(i).getOrgName();
                    break;
                }
            }
            detailHolder.codeView.setText(item.getCode());
            // The setText and setTextSize calls are interleaved across the two views, but each
            // view ends up with its text and size 13.
            detailHolder.nameView.setTextSize(13);
            detailHolder.nameView.setText(item.getName());
            detailHolder.codeView.setTextSize(13);
            // The third column shows the name found above, and lineNo then shows getUnit().
            detailHolder.batchView.setText(unit + "");
            detailHolder.batchView.setTextSize(13);
            detailHolder.lineNo.setText(item.getUnit() + "");
            detailHolder.lineNo.setTextSize(13);
            detailHolder.stockView.setText(item.getWeight() + "");
            detailHolder.stockView.setTextSize(13);

        } catch (Exception e) {
            // Any exception, including one thrown during the lookup, is logged, and the row is
            // returned as far as it was filled.
            Log.d("Tag", e.getMessage());
        }

        return view;
    }

    /**
     * Caches the five text views of one inflated ret_stockdetail_item row.
     */
    public static class RetStockDetailHolder {
        public TextView nameView;
        public TextView codeView;
        public TextView batchView;
        public TextView lineNo;
        public TextView stockView;
    }
}
