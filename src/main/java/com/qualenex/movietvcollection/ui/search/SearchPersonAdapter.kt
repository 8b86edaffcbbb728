/*
 * Shows person search results in a RecyclerView, with a loading row after the last person when the
 * footer is enabled and the list is non-empty. It works like the movie adapter: the given list is
 * shared by reference, and addItems and clearItems change it in place, each redrawing every row.
 * Positions below the list size are person cards, and the position equal to the size is the
 * footer. Taps go straight to the SearchPersonFragment passed in, with the position and the
 * person.
 */
package com.qualenex.movietvcollection.ui.search

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.qualenex.movietvcollection.R
import com.qualenex.movietvcollection.model.Person

class SearchPersonAdapter(private var listOfPersons: MutableList<Person>, private val listener: SearchPersonFragment) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var footerEnabled = false

    fun enableFooter(enable: Boolean) {
        footerEnabled = enable
    }

    enum class ViewType {
        LOADING_VIEW,
        MOVIE_VIEW
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // viewType is an ordinal from getItemViewType; ordinal 0 maps back to the footer.
        return if (ViewType.values()[viewType] == ViewType.LOADING_VIEW) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_loading, parent, false)
            LoadingViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_list, parent, false)
            SearchPersonViewHolder(view)
        }
    }

    override fun getItemCount(): Int {
        return if (!isEmpty(listOfPersons)) {
            // An empty list gives 0 even with the footer on; 10 persons with the footer give 11.
            if (footerEnabled) listOfPersons.size+1 else listOfPersons.size
        } else 0
    }

    private fun isEmpty(data: List<Person>?): Boolean {
        return data == null || data.isEmpty()
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // The footer position binds nothing, so its holder is never cast to
        // SearchPersonViewHolder.
        if (position != listOfPersons.size) {
            (viewHolder as SearchPersonViewHolder).bindView(listOfPersons[position])
            viewHolder.itemView.setOnClickListener {
                listener.onCardClicked(position, listOfPersons[position])
            }
        }

    }

    override fun getItemViewType(position: Int): Int {
        return if (position == listOfPersons.size) {
            ViewType.LOADING_VIEW.ordinal
        } else {
            // Person rows use the MOVIE_VIEW type and the item_list layout.
            ViewType.MOVIE_VIEW.ordinal
        }
    }

    interface OnAdapterListener {
        fun onCardClicked(position: Int, person: Person)
    }

    fun setPersonList(listOfPersons: MutableList<Person>) {
        // Swaps the reference, so later addItems and clearItems act on this new list.
        this.listOfPersons = listOfPersons
        notifyDataSetChanged()
    }

    fun clearItems() {
        this.listOfPersons.clear()
        notifyDataSetChanged()
    }

    fun addItems(listOfPersons: List<Person>) {
        this.listOfPersons.addAll(listOfPersons)
        notifyDataSetChanged()
    }
}
