/*
 * Plain RecyclerView holder that only wraps the given item view.
 */
package com.qualenex.movietvcollection.ui.discover_

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class LoadingViewHolder(
    itemView: View
) : RecyclerView.ViewHolder(itemView) {
}
