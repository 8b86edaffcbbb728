/*
 * Holds the full-width loading cell, which has no data to bind.
 */
package com.qualenex.movietvcollection.ui.all

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class LoadingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
