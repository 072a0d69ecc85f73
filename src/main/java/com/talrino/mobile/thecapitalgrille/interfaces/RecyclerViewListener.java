/*
 * Groups two list click callbacks that both receive the clicked view and its position; the wine
 * callback also carries delete and move-to-first flags.
 */
package com.talrino.mobile.thecapitalgrille.interfaces;

import android.view.View;

public class RecyclerViewListener {

    public interface OnItemClickListener {
         void onItemClickListener(View view, int position);
    }

    public interface OnMyWineItemClickListener {
         void OnMyWineItemClickListener(View view, int position, boolean isDelete, boolean isMoveToFirst);
    }
}
