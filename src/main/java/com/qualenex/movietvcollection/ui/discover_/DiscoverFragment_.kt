/*
 * Shows a three-column grid of discovered movies or TV shows and loads more pages as the user
 * scrolls. When the view is created it copies filter, rating and genres from the MainActivity
 * user, then builds the presenter, grid, adapter and scroll listener, and asks for the current
 * page of the kind the filter picks. The presenter answers through success, which appends a
 * non-empty page and advances page, or hides the loading footer when a page comes back empty.
 * onRefresh starts again from page 1 with the filters read anew. The filter button opens
 * BottomSheetFilter with this fragment, and both search views open SearchTabFragment.
 */
package com.qualenex.movietvcollection.ui.discover_

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.qualenex.movietvcollection.R
import com.qualenex.movietvcollection.model.Movie
import com.qualenex.movietvcollection.ui.activity.MainActivity
import com.qualenex.movietvcollection.ui.details.DetailsFragment
import com.qualenex.movietvcollection.ui.search.SearchTabFragment
import com.qualenex.movietvcollection.utils.EndlessScrollListener
import com.qualenex.movietvcollection.utils.GridItemDecoration

class DiscoverFragment_ : Fragment(), DiscoverContract.View, DiscoverAdapter.OnAdapterListener {
    /**
     * Assigned in initView. onDestroyView calls dispose on it, so initView must have run before
     * the view is destroyed.
     */
    lateinit var presenter: DiscoverContract.Presenter
    private val ITEM_VISIBLE_TRESHOLD = 3
    /**
     * Handed to the adapter as its item list when the adapter is built.
     */
    private val listOfMovie: MutableList<Movie> = ArrayList()
    /**
     * Next page to request: it starts at 1, goes up only after a non-empty page arrives, and
     * onRefresh sets it back to 1.
     */
    var page = 1
    var filter = "movies"
    var rating = "0"
    var genresIncluded = ""
    private var adapter: DiscoverAdapter? = null
    private lateinit var scrollListener: EndlessScrollListener

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_discover_, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // If the activity is not a MainActivity or has no user, toString yields the text "null".
        // That matches neither "movies" nor "tv shows", so no fetch starts.
        filter = (activity as? MainActivity)?.user?.filter.toString()
        rating = (activity as? MainActivity)?.user?.rating.toString()
        genresIncluded = (activity as? MainActivity)?.user?.genreFilter.toString()
        // Must run after the filters are read, because initView starts the first fetch with them.
        initView()

