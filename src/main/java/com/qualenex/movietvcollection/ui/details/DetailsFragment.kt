/*
 * Shows the details screen for one movie or TV show: images, overview, rating, release date,
 * genres, an info list, cast, writers, a play button and, for TV, seasons and episode progress.
 * onViewCreated first fills the screen from the Movie it was given, then asks the presenter for
 * full details and videos. successDetails swaps in the fetched Movie, keeping the user's flags,
 * redraws through setDetails and then requests credits, whose handler appends rows to the same
 * info list. The watched, watchlist and favorite flags come from MatteRepository LiveData, and the
 * buttons and season callbacks write changes back through that repository.
 */
package com.qualenex.movietvcollection.ui.details

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.qualenex.movietvcollection.R
import com.qualenex.movietvcollection.api.API
import com.qualenex.movietvcollection.db.MatteRepository
import com.qualenex.movietvcollection.model.Cast
import com.qualenex.movietvcollection.model.CreditsResponse
import com.qualenex.movietvcollection.model.Info
import com.qualenex.movietvcollection.model.Movie
import com.qualenex.movietvcollection.model.Season
import com.qualenex.movietvcollection.model.Video
import com.qualenex.movietvcollection.model.VideosResponse
import com.qualenex.movietvcollection.ui.activity.MainActivity
import com.qualenex.movietvcollection.ui.discover_.DiscoverFragment_
import com.qualenex.movietvcollection.utils.CommonUtils
import com.qualenex.movietvcollection.utils.Constants
import com.qualenex.movietvcollection.utils.UtilLayoutNewLine

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.util.Locale

/**
 * movie is a var because successDetails replaces it with the fetched record, so every later
 * handler reads the newest data, with the user flags carried over.
 */
