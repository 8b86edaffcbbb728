/*
 * Builds a home screen of five horizontal carousels (trending movies, trending TV, upcoming
 * movies, now-playing movies and TV airing today), each with its own adapter and list. After the
 * view is created it makes a HomePresenter, wires the see-all links and the two trending radio
 * filters, then attaches each adapter and asks the presenter for that section's first data.
 * Results come back through the HomeContract.View callbacks, which replace an adapter's list,
 * while errors show a toast and card taps open a details screen.
 */
package com.qualenex.movietvcollection.ui.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.qualenex.movietvcollection.R
import com.qualenex.movietvcollection.model.Movie
import com.qualenex.movietvcollection.ui.activity.MainActivity
import com.qualenex.movietvcollection.ui.all.AllFragment
import com.qualenex.movietvcollection.ui.details.DetailsFragment

/**
 * The fragment passes itself as the listener to all five adapters, and implements the card-click
 * callback of both HomeAdapter and TrendingMoviesAdapter.
 */
class HomeFragment: Fragment(), HomeContract.View, HomeAdapter.OnAdapterListener, TrendingMoviesAdapter.OnAdapterListener {
    /**
     * These start empty and are only the first lists handed to the adapters; the success callbacks
     * below never write to them.
     */
    private var listOfMovie: MutableList<Movie> = mutableListOf()
    private var listOfTv: MutableList<Movie> = mutableListOf()
    private var listUpcomingMovie: MutableList<Movie> = mutableListOf()
    private var listNowPlayingMovie: MutableList<Movie> = mutableListOf()
    private var listTvShowsAiringToday: MutableList<Movie> = mutableListOf()
    /**
     * Assigned in onViewCreated before any init step runs, and onDestroyView relies on that
     * assignment having happened.
     */
    private lateinit var presenter: HomeContract.Presenter
    private var trendMovieAdapter: TrendingMoviesAdapter? = null
    private var trendTvAdapter: TrendingTvAdapter? = null
    private var upcomingMovieAdapter: UpcomingMoviesAdapter? = null
    private var nowPlayingMovieAdapter: NowPlayingMoviesAdapter? = null
    private var tvShowsAiringTodayAdapter: TvShowsAiringTodayMoviesAdapter? = null
    /**
     * Time-window values sent to the presenter, either "day" or "week"; both start at "day", so
     * the first trending fetches match the Today label.
     */
    private var trendMovieFilter: String = "day"
    private var trendTvFilter: String = "day"
    /**
     * Pages start at 1 and are passed as they are on the first fetch; pageMovie is the page used
     * for the upcoming section.
     */
    private var pageMovie = 1
    private var pageNowPlayingMovie = 1
    private var pageTvShowsMovie = 1

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(
            R.layout.fragment_home,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The presenter must exist before the init calls below, since each of them issues its
        // first fetch through it.
        presenter = HomePresenter(context, this)
        // Each see-all link opens AllFragment titled with the section name; if the host is not a
        // MainActivity, the as? cast gives null and the tap does nothing.
        requireView().findViewById<TextView>(R.id.textSeeAllNowPlayingMovies).setOnClickListener {
            (activity as? MainActivity)?.loadFragmentWithAnimation(AllFragment("Now Playing (Movies)"))
        }
        requireView().findViewById<TextView>(R.id.textSeeAllUpcomingMovies).setOnClickListener {
            (activity as? MainActivity)?.loadFragmentWithAnimation(AllFragment("Upcoming (Movies)"))
        }
        requireView().findViewById<TextView>(R.id.textSeeAllAiringToday).setOnClickListener {
            (activity as? MainActivity)?.loadFragmentWithAnimation(AllFragment("TV Shows Airing Today"))
        }
        initTrendTvShow()
        initTrendMovie()
        initUpcomingMovie()
        initNowPlayingMovie()
        initTvShowsAiringToday()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The next onViewCreated builds a new presenter, so a disposed one is not reused.
        presenter.dispose()
    }

