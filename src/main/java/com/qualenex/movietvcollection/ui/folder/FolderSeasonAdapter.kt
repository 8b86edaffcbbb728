/*
 * Shows a list of seasons as cards, each inflated from item_list_folder and filled by
 * FolderViewSeasonHolder. The owner pushes a new list through setSeasonList, which replaces the
 * whole list and redraws every row. A tap on a card is forwarded to the listener with the row
 * position and its season.
 */
package com.qualenex.movietvcollection.ui.folder

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.qualenex.movietvcollection.R
import com.qualenex.movietvcollection.model.Season

class FolderSeasonAdapter(private val listener: FolderFragment_) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Starts empty, so the list shows no rows until setSeasonList is first called.
     */
    private var listOfSeasons: List<Season> = emptyList()

    interface OnAdapterListener {
        fun onCardClicked(position: Int, season: Season)
    }

    /**
     * Every view type gets the same season holder; viewType is never consulted.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_list_folder, parent, false)
        return FolderViewSeasonHolder(view)
    }

    override fun getItemCount(): Int {
        return listOfSeasons.size
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        (viewHolder as FolderViewSeasonHolder).bindView(listOfSeasons[position])
        // The position is captured when the row is bound; it stays current because setSeasonList
        // rebinds every row.
        viewHolder.itemView.setOnClickListener { listener.onCardClicked(position, listOfSeasons[position]) }
    }

    /**
     * Keeps a reference to the caller's list, and notifyDataSetChanged forces a full rebind.
     */
    fun setSeasonList(listOfSeasons: List<Season>) {
        this.listOfSeasons = listOfSeasons
        notifyDataSetChanged()
    }
}
