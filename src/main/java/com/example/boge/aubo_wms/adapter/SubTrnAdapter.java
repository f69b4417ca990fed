/*
 * Shows PickDetail lines as rows of name, code, quantity and weight using the subtrn_item layout.
 * The row whose position equals selectedIndex is highlighted in green, and every other row gets a
 * transparent background. selectedIndex is set once in the constructor with no setter, so changing
 * the highlight means creating a new adapter. Rows are inflated only when none is recycled, and
 * the four TextViews are kept in the static ViewHolder stored as the row's tag.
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

import com.example.boge.aubo_wms.model.PickDetail;

import java.util.List;

public class SubTrnAdapter extends BaseAdapter {

    // 定义Inflater
    private LayoutInflater inflater;

    // 定义记录维护
    private List<PickDetail> items;

    // 选中行
    private int selectedIndex;

    public SubTrnAdapter(Context context, List<PickDetail> items, int selectedIndex) {
        // 绑定记录维护
        this.items = items;

        // -1 or any index past the last row leaves every row transparent.
        this.selectedIndex = selectedIndex;

        // 创建Inflater
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Returns 0 for a null list.
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row position is used as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        try {
            // 获取目前行对应的数据
            PickDetail item = (PickDetail) items.get(position);

            ViewHolder holder;

            if (convertView == null) {
                holder = new ViewHolder();
                // 绑定布局文件
                convertView = inflater.inflate(R.layout.subtrn_item, null);

                // 获取行控件
                holder.title = (TextView) convertView.findViewById(R.id.txt1);
                holder.subtitle = (TextView) convertView.findViewById(R.id.txt2);
                holder.detail = (TextView) convertView.findViewById(R.id.txt3);
                holder.extra = (TextView) convertView.findViewById(R.id.txt4);

                // 设置ViewHolder
                convertView.setTag(holder);
            } else {
                // The recycled row's tag holds the holder built at inflation.
                holder = (ViewHolder) convertView.getTag();
            }

            holder.title.setText(item.getName());
            holder.title.setTextSize(13);
            holder.subtitle.setText(item.getCode());
            holder.subtitle.setTextSize(13);
            // Doubles become text by concatenation, e.g. 1.0 shows as "1.0".
            holder.detail.setText(item.getQuantity() + "");
            holder.detail.setTextSize(13);
            holder.extra.setText(item.getWeight() + "");
            holder.extra.setTextSize(13);

            // 高亮选中行
            if (selectedIndex == position) {
                convertView.setBackgroundColor(0xFF00FF00);
            } else {
                // Rows are recycled and may carry the earlier green, so the background must be
                // cleared here.
                convertView.setBackgroundColor(Color.TRANSPARENT);
            }

        } catch (Exception e) {
            Log.d("Tag", e.getMessage());
        }

        return convertView;
    }

    public static class ViewHolder {
        public TextView title;
        public TextView subtitle;
        public TextView detail;
        public TextView extra;
    }
}
