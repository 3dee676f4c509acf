/*
 * Callbacks for edit, delete and new actions, each given the tapped view and the item's list
 * position.
 */
package com.selterio.akash.reachoutnew.utilities;

import android.view.View;

public interface ActionClickListener {
    public void onEditListener(View v, int position);
    public void onDeleteListener(View v,int position);
    public void onNewListener(View v,int position);
}