        requireView().findViewById<ImageView>(R.id.buttonFilter).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // The sheet is shown through the child fragment manager, so it belongs to this
                // fragment.
                BottomSheetFilter(this@DiscoverFragment_).show(
                    this@DiscoverFragment_.childFragmentManager,
                    BottomSheetFilter::class.simpleName
                )
            }
        })

        requireView().findViewById<ConstraintLayout>(R.id.layoutSearch).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                (activity as? MainActivity)?.loadFragmentWithAnimation(
                    SearchTabFragment()
                )
            }
        })
        requireView().findViewById<TextView>(R.id.editSearch)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    (activity as? MainActivity)?.loadFragmentWithAnimation(
                        SearchTabFragment()
                    )
                }
            })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears the presenter's pending request, so no callback reaches a view that is gone.
        presenter.dispose()
    }

    private fun initView() {
        // The presenter gets this fragment as the view it reports to.
        presenter = DiscoverPresenter(context, this)

        var manager = GridLayoutManager(context, 3)
        requireView().findViewById<RecyclerView>(R.id.recyclerviewSearch).layoutManager = manager
        requireView().findViewById<RecyclerView>(R.id.recyclerviewSearch).addItemDecoration(
            GridItemDecoration(
                12,
                manager.spanCount
            )
        )
        adapter = DiscoverAdapter(listOfMovie, this)
        requireView().findViewById<RecyclerView>(R.id.recyclerviewSearch).adapter = adapter
        // The footer is on from the start. success switches it off once a page comes back empty.
        adapter?.enableFooter(true)
        manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // The loading footer fills the whole row, and a movie cell takes one column.
                return if (adapter != null && adapter?.getItemViewType(position) == DiscoverAdapter.ViewType.LOADING_VIEW.ordinal) manager.spanCount
                else if (adapter != null && adapter?.getItemViewType(position) == DiscoverAdapter.ViewType.MOVIE_VIEW.ordinal) 1
                else -1
            }
        }

        // Requests the current value of page, which success has already advanced. For example,
        // after page 1 arrives page is 2, so the next load-more asks for page 2.
        scrollListener = object : EndlessScrollListener(manager, ITEM_VISIBLE_TRESHOLD) {
            override fun onLoadMore() {
                if (filter.equals("movies", ignoreCase = true)) {
                    presenter.fetchMovies(filter, rating, genresIncluded, page)
                } else if (filter.equals("tv shows", ignoreCase = true)) {
                    presenter.fetchTvShows(filter, rating, genresIncluded, page)
                }
            }
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerviewSearch).addOnScrollListener(scrollListener)

        // The first load uses the same case-insensitive choice as onLoadMore. Any other filter
        // value sets no subtitle and fetches nothing.
        if (filter.equals("movies", ignoreCase = true)) {
            requireView().findViewById<TextView>(R.id.textSubTitle)?.text =
                "Movies"
            presenter.fetchMovies(filter, rating, genresIncluded, page)
        } else if (filter.equals("tv shows", ignoreCase = true)) {
            requireView().findViewById<TextView>(R.id.textSubTitle)?.text =
                "TV Shows"
            presenter.fetchTvShows(filter, rating, genresIncluded, page)
        }

    }

    /**
     * Called on the main thread with one page. An empty page is taken as the end of the list, so
     * the footer is removed and the whole list redrawn.
     */
    override fun success(movies: List<Movie>) {
        if (movies.isNotEmpty()) {
            adapter?.addItems(movies)
            page += 1
        } else {
            adapter?.enableFooter(false)
            adapter?.notifyDataSetChanged()
        }
        // Checked after the footer is switched off, so an empty first page can bring up the
        // no-results text. The !! depends on initView having created the adapter.
        if (adapter!!.itemCount == 0) {
            view?.findViewById<TextView>(R.id.textNoResult)?.visibility = View.VISIBLE
        } else {
            view?.findViewById<TextView>(R.id.textNoResult)?.visibility = View.GONE
        }
    }

    /**
     * Resets to page 1, empties the list and restarts the scroll listener before reading the
     * filters again, so the new results replace the old ones and page on scroll.
     */
    fun onRefresh() {
        page = 1
        adapter?.clearItems()
        scrollListener.reset()
        // The filters are read from the user again, so changes made since the last load take
        // effect.
        filter = (activity as? MainActivity)?.user?.filter.toString()
        rating = (activity as? MainActivity)?.user?.rating.toString()
        genresIncluded = (activity as? MainActivity)?.user?.genreFilter.toString()
        if (filter.equals("movies", ignoreCase = true)) {
            requireView().findViewById<TextView>(R.id.textSubTitle)?.text =
                "Movies"
            presenter.fetchMovies(filter, rating, genresIncluded, page)
        } else if (filter.equals("tv shows", ignoreCase = true)) {
            requireView().findViewById<TextView>(R.id.textSubTitle)?.text =
                "TV Shows"
            presenter.fetchTvShows(filter, rating, genresIncluded, page)
        }

    }

    /**
     * The code is not shown. The message, which may be null, appears as a short toast.
     */
    override fun error(code: Int, error: String?) {
        Toast.makeText(
            context,
            error, Toast.LENGTH_SHORT
        ).show()
    }

    /**
     * Opens details for the tapped item. The position is not used.
     */
    override fun onCardClicked(position: Int, movie: Movie) {
        (activity as? MainActivity)?.loadFragmentNoContainer(
            DetailsFragment(
                null,
                movie
            )
        )
    }
}
