/*
 * Shows one tab of paged movie search results in a three-column grid. The adapter gets the
 * fragment's own list, so pages added through the adapter land in that same list. The fragment
 * registers itself with the tab fragment to receive new keywords, creates its presenter when the
 * view is made and disposes of it when the view goes. Each fetch asks for the current page: a
 * non-empty page is appended and advances the page, while an empty or null one turns the loading
 * footer off. Scrolling near the end asks for the next page, and a new keyword clears everything
 * and starts again at page one.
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
import com.qualenex.movietvcollection.ui.activity.MainActivity
import com.qualenex.movietvcollection.ui.details.DetailsFragment
import com.qualenex.movietvcollection.utils.EndlessScrollListener
import com.qualenex.movietvcollection.utils.GridItemDecoration

class SearchFragment(val key: String, private val searchTabFragment: SearchTabFragment,  var keyword: String): Fragment(), SearchContract.View, SearchAdapter.OnAdapterListener, SearchTabFragment.OnFragmentListener {

    private var adapter: SearchAdapter? = null
    private val ITEM_VISIBLE_TRESHOLD = 3
    lateinit var presenter: SearchContract.Presenter
    private var listOfMovie: MutableList<Movie> = mutableListOf()
    /**
     * The next page to request; it starts at 1 and rises only after a page that returns results.
     */
    var page = 1
    private lateinit var scrollListener: EndlessScrollListener

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_search, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Routes keyword changes from the tab fragment to this fragment's onSearch.
        searchTabFragment.listener = this
        initView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // presenter is set in initView, which runs from onViewCreated, so it exists by the time
        // the view is destroyed.
        presenter.dispose()
    }

    private fun initView() {
        presenter = SearchPresenter(context, this)

        val manager = GridLayoutManager(context, 3)
        requireView().findViewById<RecyclerView>(R.id.recyclerviewSearch).layoutManager = manager
        requireView().findViewById<RecyclerView>(R.id.recyclerviewSearch).addItemDecoration(GridItemDecoration(12, manager.spanCount))

        adapter = SearchAdapter(listOfMovie, this)
        requireView().findViewById<RecyclerView>(R.id.recyclerviewSearch).adapter = adapter
        // The footer is on from the start but shows only once the first results arrive, because an
        // empty list counts as zero items.
        adapter?.enableFooter(true)

        manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return when {
                    // The footer fills the whole row and each result takes one. Any other value
                    // gives -1.
                    adapter?.getItemViewType(position) == SearchAdapter.ViewType.LOADING_VIEW.ordinal -> {
                        manager.spanCount
                    }
                    adapter?.getItemViewType(position) == SearchAdapter.ViewType.MOVIE_VIEW.ordinal-> {
                        1
                    }
                    else -> {
                        -1
                    }
                }
            }
        }

        scrollListener = object : EndlessScrollListener(manager, ITEM_VISIBLE_TRESHOLD) {
            override fun onLoadMore() {
                // fetch next page of data
                if (keyword.isNotEmpty()) {
                    // Reads the page and keyword fields at call time, so it follows paging done in
                    // success and keywords set by onSearch.
                    presenter.fetchData(key, keyword, page)
                }
            }
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerviewSearch).addOnScrollListener(scrollListener)

        // An empty keyword fetches nothing and leaves the grid empty.
        if (keyword.isNotEmpty()) presenter.fetchData(key, keyword, page)

    }

    override fun success(movies: List<Movie>?) {
        // An empty or null page hides the footer and leaves page as it is.
        if (movies == null || movies.size <= 0) {
            adapter?.enableFooter(false)
            adapter?.notifyDataSetChanged()
        } else {
            adapter?.addItems(movies)
            // For example, page 1 returns 20 movies: the list grows to 20 and the next fetch asks
            // for page 2.
            page++
        }

        // The count is 0 only when no results exist, because the footer needs a non-empty list.
        // A page may arrive after the tab's view is gone (the tabs rebuilt or closed meanwhile).
        if (adapter!!.itemCount == 0) {
            view?.findViewById<TextView>(R.id.textNoResult)?.visibility = View.VISIBLE
        } else {
            view?.findViewById<TextView>(R.id.textNoResult)?.visibility = View.GONE
        }
    }

    override fun successPerson(persons: List<Person>?) {
        //do nothing here
    }

    override fun error(code: Int, error: String?) {
        // Only the message is shown; the code is not used.
        Toast.makeText(context, error, Toast.LENGTH_SHORT).show()
    }

    /**
     * Opens the details only when the host is MainActivity; under any other activity the tap does
     * nothing.
     */
    override fun onCardClicked(position: Int, movie: Movie) {
        (activity as? MainActivity)?.loadFragmentNoContainer(DetailsFragment(null, movie))
    }

    override fun onSearch(keyword: String) {
        // The new keyword replaces the results: a request still running is dropped, the list and
        // paging start over and its first page is fetched.
        this.keyword = keyword
        presenter.dispose()
        page = 1
        // Turned back on because an earlier empty page may have switched it off.
        adapter?.enableFooter(true)
        adapter?.clearItems()
        scrollListener.reset()
        if (keyword.isNotEmpty()) presenter.fetchData(key, keyword, page)
    }
}
