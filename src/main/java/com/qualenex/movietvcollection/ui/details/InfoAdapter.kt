/*
 * Shows a list of Info entries as title and value rows, one row per entry in lists.
 */
package com.qualenex.movietvcollection.ui.details

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.qualenex.movietvcollection.R
import com.qualenex.movietvcollection.model.Info

class InfoAdapter(private val context: Context?, private var lists: MutableList<Info>) :
    RecyclerView.Adapter<InfoAdapter.ViewHolder>() {

    /**
     * Inflates item_info against parent with attachToRoot false, so RecyclerView attaches the row.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_info, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return lists.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Inside run, title and value refer to the Info at position; the holder's fields are
        // reached through holder.
        lists[position].run {
            holder.title.text = title
            holder.value.text = value
        }
    }


    /**
     * Looks up both text views once when the row is created, so binding only sets their text.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.textTitle)
        val value: TextView = view.findViewById(R.id.textValue)

    }
}
