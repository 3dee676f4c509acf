/*
 * Callback fired with the clicked view and its position in a list.
 */
package com.selterio.akash.reachoutnew.models;

import android.view.View;

public interface OnItemClickListener {
    void OnItemClick(View view, int position);
}
