/*
 * Forwards a long press to the adapter's listener with the row position captured at bind time, and
 * returns true so the press is consumed.
 */
package com.example.boge.aubo_wms.adapter;

import android.view.View;

// 实现长按事件接口
class ItemLongClickListener implements View.OnLongClickListener {

    final StockInventoryAdapter adapter;
    final int position;

    ItemLongClickListener(StockInventoryAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public boolean onLongClick(View view) {
        adapter.listener.onItemLongClick(position);
        return true;
    }
}
