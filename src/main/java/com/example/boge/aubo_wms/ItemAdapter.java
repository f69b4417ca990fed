/*
 * Feeds a ListView from a list of StockRecord, one cgrk_item row per record with five text
 * columns: barcode2, category, name, code and price, each at size 13. Rows are recycled through a
 * ViewHolder kept in the view's tag, so the findViewById lookups run only when a row is first
 * inflated.
 */
package com.example.boge.aubo_wms;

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

public class ItemAdapter extends BaseAdapter {


    public static class ViewHolder{
        public TextView nameText;
        public TextView supplierText;
        public TextView billText;
        public TextView quantityText;
        public TextView amountText;

    }

    /**
     * Held by reference, not copied, so changes the caller makes to its list appear the next time
     * rows are read.
     */
    private List<StockRecord> items;
    private LayoutInflater inflater;

    public ItemAdapter(Context context, List<StockRecord> items) {
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list shows as zero rows.
        if(items!=null)
            return items.size();
        else
            return 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so after a removal the same id names a different record.
        return position;
    }

    @Override
    public View getView(int position, View convertView,ViewGroup parent) {
        try {
            StockRecord item2 = items.get(position);
            ViewHolder holder=null;
            // With no row to reuse, one is inflated and its five views are cached in the tag.
            // Otherwise the cached holder from the recycled row is used.
            if(convertView==null){
                holder=new ViewHolder();
                convertView=inflater.inflate(R.layout.cgrk_item,null);
                //通过实例化对象，查找控件
                holder.nameText=(TextView) convertView.findViewById(R.id.txt1);
                holder.supplierText=(TextView) convertView.findViewById(R.id.txt2);
                holder.billText=(TextView) convertView.findViewById(R.id.txt3);
                holder.quantityText=(TextView) convertView.findViewById(R.id.txt4);
                holder.amountText=(TextView) convertView.findViewById(R.id.txt5);
                convertView.setTag(holder);
            }else{
                holder=(ViewHolder) convertView.getTag();
            }
            //设置各个控件的显示
            holder.nameText.setText(item2.getBarcode2());
            holder.nameText.setTextSize(13);
            holder.supplierText.setText(item2.getCategory());
            holder.supplierText.setTextSize(13);
            holder.billText.setText(item2.getName());
            holder.billText.setTextSize(13);
            // Concatenating with "" turns the value into text before it is passed to setText.
            holder.quantityText.setText("" + item2.getCode());
            holder.quantityText.setTextSize(13);
            holder.amountText.setText("" + item2.getPrice());
            holder.amountText.setTextSize(13);
        } catch (Exception e) {
            // A failure while binding is only logged, and the row is returned as it stands.
            Log.d("Tag",e.getMessage());
        }

        return convertView;
    }


}