class DetailsFragment(private val discoverFragment: DiscoverFragment_?, private var movie: Movie) : BaseDetails(),
    DetailsContract.View, SeasonsAdapter.OnAdapterListener {
    private lateinit var presenter: DetailsContract.Presenter
    /**
     * Rebuilt from scratch on each setDetails call; successCasts appends Director and Writer rows
     * to this same list, which infoAdapter displays.
     */
    private lateinit var listInfo: MutableList<Info>
    private lateinit var infoAdapter: InfoAdapter
    /**
     * Created with an empty list in onViewCreated, and successCasts swaps in the fetched cast.
     */
    private lateinit var adapter: CastAdapter
    private lateinit var list: List<Cast>
    private lateinit var matteRepository: MatteRepository
    /**
     * Holds the season requests started by onWatchClicked, so onDestroyView can cancel them before
     * their callbacks touch a destroyed view.
     */
    private val compositeDisposable = CompositeDisposable()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_details, container, false)
    }

    /**
     * Order matters here: the repository, presenter and cast adapter must exist before the fetches
     * below can call back, and setDetails must run first so that listInfo and infoAdapter are
     * initialised.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        matteRepository = MatteRepository(requireContext())
        presenter = DetailsPresenter(context, this)
        // Each image URL is the stored path appended to a fixed base that carries a size segment,
        // with the larger size for the backdrop.
        Glide.with(requireView().findViewById<ImageView>(R.id.imageTopBg)).load("http://image.tmdb.org/t/p/w780" + movie.backDropPath)
            .into(requireView().findViewById(R.id.imageTopBg))
        Glide.with(requireView().findViewById<ImageView>(R.id.imagePhoto)).load("http://image.tmdb.org/t/p/w185" + movie.posterPath)
            .into(requireView().findViewById(R.id.imagePhoto))
        // Closing goes through MainActivity; if the host is another activity, the tap does
        // nothing.
        requireView().findViewById<ImageView>(R.id.buttonClose).setOnClickListener {
            (activity as? MainActivity)?.popFragment(this)
        }
        requireView().findViewById<ImageView>(R.id.buttonWatchlist_).setOnClickListener {
            onButtonClicked(Constants.Companion.FILTER.WATCHLIST)
        }
        requireView().findViewById<ImageView>(R.id.buttonWatch).setOnClickListener {
            onButtonClicked(Constants.Companion.FILTER.WATCHED)
        }
        requireView().findViewById<ImageView>(R.id.buttonFavorite).setOnClickListener {
            onButtonClicked(Constants.Companion.FILTER.FAVORITE)
        }
        // These chips come from the genre ids of the passed movie. A failure is printed and
        // skipped, so the rest of the screen still loads.
        try {
            requireView().findViewById<UtilLayoutNewLine>(R.id.layoutGenre).removeAllViews()
            for (genre in Constants.getGenreListAll(movie.genreIds)) {
                val view = LayoutInflater.from(requireContext()).inflate(R.layout.item_genre, null)
                view.findViewById<TextView>(R.id.textGenre).text = genre
                requireView().findViewById<UtilLayoutNewLine>(R.id.layoutGenre)
                    .addView(view, UtilLayoutNewLine.LayoutParams(10, 10))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val manager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.recyclerviewCast).layoutManager = manager
        // An empty list lets the adapter exist before credits arrive.
        list = emptyList()
        adapter = CastAdapter(context, list)
        requireView().findViewById<RecyclerView>(R.id.recyclerviewCast).adapter = adapter
        setDetails()
        // Details and videos arrive in any order; the cast is asked for once details have
        // arrived, as setDetails rebuilds the info rows that successCasts adds to.
        presenter.fetchDetails(movie.id, movie.isMovie)
        presenter.fetchVideo(movie.id, movie.isMovie)
        // Watches the stored record for this user and title. A null user id may give no LiveData,
        // and then nothing is observed and the icons keep their layout defaults.
        matteRepository.getMovieByUser((activity as? MainActivity)?.user?.userId, movie.id)?.observe(
            viewLifecycleOwner
        ) { movie: Movie? ->
            if (movie != null) {
                // Only the three flags are copied, so the fetched details in this.movie stay;
                // onButtonClicked toggles from these values, so they must match the stored row.
                this.movie.isWatched = movie.isWatched
                this.movie.isWatchlist = movie.isWatchlist
                this.movie.isFavorite = movie.isFavorite
                if (movie.isWatched) {
                    requireView().findViewById<ImageView>(R.id.buttonWatch).setImageResource(R.drawable.ic_check_circle_selected)
                } else {
                    requireView().findViewById<ImageView>(R.id.buttonWatch).setImageResource(R.drawable.ic_check_circle)
                }
                if (movie.isWatchlist) {
                    requireView().findViewById<ImageView>(R.id.buttonWatchlist_).setImageResource(R.drawable.ic_bookmark_selected)
                } else {
                    requireView().findViewById<ImageView>(R.id.buttonWatchlist_).setImageResource(R.drawable.ic_bookmark)
                }
                if (movie.isFavorite) {
                    requireView().findViewById<ImageView>(R.id.buttonFavorite).setImageResource(R.drawable.ic_favorite_selected)
                } else {
                    requireView().findViewById<ImageView>(R.id.buttonFavorite).setImageResource(R.drawable.ic_favorite)
                }
            }
        }
    }

    /**
     * clear() rather than dispose() leaves the container usable, so a later onWatchClicked can
     * still add to it if the view is created again.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        presenter.dispose()
        compositeDisposable.clear()
    }

    /**
     * Toggles one flag, then writes the whole movie, including the other two flags, with hide
     * reset and the user id set (empty when there is no user). The icons are not changed here;
     * they update when the repository LiveData emits the saved row. Example: isFavorite false, a
     * tap makes it true, shows "Added to Favorite" and saves; a second tap makes it false and
     * saves, with no toast.
     */
    private fun onButtonClicked(filter: Constants.Companion.FILTER) {
        movie.hide = false
        movie.userId = (activity as? MainActivity)?.user?.userId ?: ""
        if (filter == Constants.Companion.FILTER.FAVORITE) {
            movie.isFavorite = !movie.isFavorite
            if (movie.isFavorite) {
                Toast.makeText(requireContext(), "Added to Favorite", Toast.LENGTH_SHORT).show()
            }
        } else if (filter == Constants.Companion.FILTER.WATCHLIST) {
            movie.isWatchlist = !movie.isWatchlist
            if (movie.isWatchlist) {
                Toast.makeText(requireContext(), "Added to Watchlist", Toast.LENGTH_SHORT).show()
            }
        } else if (filter == Constants.Companion.FILTER.WATCHED) {
            movie.isWatched = !movie.isWatched
            if (movie.isWatched) {
                Toast.makeText(requireContext(), "Watched", Toast.LENGTH_SHORT).show()
            }
        }
        matteRepository.insertReplaceMovie(movie)
    }

    /**
     * Runs once for the passed movie and again after successDetails. Each run starts a new
     * listInfo and a new InfoAdapter, which drops rows added by an earlier successCasts, so
     * credits are requested only after the second run.
     */
    private fun setDetails() {
        requireView().findViewById<TextView>(R.id.textOverview).text = movie.overview

        listInfo = mutableListOf()

        // The Read more label is shown only when the overview takes more than five lines, and this
        // method never hides it again.
        if (requireView().findViewById<TextView>(R.id.textOverview).lineCount > 5) {
            requireView().findViewById<TextView>(R.id.textReadMore).visibility = View.VISIBLE
        }

        // A tap lifts the line limit and hides the label, but only while the label text contains
        // "more".
        requireView().findViewById<TextView>(R.id.textReadMore).setOnClickListener {
            val text = requireView().findViewById<TextView>(R.id.textReadMore).text
            if (text.contains("more")) {
                requireView().findViewById<TextView>(R.id.textOverview).maxLines = Int.MAX_VALUE
                requireView().findViewById<TextView>(R.id.textReadMore).visibility = View.GONE
            }
        }

        requireView().findViewById<TextView>(R.id.textTitle).text = movie.title

        // A null vote count is shown as 0.
        requireView().findViewById<TextView>(R.id.textTmdbTotal).text =
            CommonUtils.doubleToStringNoDecimal(movie.voteCount?.toDouble() ?: 0.0)
        requireView().findViewById<TextView>(R.id.textTmdbRating).text = (movie.voteAverage ?: 0).toString()
        // The bar runs from 0 to 10 and the average is truncated, so 7.8 shows as "7.8" with
        // progress 7.
        requireView().findViewById<ProgressBar>(R.id.progressBar).max = 10
        requireView().findViewById<ProgressBar>(R.id.progressBar).progress = movie.voteAverage?.toInt() ?: 0

        // Release date comes as year-month-day and is shown as month/day/year
        val date = movie.releaseDate?.split("-")
        // Takes three dash-separated parts, for example "2019-07-26" becomes "07/26/2019"; an
        // empty or shorter date leaves the value as it is.
        if (date != null && date.size > 2) {
            requireView().findViewById<TextView>(R.id.textReleaseValue).text =
                date.get(1) + "/" + date.get(2) + "/" + date.get(0)
        }

        // The layout is cleared first, so these chips replace the ones built from genre ids in
        // onViewCreated; if genres is null, the layout is left empty.
        try {
            requireView().findViewById<UtilLayoutNewLine>(R.id.layoutGenre).removeAllViews()
            for (genre in movie.genres ?: emptyList()) {
                val view = LayoutInflater.from(requireContext()).inflate(R.layout.item_genre, null)
                view.findViewById<TextView>(R.id.textGenre).text = genre.name
                requireView().findViewById<UtilLayoutNewLine>(R.id.layoutGenre)
                    .addView(view, UtilLayoutNewLine.LayoutParams(10, 10))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // The season section starts hidden and is shown only for a TV show that has a season list.
        requireView().findViewById<ConstraintLayout>(R.id.constraintLayoutSeason).visibility = View.GONE
        // For movies, the original language is the name of the first spoken language whose ISO
        // 639-1 code matches originalLanguage; if none matches, the value is null.
        if (movie.isMovie) {
            listInfo.add(Info("Title", movie.title))
            listInfo.add(Info("Runtime", movie.runtime?.let { CommonUtils.getRunTime(it) }))
            listInfo.add(Info("Status", movie.status))
            listInfo.add(Info("Original Language", movie.spokenLanguages?.firstOrNull { it.iso_639_1 == movie.originalLanguage }?.name))
        } else {
            listInfo.add(Info("Title", movie.title))
            // The language name is shown in that language itself, for example "fr" gives
            // "français".
            val locale = Locale(movie.originalLanguage ?: "")
            val language = locale.getDisplayLanguage(locale)
            listInfo.add(Info("First Air Date", CommonUtils.getDateMMMDDYYYY(movie.firstAirDate)))
            listInfo.add(Info("Last Air Date", CommonUtils.getDateMMMDDYYYY(movie.last_air_date)))
            listInfo.add(Info("Number of Seasons", movie.number_of_seasons?.toString() ?: "-"))
            listInfo.add(Info("Number of Episodes", movie.number_of_episodes?.toString() ?: "-"))
            // Uses the first entry of episode_run_time, or "-" when that list is null or empty.
            listInfo.add(
                Info(
                    "Runtime",
                    movie.episode_run_time?.takeIf { it.isNotEmpty() }?.get(0)
                        ?.let { CommonUtils.getRunTime(it) } ?: "-"))
            listInfo.add(Info("Original Language", language))
            // A null or empty status or type is shown as "-".
            listInfo.add(Info("Status", movie.status.takeIf { it.isNullOrEmpty().not() } ?: "-"))
            listInfo.add(Info("Type", movie.type.takeIf { it.isNullOrEmpty().not() } ?: "-"))
            // Creator names go one per line; a null creator list gives a null value.
            listInfo.add(Info("Created By", movie.createdList?.map { it.name }?.joinToString("\n")))
            val seasons = movie.seasons
            if (seasons != null) {
                val manager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
                requireView().findViewById<RecyclerView>(R.id.recyclerviewSeason).layoutManager = manager
                // Passing this as the listener routes season taps to onCardClicked and
                // onWatchClicked.
                val adapter = SeasonsAdapter(
                    movie.id,
                    seasons,
                    this,
                    matteRepository,
                    (activity as? MainActivity)?.user?.userId
                )
                requireView().findViewById<RecyclerView>(R.id.recyclerviewSeason).adapter = adapter
                requireView().findViewById<ConstraintLayout>(R.id.constraintLayoutSeason).visibility = View.VISIBLE
            }
            // Progress counts the episodes stored for this user and show. For example, 12 stored
            // of 24 gives "Episode 12/24" with a bar of max 24 and progress 12, and a null list
            // gives "Episode 0/24" with both max and progress at 0.
            val episodeCount = movie.number_of_episodes
            if (episodeCount != null) {
                matteRepository.getAllEpisodeByUser(
                    (activity as? MainActivity)?.user?.userId,
                    movie.id
                )?.observe(
                    viewLifecycleOwner
                ) { episodes ->
                    if (episodes != null) {
                        requireView().findViewById<TextView>(R.id.textStatusBar).text =
                            "Episode " + episodes.size + "/" + episodeCount
                        requireView().findViewById<ProgressBar>(R.id.progressBarStatus).max = episodeCount
                        requireView().findViewById<ProgressBar>(R.id.progressBarStatus).progress = episodes.size
                    } else {
                        requireView().findViewById<TextView>(R.id.textStatusBar).text = "Episode 0/" + episodeCount
                        requireView().findViewById<ProgressBar>(R.id.progressBarStatus).max = 0
                        requireView().findViewById<ProgressBar>(R.id.progressBarStatus).progress = 0
                    }
                    requireView().findViewById<ConstraintLayout>(R.id.constraintLayoutStatus).visibility = View.VISIBLE
                }
            }
        }

        // The adapter wraps the listInfo built above, which is the list successCasts later appends
        // to before calling notifyDataSetChanged.
        val manager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.recyclerviewInfo).layoutManager = manager
        infoAdapter = InfoAdapter(context, listInfo)
        requireView().findViewById<RecyclerView>(R.id.recyclerviewInfo).adapter = infoAdapter
    }

    override fun error(code: Int, error: String?) {

    }

    /**
     * The fetched Movie has no isMovie or user flags, so they are copied from the current one
     * before it is replaced; setDetails must then run before fetchCast, because it resets
     * listInfo.
     */
    override fun successDetails(movie: Movie) {
        movie.isMovie = this.movie.isMovie
        movie.isFavorite = this.movie.isFavorite
        movie.isWatchlist = this.movie.isWatchlist
        movie.isWatched = this.movie.isWatched
        this.movie = movie
        setDetails()
        presenter.fetchCast(movie.id, movie.isMovie)
    }

    /**
     * The cast section is hidden first and shown again only for a non-empty cast list. A null cast
     * list leaves the adapter with its previous list.
     */
    override fun successCasts(cast: CreditsResponse) {
        requireView().findViewById<ConstraintLayout>(R.id.constraintLayoutCast).visibility = View.GONE
        val castList = cast.cast
        if (castList != null) {
            adapter.cast = castList
            if (castList.isNotEmpty()) {
                requireView().findViewById<ConstraintLayout>(R.id.constraintLayoutCast).visibility = View.VISIBLE
            }
        }

        val crew = cast.crew
        if (crew != null) {
            // Takes the first crew member whose job is "director", ignoring case; with none, the
            // row value is null.
            val director = crew.firstOrNull { it.job.equals("director", true) }?.name
            if (movie.isMovie) {
                listInfo.add(Info("Director", director))
            }

            // Collects writer, story and screenplay credits, ignoring case, drops null names and
            // removes duplicates. A person credited as both Writer and Screenplay therefore
            // appears on one line.
            val writers = crew.filter {
                it.job.equals("writer", true) || it.job.equals("story", true) || it.job.equals("screenplay", true)
            }.mapNotNull { it.name }.distinct().joinToString("\n")
            // The writer text view is filled for both movies and TV, but the Director and Writer
            // info rows are added for movies only.
            requireView().findViewById<TextView>(R.id.textWriterValue).text = writers
            if (movie.isMovie) {
                listInfo.add(Info("Writer", writers))
            }
            // Runs only when crew is non-null, since that is the only case in which rows are
            // appended.
            infoAdapter.notifyDataSetChanged()
        }
    }

    override fun successVideos(response: VideosResponse, isMovie: Boolean) {
        var video: Video? = null

        val videos = response.videos
        if (videos != null) {
            // With several videos it picks the first YouTube one that is a trailer, or, for TV
            // only, a teaser. With a single video that one is used whatever its site or type, and
            // with none, or none that fits, Play stays hidden.
            video = if (videos.size > 1) {
                videos.firstOrNull {
                    it.site.equals("youtube", true) &&
                            ((it.type.equals("trailer", true) && isMovie) ||
                                    (it.type.equals("trailer", true) && !isMovie) ||
                                    (it.type.equals("teaser", true) && !isMovie))
                }
            } else {
                videos.firstOrNull()
            }
            if (video != null) {
                requireView().findViewById<ImageView>(R.id.buttonPlay).visibility = View.VISIBLE
            }
        }
        // The listener is set in every case and passes the chosen video's key, which is null when
        // no video was picked.
        requireView().findViewById<ImageView>(R.id.buttonPlay).setOnClickListener {
            watchYoutubeVideo(video?.key)
        }
    }

    /**
     * A season from the list lacks the show's id, backdrop, title and runtime, so they are filled
     * from the show before its details screen opens; the runtime is the first episode run time, or
     * 0 when there is none.
     */
    override fun onCardClicked(position: Int, season: Season) {
        season.movieId = movie.id
        season.backDropPath = movie.backDropPath
        season.tvShowTitle = movie.title
        season.runtime = if (movie.episode_run_time.isNullOrEmpty()) 0 else movie.episode_run_time?.get(0)
        (activity as? MainActivity)?.loadFragmentNoContainer(SeasonDetailsFragment(season))
    }

    /**
     * Fills the same show fields as onCardClicked, then fetches the full season so it and its
     * episodes can be stored together.
     */
    override fun onWatchClicked(position: Int, season: Season) {
        season.movieId = movie.id
        season.backDropPath = movie.backDropPath
        season.tvShowTitle = movie.title
        season.runtime = if (movie.episode_run_time.isNullOrEmpty()) 0 else movie.episode_run_time?.get(0)
        // season_number must be non-null here, since !! throws otherwise. The request runs on the
        // io scheduler and its result is handled on the main thread, where the Toast is shown; it
        // is dropped if the screen closes first.
        compositeDisposable.add(API.retrofit.seasonDetails(season.movieId, season.season_number!!, "YOUR_TMDB_API_KEY")
            .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(Consumer { response ->
                response.isFavorite = season.isFavorite
                // The season's flags and show fields are copied onto the fetched response, because
                // the API result carries none of them.
                response.isWatchlist = season.isWatchlist
                response.isWatched = season.isWatched
                response.episode_count = season.episode_count
                response.movieId = season.movieId
                response.backDropPath = season.backDropPath
                response.tvShowTitle = season.tvShowTitle
                response.runtime = season.runtime
                response.hide = false
                response.userId = (activity as? MainActivity)?.user?.userId ?: ""
                // Sets the new watched state to the opposite of the tapped season's, overriding
                // the copy above. For example, an unwatched season is stored as watched, along
                // with every episode.
                response.isWatched = !season.isWatched
                val episodes = response.episodes
                if (episodes != null) {
                    for (episode in episodes) {
                        episode.poster_path = season.poster_path
                        episode.movieId = season.movieId
                        episode.seasonId = season.id
                        episode.runtime = season.runtime
                        episode.userId = (activity as? MainActivity)?.user?.userId ?: ""
                        // Each episode takes the season's new state, so marking a season marks or
                        // clears all of its episodes.
                        episode.isWatched = response.isWatched
                        matteRepository.insertReplaceEpisode(episode)
                    }
                }
                if (response.isWatched) {
                    Toast.makeText(requireContext(), "Watched", Toast.LENGTH_SHORT).show()
                }
                // Updating the tapped season lets the next tap toggle back.
                season.isWatched = response.isWatched
                matteRepository.insertReplaceSeason(response)
            }, Consumer { throwable ->
                error(-1, throwable.message)
            }))
    }
}
