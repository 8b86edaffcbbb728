/*
 * Shows one TV season: backdrop and poster, overview, info rows, an episode strip, cast, a trailer
 * button, and per-user favorite, watchlist and watched toggles. onViewCreated first fills the
 * views from the Season it was given. It then asks the presenter for details, videos and cast, and
 * the presenter answers through successDetails, successVideos and successCasts. A repository
 * LiveData keeps the season's flags and the toggle icons in step with the stored row, and each
 * toggle writes the whole season back. The presenter is disposed when the view is destroyed.
 */
package com.qualenex.movietvcollection.ui.details

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.qualenex.movietvcollection.R
import com.qualenex.movietvcollection.db.MatteRepository
import com.qualenex.movietvcollection.model.Cast
import com.qualenex.movietvcollection.model.CreditsResponse
import com.qualenex.movietvcollection.model.Episode
import com.qualenex.movietvcollection.model.Info
import com.qualenex.movietvcollection.model.Season
import com.qualenex.movietvcollection.model.Video
import com.qualenex.movietvcollection.model.VideosResponse
import com.qualenex.movietvcollection.ui.activity.MainActivity
import com.qualenex.movietvcollection.utils.Constants
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * season is a var because successDetails replaces it with the fetched season once that has been
 * merged with the current one.
 */
class SeasonDetailsFragment(private var season: Season) : Fragment(), SeasonsContract.View, EpisodesAdapter.OnAdapterListener {

    private lateinit var matteRepository: MatteRepository
    /**
     * Only the starting empty list handed to CastAdapter; fetched cast goes straight to
     * adapter.cast, not into this field.
     */
    private lateinit var list: List<Cast>
    private lateinit var presenter: SeasonsContract.Presenter
    private lateinit var adapter: CastAdapter
    /**
     * Rebuilt on each setDetails call, so a second call shows fresh rows instead of adding to the
     * old ones.
     */
    private lateinit var listInfo: MutableList<Info>
    private lateinit var infoAdapter: InfoAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_season_details, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Both must exist before any click listener or presenter callback runs, since those use
        // them without checks.
        matteRepository = MatteRepository(requireContext())
        presenter = SeasonsPresenter(context, this)

        Glide.with(view.findViewById<ImageView>(R.id.imageTopBg))
                .load("http://image.tmdb.org/t/p/w780" + season.backDropPath)
                .into(view.findViewById<ImageView>(R.id.imageTopBg))
        Glide.with(view.findViewById<ImageView>(R.id.imagePhoto))
                .load("http://image.tmdb.org/t/p/w185" + season.poster_path)
                .into(view.findViewById<ImageView>(R.id.imagePhoto))

        view.findViewById<ImageView>(R.id.buttonClose).setOnClickListener { (activity as? MainActivity)?.popFragment(this) }

        view.findViewById<ImageView>(R.id.buttonWatchlist_).setOnClickListener {
            onButtonClicked(Constants.Companion.FILTER.WATCHLIST)
        }
        // The watched button is hidden here, so its listener below only fires if something makes
        // the button visible again.
        view.findViewById<ImageView>(R.id.buttonWatch).visibility = View.GONE
        view.findViewById<ImageView>(R.id.buttonWatch).setOnClickListener {
            onButtonClicked(Constants.Companion.FILTER.WATCHED)
        }
        view.findViewById<ImageView>(R.id.buttonFavorite).setOnClickListener {
            onButtonClicked(Constants.Companion.FILTER.FAVORITE)
        }

        view.findViewById<RecyclerView>(R.id.recyclerviewCast).layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        // Cast starts empty and is filled when successCasts arrives.
        list = emptyList()
        adapter = CastAdapter(context, list)
        view.findViewById<RecyclerView>(R.id.recyclerviewCast).adapter = adapter

        // Fills the screen from the passed season right away, before any fetched data arrives.
        setDetails()

        // season_number must be non-null here, or each of these three calls throws.
        presenter.fetchDetails(season.movieId, season.season_number!!)
        presenter.fetchVideo(season.movieId, season.season_number!!)
        presenter.fetchCast(season.movieId, season.season_number!!)

        // userId is null when the activity is not a MainActivity. If the repository returns no
        // LiveData, nothing is observed. A null row leaves the flags and icons as they are.
        // Copying the stored flags into season matters because onButtonClicked flips them, so it
        // must start from the saved state.
        matteRepository.getSeasonByUser((activity as? MainActivity)?.user?.userId, season.movieId, season.id)?.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                season.isWatched = it.isWatched
                season.isWatchlist = it.isWatchlist
                season.isFavorite = it.isFavorite

