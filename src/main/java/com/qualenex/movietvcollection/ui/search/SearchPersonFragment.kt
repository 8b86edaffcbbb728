/*
 * Shows person search results for one keyword in a three-column grid and loads further pages as
 * the user scrolls. initView creates the presenter, grid, adapter, loading footer and scroll
 * listener, then asks for the first page. The presenter answers through successPerson or error.
 * The page counter moves on only when a page brings persons, while an empty or null page hides the
 * footer as the end of results. onSearch, reached through the listener set in onViewCreated,
 * cancels pending requests and restarts paging, and onDestroyView cancels whatever is still
 * pending.
 */
package com.qualenex.movietvcollection.ui.search

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.qualenex.movietvcollection.R
import com.qualenex.movietvcollection.model.Movie
import com.qualenex.movietvcollection.model.Person
import com.qualenex.movietvcollection.utils.EndlessScrollListener
import com.qualenex.movietvcollection.utils.GridItemDecoration

class SearchPersonFragment(val key: String, private val searchTabFragment: SearchTabFragment, private var keyword: String) : Fragment(), SearchContract.View, SearchPersonAdapter.OnAdapterListener,
    SearchTabFragment.OnFragmentListener {
    private lateinit var presenter: SearchContract.Presenter
    private var adapter: SearchPersonAdapter? = null
    /**
     * Passed to EndlessScrollListener as its threshold for calling onLoadMore.
     */
    private val ITEM_VISIBLE_TRESHOLD = 3
    /**
     * Handed to the adapter when it is created in initView.
     */
    private val listOfPersons = mutableListOf<Person>()
    /**
     * Next page to request. It starts at 1, rises after each non-empty result and is set back to 1
     * by onSearch, so after pages 1 and 2 arrive it is 3.
     */
    private var page = 1
    private lateinit var scrollListener: EndlessScrollListener

    /**
     * Movie results do not apply to the person list and are ignored.
     */
    override fun success(movieList: List<Movie>?) {
    }

    override fun successPerson(persons: List<Person>?) {
        if (persons != null && persons.size > 0) {
            adapter?.addItems(persons)
            page ++
        }else {
            // A null or empty page counts as the end of the results, so the loading footer is
            // removed and no further page is asked for.
            adapter?.enableFooter(false)
            adapter?.notifyDataSetChanged()
        }
        // The !! relies on initView having created the adapter before it starts any fetch.
        val itemCount = adapter?.itemCount!!
        // The no-result text depends on the adapter's total count, not on this page, so it only
        // shows when nothing was ever loaded. The view may be gone when a page arrives late.
        if (itemCount == 0) view?.findViewById<TextView>(R.id.textNoResult)?.visibility = View.VISIBLE
        else view?.findViewById<TextView>(R.id.textNoResult)?.visibility = View.GONE
    }

    override fun error(code: Int, error: String?) {
        Toast.makeText(requireContext(),error,Toast.LENGTH_SHORT).show()
    }

    override fun onSearch(keyword: String) {
        // As in SearchFragment: the new keyword's results replace the old ones from the first page.
        this.keyword = keyword
        // Cancelling first stops a late page for the old keyword from being appended to the new
        // results.
        presenter.dispose()
        page = 1
        adapter?.enableFooter(true)
        adapter?.clearItems()
        scrollListener.reset()
        // An empty keyword leaves the list cleared and sends no request.
        if (keyword.isNotEmpty()) presenter.fetchData(key, keyword, page)
    }

    override fun onCardClicked(position: Int, person: Person) {
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_search, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The tab fragment keeps a single listener, so onSearch reaches whichever result page
        // registered most recently.
        searchTabFragment.listener = this
        initView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        presenter.dispose()
    }

    private fun initView() {
        presenter = SearchPresenter(context,this)
        val manager = GridLayoutManager(context, 3)
        requireView().findViewById<RecyclerView>(R.id.recyclerviewSearch).apply {
            layoutManager = manager
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerviewSearch).addItemDecoration(GridItemDecoration(12, manager.spanCount))
        adapter = SearchPersonAdapter(listOfPersons, this)
        requireView().findViewById<RecyclerView>(R.id.recyclerviewSearch).adapter = adapter
        adapter?.enableFooter(true)
        // The loading footer spans the whole row, each person takes one cell
        manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // With spanCount 3, the footer takes 3 spans and so sits on a row of its own,
                // while each person cell (MOVIE_VIEW) takes 1, giving three per row.
                return if (adapter?.getItemViewType(position) == SearchPersonAdapter.ViewType.LOADING_VIEW.ordinal) manager.spanCount
                else if (adapter?.getItemViewType(position) == SearchPersonAdapter.ViewType.MOVIE_VIEW.ordinal) 1
                else -1
            }
        }

        scrollListener = object : EndlessScrollListener(manager,ITEM_VISIBLE_TRESHOLD){
            override fun onLoadMore() {
                // Requests the current page, which is always one past the last page that brought
                // persons.
                if (keyword.isNotEmpty()) presenter.fetchData(key, keyword, page)
            }
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerviewSearch).addOnScrollListener(scrollListener)

        // Loads the first page for the keyword given at construction, and an empty keyword leaves
        // the grid empty.
        if (keyword.isNotEmpty()) presenter.fetchData(key, keyword, page)

    }

}
