package com.qualenex.movietvcollection.utils

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Calls onLoadMore when the last item comes within visibleThreshold items of the last visible one.
 * It waits for the list to grow (the asked page arriving) before it calls again, so each page is
 * asked for once. The caller loads the first page itself.
 */
abstract class EndlessScrollListener(
    private val layoutManager: LinearLayoutManager,
    private val visibleThreshold: Int
) : RecyclerView.OnScrollListener() {

    private var previousTotal = 0
    private var loading = true

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val total = layoutManager.itemCount
        // A grown list ends the wait; a shrunk one (cleared, or its footer removed) is the new base.
        if (total != previousTotal) {
            if (total > previousTotal) loading = false
            previousTotal = total
        }
        if (!loading && layoutManager.findLastVisibleItemPosition() + visibleThreshold >= total) {
            loading = true
            onLoadMore()
        }
    }

    /** For a list cleared to be loaded again from its first page: the wait ends when that page arrives. */
    fun reset() {
        previousTotal = 0
        loading = true
    }

    abstract fun onLoadMore()
}
