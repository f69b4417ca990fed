/*
 * Moves OperationActivity back one page per click by decrementing its shared currentPage and
 * redisplaying it.
 */
package com.example.boge.iot;

import android.view.View;

class BackClickListener implements View.OnClickListener {
    final OperationActivity activity;

    BackClickListener(OperationActivity operationActivity) {
        this.activity = operationActivity;
    }

    @Override
    public void onClick(View view) {
        if (this.activity.currentPage != 0) {
            OperationActivity operationActivity = this.activity;
            operationActivity.currentPage--;
            this.activity.showPage(this.activity.currentPage);
            return;
        }
        // Only page 0 reaches this line, so back from the first page closes the activity.
        this.activity.finish();
    }
}
