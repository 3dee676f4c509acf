/*
 * Callback giving the clicked view and the item's position.
 */
package com.selterio.akash.reachoutnew.utilities;

import android.view.View;

public interface ItemClickListener {
    public void onItemClick(View v, int position);
}
