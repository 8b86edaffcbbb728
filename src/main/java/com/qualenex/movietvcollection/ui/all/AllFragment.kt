/*
 * Shows one paged feed in a three-column grid, chosen by the title it is built with, and opens a
 * details screen when a card is tapped. The fragment creates the presenter and asks for page one.
 * Each time the scroll listener calls onLoadMore, it asks for the current page again. Non-empty
 * pages are appended through the adapter to the list the fragment owns, and only then does page
 * move on. An empty result turns the loading cell off, and destroying the view clears the
 * presenter's pending requests.
 */
package com.qualenex.movietvcollection.ui.all

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.qualenex.movietvcollection.R
import com.qualenex.movietvcollection.model.Movie
import com.qualenex.movietvcollection.ui.activity.MainActivity
import com.qualenex.movietvcollection.ui.details.DetailsFragment
import com.qualenex.movietvcollection.utils.EndlessScrollListener
import com.qualenex.movietvcollection.utils.GridItemDecoration

class AllFragment(private val name: String) : Fragment(), AllContract.View, AllAdapter.OnAdapterListener {

    private val ITEM_VISIBLE_TRESHOLD = 3

    private var adapter: AllAdapter? = null
    /**
     * The adapter keeps this same list object, so items it appends land here too.
     */
    private var listOfMovie: MutableList<Movie> = mutableListOf()

    /**
     * Next page to request; starts at 1 and advances only in success when a page brings movies.
     */
    internal var page = 1

    internal lateinit var presenter: AllContract.Presenter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_all, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val title = requireView().findViewById<TextView>(R.id.textTitle)
        title.text = name
        requireView().findViewById<ImageView>(R.id.buttonClose).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                (activity as? MainActivity)?.popFragment(this@AllFragment)
            }
        })
        initView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops in-flight requests so that their results are not delivered after the view is gone.
        presenter.dispose()
    }

    private fun initView() {
        presenter = AllPresenter(context, this)
        val gridLayoutManager = GridLayoutManager(context, 3)
        requireView().findViewById<RecyclerView>(R.id.recyclerviewSearch).layoutManager = gridLayoutManager
        requireView().findViewById<RecyclerView>(R.id.recyclerviewSearch).addItemDecoration(GridItemDecoration(12, gridLayoutManager.spanCount))
        adapter = AllAdapter(listOfMovie, this)
        requireView().findViewById<RecyclerView>(R.id.recyclerviewSearch).adapter = adapter
        // The footer is on from the start, so once the first page arrives, a full-width loading
        // cell follows it.
        adapter?.enableFooter(true)
        // The loading footer spans the whole row, movies take one column each.
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return when {
                    adapter?.getItemViewType(position) == AllAdapter.ViewType.LOADING_VIEW.ordinal -> gridLayoutManager.spanCount
                    adapter?.getItemViewType(position) == AllAdapter.ViewType.MOVIE_VIEW.ordinal -> 1
                    else -> -1
                }
            }
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerviewSearch).addOnScrollListener(object : EndlessScrollListener(gridLayoutManager, ITEM_VISIBLE_TRESHOLD) {

            override fun onLoadMore() {
                if (name.contains("Now Playing")) {
                    presenter.fetchNowPlayingMovies(page)
                } else if (name.contains("Upcoming")) {
                    presenter.fetchUpcomingMovies(page)
                } else if (name.contains("TV Shows Airing")) {
                    presenter.fetchTvShowsAiringToday(page)
                }
            }
        })

        // The title text picks the feed, with the same rule as onLoadMore: a title containing
        // "Upcoming" fetches upcoming movies, and a title matching none of the three phrases
        // fetches nothing.
        if (name.contains("Now Playing")) {
            presenter.fetchNowPlayingMovies(page)
        } else if (name.contains("Upcoming")) {
            presenter.fetchUpcomingMovies(page)
        } else if (name.contains("TV Shows Airing")) {
            presenter.fetchTvShowsAiringToday(page)
        }
    }

    override fun success(movies: List<Movie>?) {
        // A null or empty page is taken as the end of the results, so the footer is hidden and
        // page stays where it is.
        if (movies != null && movies.size > 0) {
            adapter?.addItems(movies)
            page++
        } else {
            adapter?.enableFooter(false)
            adapter?.notifyDataSetChanged()
        }
    }

    override fun error(code: Int, error: String?) {
        Toast.makeText(context, error, Toast.LENGTH_SHORT).show()
    }

    override fun onCardClicked(position: Int, movie: Movie) {
        (activity as? MainActivity)?.loadFragmentNoContainer(DetailsFragment(null, movie))
    }
}
