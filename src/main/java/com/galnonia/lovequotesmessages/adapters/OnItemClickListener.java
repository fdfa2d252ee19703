/*
 * Callback for a tap on a list row, given the tapped view and its adapter position.
 */
package com.galnonia.lovequotesmessages.adapters;

import android.view.View;

public interface OnItemClickListener {
   void onItemClick(View v, int position);
}