                if (it.isWatched) {
                    view.findViewById<ImageView>(R.id.buttonWatch).setImageResource(R.drawable.ic_check_circle_selected)
                } else {
                    view.findViewById<ImageView>(R.id.buttonWatch).setImageResource(R.drawable.ic_check_circle)
                }

                if (it.isWatchlist) {
                    view.findViewById<ImageView>(R.id.buttonWatchlist_).setImageResource(R.drawable.ic_bookmark_selected)
                } else {
                    view.findViewById<ImageView>(R.id.buttonWatchlist_).setImageResource(R.drawable.ic_bookmark)
                }

                if (it.isFavorite) {
                    view.findViewById<ImageView>(R.id.buttonFavorite).setImageResource(R.drawable.ic_favorite_selected)
                } else {
                    view.findViewById<ImageView>(R.id.buttonFavorite).setImageResource(R.drawable.ic_favorite)
                }
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Matches the presenter created in onViewCreated, so each created view gets a matching
        // dispose.
        presenter.dispose()
    }

    /**
     * Flips one flag, shows a toast only when the flag turns on, and saves the whole season, so
     * the other two flags are written as they currently stand. Any toggle also clears hide.
     * Example: isFavorite true, click, it becomes false, no toast, and the row is saved with
     * isFavorite false. The observer then redraws the icon.
     */
    private fun onButtonClicked(filter: Constants.Companion.FILTER) {
        season.hide = false
        // Ties the stored row to the current user. It is empty when the activity is not a
        // MainActivity or has no user.
        season.userId = (activity as? MainActivity)?.user?.userId ?: ""
        when (filter) {
            Constants.Companion.FILTER.FAVORITE -> {
                season.isFavorite = !season.isFavorite

                if (season.isFavorite) {
                    Toast.makeText(requireContext(), "Added to Favorite", Toast.LENGTH_SHORT).show()
                }
            }
            Constants.Companion.FILTER.WATCHLIST -> {
                season.isWatchlist = !season.isWatchlist

                if (season.isWatchlist) {
                    Toast.makeText(requireContext(), "Added to Watchlist", Toast.LENGTH_SHORT).show()
                }
            }
            Constants.Companion.FILTER.WATCHED -> {
                season.isWatched = !season.isWatched

                if (season.isWatched) {
                    Toast.makeText(requireContext(), "Watched", Toast.LENGTH_SHORT).show()
                }
            }
            else -> {
            }
        }

        matteRepository.insertReplaceSeason(season)
    }

    /**
     * Reaches views only through view?, so it does nothing while no view exists. It runs once from
     * onViewCreated and again after successDetails.
     */
    private fun setDetails() {
        if (season.overview.isNullOrEmpty()) {
            view?.findViewById<TextView>(R.id.textOverview)?.text = "----"
        } else {
            view?.findViewById<TextView>(R.id.textOverview)?.text = season.overview
        }

        listInfo = java.util.ArrayList()

        // The read-more link is shown only when the overview runs past five lines, counted once
        // the text is laid out.
        view?.findViewById<TextView>(R.id.textOverview)?.post {
            if ((view?.findViewById<TextView>(R.id.textOverview)?.lineCount ?: 0) > 5) {
                view?.findViewById<TextView>(R.id.textReadMore)?.visibility = View.VISIBLE
            }
        }

        view?.findViewById<TextView>(R.id.textReadMore)?.setOnClickListener {
            // Expands the overview only while the link text contains "more", then hides the link,
            // so it works one way only.
            if (view?.findViewById<TextView>(R.id.textReadMore)?.text?.contains("more")!!) {
                view?.findViewById<TextView>(R.id.textOverview)?.maxLines = Int.MAX_VALUE
                view?.findViewById<TextView>(R.id.textReadMore)?.visibility = View.GONE
            }
        }

        view?.findViewById<TextView>(R.id.textTitle)?.text = season.name
        listInfo.add(Info("Title", season.tvShowTitle))
        // For example, "2019-04-14" becomes "Apr 14, 2019", and a missing date shows "-".
        listInfo.add(Info("Air Date", getDate(season.air_date)))
        listInfo.add(Info("Number of Episodes", season.episode_count.toString()))
        // The season passed in may have no episodes; the strip is set up only once a season with
        // episodes is present, usually after successDetails.
        if (season.episodes != null) {
            view?.findViewById<RecyclerView>(R.id.recyclerviewEpisode)?.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
            // The adapter gets the repository, the show, season and user ids, and this fragment as
            // its listener, which routes taps to onCardClicked and onWatchClicked.
            view?.findViewById<RecyclerView>(R.id.recyclerviewEpisode)?.adapter = EpisodesAdapter(season.movieId, season.id, season.episodes!!, matteRepository, (activity as? MainActivity)?.user?.userId, this)
        }


        view?.findViewById<RecyclerView>(R.id.recyclerviewInfo)?.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        infoAdapter = InfoAdapter(context, listInfo)
        view?.findViewById<RecyclerView>(R.id.recyclerviewInfo)?.adapter = infoAdapter
    }

    /**
     * Reformats an ISO date for display, e.g. "2019-04-14" becomes "Apr 14, 2019" under an English
     * locale. Null, or a string in any other form such as an empty one, gives "-".
     */
    private fun getDate(air_date: String?): String {
        if (air_date != null) {
            try {
                return SimpleDateFormat("MMM dd, yyyy", Locale.getDefault()).format(SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(air_date))
            } catch (e: ParseException) {
            }
        }
        return "-"
    }

    override fun successCasts(cast: CreditsResponse) {
        // A null cast list leaves the adapter as it was.
        cast.cast?.let { adapter.cast = it }
    }

    /**
     * Picks the video for the play button. With exactly one video, it is used whatever its type.
     * With several, the first trailer or teaser is used, ignoring case. For example, [Clip,
     * Teaser] gives Teaser, and [Clip, Featurette] gives null, so the button stays hidden. The
     * click listener is set in every case.
     */
    override fun successVideos(response: VideosResponse) {
        var video: Video? = null

        if (!response.videos.isNullOrEmpty()) {
            video = if (response.videos.size > 1) {
                response.videos.firstOrNull { video -> video.type.equals("trailer", ignoreCase = true) || video.type.equals("teaser", ignoreCase = true) }
            } else {
                response.videos[0]
            }

            // The play button is made visible only when a video was picked.
            if (video != null) {
                view?.findViewById<ImageView>(R.id.buttonPlaySeason)?.visibility = View.VISIBLE
            }

        }

        view?.findViewById<ImageView>(R.id.buttonPlaySeason)?.setOnClickListener { watchYoutubeVideo(video?.key) }
    }

    private fun watchYoutubeVideo(id: String?) {
        // Tries the YouTube app scheme first and opens the web page only if no activity handles
        // it.
        val appIntent = Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:$id"))
        val webIntent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse("http://www.youtube.com/watch?v=$id")
        )
        try {
            context?.startActivity(appIntent)
        } catch (ex: ActivityNotFoundException) {
            context?.startActivity(webIntent)
        }

    }

    /**
     * The fetched season lacks the user flags, show id, backdrop, show title, episode count and
     * runtime, so these are copied from the current season before it is replaced. Without this the
     * toggles, the info rows and the episode links would lose those values. The images loaded in
     * onViewCreated are not reloaded.
     */
    override fun successDetails(season: Season) {
        season.isFavorite = this.season.isFavorite
        season.isWatchlist = this.season.isWatchlist
        season.isWatched = this.season.isWatched
        season.episode_count = this.season.episode_count
        season.movieId = this.season.movieId
        season.backDropPath = this.season.backDropPath
        season.tvShowTitle = this.season.tvShowTitle
        season.runtime = this.season.runtime
        this.season = season
        setDetails()
    }

    /**
     * Gives the episode the season's poster, ids and runtime before opening its details, since the
     * episode screen gets only this object.
     */
    override fun onCardClicked(position: Int, episode: Episode) {
        episode.poster_path = season.poster_path
        episode.movieId = season.movieId
        episode.seasonId = season.id
        episode.runtime = season.runtime
        (activity as? MainActivity)?.loadFragmentNoContainer(EpisodeDetailsFragment(episode))
    }

    /**
     * Works like onButtonClicked but for one episode. It fills in the season context, flips
     * isWatched, shows a toast only when the flag turns on, and saves the episode.
     */
    override fun onWatchClicked(position: Int, episode: Episode) {
        episode.poster_path = season.poster_path
        episode.movieId = season.movieId
        episode.seasonId = season.id
        episode.runtime = season.runtime
        episode.userId = (activity as? MainActivity)?.user?.userId ?: ""
        episode.isWatched = !episode.isWatched

        if (episode.isWatched) {
            Toast.makeText(requireContext(), "Watched", Toast.LENGTH_SHORT).show()
        }

        matteRepository.insertReplaceEpisode(episode)
    }

    /**
     * Errors are ignored, so the screen keeps whatever it already shows.
     */
    override fun error(code: Int, error: String?) {
    }
}
