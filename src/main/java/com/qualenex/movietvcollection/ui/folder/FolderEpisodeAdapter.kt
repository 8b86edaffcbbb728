/*
 * Shows a list of episodes in a RecyclerView: setEpisodeList replaces the whole list and redraws
 * it, each row is inflated from the folder item layout and filled by its holder, and tapping a row
 * hands the position and episode to the owning FolderFragment_.
 */
package com.qualenex.movietvcollection.ui.folder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.NonNull
import androidx.recyclerview.widget.RecyclerView
import com.qualenex.movietvcollection.R
import com.qualenex.movietvcollection.model.Episode

class FolderEpisodeAdapter(private val listener: FolderFragment_) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var listOfEpisodes = listOf<Episode>()
    @NonNull
    override fun onCreateViewHolder(@NonNull parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view: View = inflater.inflate(R.layout.item_list_folder, parent, false)
        return FolderViewEpisodeHolder(view)
    }

    override fun getItemCount(): Int {
        return listOfEpisodes.size
    }

    override fun onBindViewHolder(@NonNull viewHolder: RecyclerView.ViewHolder, position: Int) {
        (viewHolder as FolderViewEpisodeHolder).bindView(listOfEpisodes[position])
        // The click lambda captures the position at bind time; because setEpisodeList calls
        // notifyDataSetChanged, every visible row is rebound and its captured position is
        // refreshed.
        viewHolder.itemView.setOnClickListener { listener.onCardClicked(position, listOfEpisodes[position]) }
    }

    fun setEpisodeList(listOfEpisodes: List<Episode>) {
        this.listOfEpisodes = listOfEpisodes
        notifyDataSetChanged()
    }

    interface OnAdapterListener {
        fun onCardClicked(position: Int, episode: Episode)
    }

}
