/*
 * Holds the loading footer row, which binds no data.
 */
package com.qualenex.movietvcollection.ui.search

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class LoadingViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
}
