/*
 * Wraps an item view, with no fields or binding of its own.
 */
package com.qualenex.movietvcollection.ui.home

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class LoadingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
