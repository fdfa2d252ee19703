/*
 * Callback for a tap on a row, given the view, its adapter position and the item object at that
 * position.
 */
package com.galnonia.lovequotesmessages.adapters;

import android.view.View;

public interface OnItemDataClickListener {
   void onItemDataClick(View v, int position, Object data);
}