    /**
     * Every section init keeps the same order: a horizontal LinearLayoutManager, an adapter over
     * the section's empty list with this fragment as listener, then a first-page fetch whose
     * result arrives later in the matching success callback.
     */
    private fun initTvShowsAiringToday() {
        val linearLayoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.recyclerviewTvShowsAiringToday).layoutManager = linearLayoutManager
        tvShowsAiringTodayAdapter = TvShowsAiringTodayMoviesAdapter(listTvShowsAiringToday, this)
        requireView().findViewById<RecyclerView>(R.id.recyclerviewTvShowsAiringToday).adapter = tvShowsAiringTodayAdapter
        presenter.fetchTvShowsAiringToday(pageTvShowsMovie)
    }

    private fun initNowPlayingMovie() {
        val linearLayoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.recyclerviewNowPlayingMovie).layoutManager = linearLayoutManager
        nowPlayingMovieAdapter = NowPlayingMoviesAdapter(listNowPlayingMovie, this)
        requireView().findViewById<RecyclerView>(R.id.recyclerviewNowPlayingMovie).adapter = nowPlayingMovieAdapter
        presenter.fetchNowPlayingMovies(pageNowPlayingMovie)
    }

    private fun initUpcomingMovie() {
        val linearLayoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.recyclerviewUpcomingMovie).layoutManager = linearLayoutManager
        upcomingMovieAdapter = UpcomingMoviesAdapter(listUpcomingMovie, this)
        requireView().findViewById<RecyclerView>(R.id.recyclerviewUpcomingMovie).adapter = upcomingMovieAdapter
        presenter.fetchUpcomingMovies(pageMovie)
    }

    /**
     * The listener fetches trending TV again whenever the checked button changes, and the last
     * line issues the first fetch with the default window.
     */
    private fun initTrendTvShow() {
        requireView().findViewById<RadioGroup>(R.id.rgTrendTvFilter).setOnCheckedChangeListener { group, checkedId ->
            val radioButton = group.findViewById<RadioButton>(group.checkedRadioButtonId)
            // Labels are matched ignoring case, so "Today" maps to "day" and "This Week" to
            // "week". Any other label leaves the previous window in place before fetching again.
            val text = radioButton.text as String
            if (text.equals("today", true)) {
                trendTvFilter = "day"
            } else if (text.equals("this week", true)) {
                trendTvFilter = "week"
            }
            presenter.fetchTrendingTv("tv", trendTvFilter)
        }
        val linearLayoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.recyclerviewTrendTv).layoutManager = linearLayoutManager
        trendTvAdapter = TrendingTvAdapter(listOfTv, this)
        requireView().findViewById<RecyclerView>(R.id.recyclerviewTrendTv).adapter = trendTvAdapter
        presenter.fetchTrendingTv("tv", trendTvFilter)
    }

    /**
     * Same setup as initTrendTvShow, but with the "movie" media type and trendMovieFilter.
     */
    private fun initTrendMovie() {
        requireView().findViewById<RadioGroup>(R.id.rgTrendMovieFilter).setOnCheckedChangeListener { group, checkedId ->
            val radioButton = group.findViewById<RadioButton>(group.checkedRadioButtonId)
            val text = radioButton.text as String
            if (text.equals("today", true)) {
                trendMovieFilter = "day"
            } else if (text.equals("this week", true)) {
                trendMovieFilter = "week"
            }
            presenter.fetchTrendingMovie("movie", trendMovieFilter)
        }
        val linearLayoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.recyclerviewTrendMovies).layoutManager = linearLayoutManager
        trendMovieAdapter = TrendingMoviesAdapter(listOfMovie, this)
        requireView().findViewById<RecyclerView>(R.id.recyclerviewTrendMovies).adapter = trendMovieAdapter
        presenter.fetchTrendingMovie("movie", trendMovieFilter)
    }

    /**
     * Null or empty results are ignored, so the carousel keeps what it showed before; otherwise
     * the adapter gets a new mutable copy. The four callbacks below follow the same rule.
     */
    override fun successTv(movies: List<Movie>?) {
        if (movies != null && movies.size > 0) {
            trendTvAdapter?.setMovieList(movies.toMutableList())
        }
    }

    override fun successMovie(movies: List<Movie>?) {
        if (movies != null && movies.size > 0) {
            trendMovieAdapter?.setMovieList(movies.toMutableList())
        }
    }

    override fun successUpcomingMovies(movies: List<Movie>?) {
        if (movies != null && movies.size > 0) {
            upcomingMovieAdapter?.setMovieList(movies.toMutableList())
        }
    }

    override fun successNowPlayingMovies(movies: List<Movie>?) {
        if (movies != null && movies.size > 0) {
            nowPlayingMovieAdapter?.setMovieList(movies.toMutableList())
        }
    }

    override fun successTvShowsAiringToday(movies: List<Movie>?) {
        if (movies != null && movies.size > 0) {
            tvShowsAiringTodayAdapter?.setMovieList(movies.toMutableList())
        }
    }

    /**
     * Only the message is shown, as a short toast, and the code is not used.
     */
    override fun error(code: Int, error: String?) {
        Toast.makeText(context, error, Toast.LENGTH_SHORT).show()
    }

    /**
     * The position is not used. The tapped movie is passed to DetailsFragment with null as its
     * first argument and opened through loadFragmentNoContainer; nothing happens if the host is
     * not a MainActivity.
     */
    override fun onCardClicked(position: Int, movie: Movie) {
        (activity as? MainActivity)?.loadFragmentNoContainer(DetailsFragment(null, movie))
    }
}
