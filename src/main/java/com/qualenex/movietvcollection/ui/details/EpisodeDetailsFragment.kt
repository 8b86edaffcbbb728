/*
 * Shows one TV episode's details screen: backdrop and poster images, overview text, rating, an
 * info list, a horizontal cast row, a trailer play button, and watchlist, watched and favorite
 * toggles. onViewCreated first draws the screen from the constructor's episode, then asks the
 * presenter for details, videos and cast; the results arrive through the EpisodeContract.View
 * callbacks successDetails, successVideos and successCasts. The user's stored flags come from an
 * observed MatteRepository record and are copied into the held episode. Each toggle flips a flag
 * on that same object and writes the whole episode back.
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
import android.widget.ProgressBar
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
import com.qualenex.movietvcollection.model.Video
import com.qualenex.movietvcollection.model.VideosResponse
import com.qualenex.movietvcollection.ui.activity.MainActivity
import com.qualenex.movietvcollection.utils.Constants

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * The constructor episode is the fragment's working copy; it is a var because successDetails
 * replaces it, while the toggle handlers and the repository observer change its flags in place.
 */
class EpisodeDetailsFragment(private var episode: Episode) : Fragment(), EpisodeContract.View {

    private lateinit var presenter: EpisodeContract.Presenter
    private lateinit var matteRepository: MatteRepository
    private lateinit var adapter: CastAdapter
    private lateinit var adapterCrew: CastAdapter
    private lateinit var infoAdapter: InfoAdapter
    /**
     * Starts empty; successCasts sets the adapter's cast property and leaves this list untouched.
     */
    private lateinit var list: List<Cast>
    private lateinit var listInfo: MutableList<Info>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_episode_details, container, false)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        matteRepository = MatteRepository(requireContext())
        presenter = EpisodePresenter(context, this)

        Glide.with(requireView().findViewById<ImageView>(R.id.imageTopBg))
            .load("http://image.tmdb.org/t/p/w780" + episode.still_path)
            .into(requireView().findViewById(R.id.imageTopBg))

        Glide.with(requireView().findViewById<ImageView>(R.id.imagePhoto))
            .load("http://image.tmdb.org/t/p/w185" + episode.poster_path)
            .into(requireView().findViewById(R.id.imagePhoto))

        // The safe cast means the close button does nothing when the host activity is not a
        // MainActivity.
        requireView().findViewById<ImageView>(R.id.buttonClose).setOnClickListener { (activity as? MainActivity)?.popFragment(this) }

        requireView().findViewById<ImageView>(R.id.buttonWatchlist_).setOnClickListener {
            onButtonClicked(Constants.Companion.FILTER.WATCHLIST)
        }

        requireView().findViewById<ImageView>(R.id.buttonWatch).setOnClickListener {
            onButtonClicked(Constants.Companion.FILTER.WATCHED)
        }

        requireView().findViewById<ImageView>(R.id.buttonFavorite).setOnClickListener {
            onButtonClicked(Constants.Companion.FILTER.FAVORITE)
        }

        val manager = LinearLayoutManager(
            context,
            LinearLayoutManager.HORIZONTAL, false
        )
        requireView().findViewById<RecyclerView>(R.id.recyclerviewCast).layoutManager = manager
        // The cast row starts empty until successCasts or a guest-star list fills it.
        list = listOf()
        adapter = CastAdapter(context, list)
        requireView().findViewById<RecyclerView>(R.id.recyclerviewCast).adapter = adapter

        // Drawing from the constructor data first keeps the screen filled while the three fetches
        // are pending; the !! calls throw if the season or episode number is null.
        setDetails()
        presenter.fetchDetails(episode.movieId, episode.season_number!!, episode.episode_number!!)
        presenter.fetchVideo(episode.movieId, episode.season_number!!, episode.episode_number!!)
        presenter.fetchCast(episode.movieId, episode.season_number!!, episode.episode_number!!)


        // A null userId is passed through when there is no MainActivity user, and the safe call
        // skips observing if no LiveData is returned. The observer is tied to viewLifecycleOwner,
        // so updates stop with the view. Copying the stored flags into episode makes the next tap
        // flip the saved state, not the constructor's.
        matteRepository.getEpisodeByUser((activity as? MainActivity)?.user?.userId, episode.movieId, episode.seasonId, episode.id)
            ?.observe(viewLifecycleOwner, Observer {
                if (it!=null) {
                    episode.isWatched = it.isWatched
                    episode.isWatchlist = it.isWatchlist
                    episode.isFavorite = it.isFavorite
                    if (it.isWatched) {
                        requireView().findViewById<ImageView>(R.id.buttonWatch).setImageResource(R.drawable.ic_check_circle_selected)
                    } else {
                        requireView().findViewById<ImageView>(R.id.buttonWatch).setImageResource(R.drawable.ic_check_circle)
                    }
                    if (it.isWatchlist) {
                        requireView().findViewById<ImageView>(R.id.buttonWatchlist_).setImageResource(R.drawable.ic_bookmark_selected)
                    } else {
                        requireView().findViewById<ImageView>(R.id.buttonWatchlist_).setImageResource(R.drawable.ic_bookmark)
                    }
                    if (it.isFavorite) {
                        requireView().findViewById<ImageView>(R.id.buttonFavorite).setImageResource(R.drawable.ic_favorite_selected)
                    } else {
                        requireView().findViewById<ImageView>(R.id.buttonFavorite).setImageResource(R.drawable.ic_favorite)
                    }
                }
            })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Runs once per view, matching the presenter created in onViewCreated.
        presenter.dispose()
    }

    /**
     * Clears hide and stamps the current userId, or an empty string without a user, before saving.
     * For example, a favorite tap on an episode with isFavorite false sets it to true and shows
     * the toast; a second tap sets it to false with no toast. Both taps still write the record.
     */
    private fun onButtonClicked(filter: Constants.Companion.FILTER) {
        episode.hide = false
        episode.userId = (activity as? MainActivity)?.user?.userId ?: ""
        if (filter == Constants.Companion.FILTER.FAVORITE) {
            episode.isFavorite = !episode.isFavorite
            if (episode.isFavorite) {
                Toast.makeText(requireContext(), "Added to Favorite", Toast.LENGTH_SHORT).show()
            }
        } else if (filter == Constants.Companion.FILTER.WATCHLIST) {
            episode.isWatchlist = !episode.isWatchlist
            if (episode.isWatchlist) {
                Toast.makeText(requireContext(), "Added to Watchlist", Toast.LENGTH_SHORT).show()
            }
        } else if (filter == Constants.Companion.FILTER.WATCHED) {
            episode.isWatched = !episode.isWatched
            if (episode.isWatched) {
                Toast.makeText(requireContext(), "Watched", Toast.LENGTH_SHORT).show()
            }
        }

        // The whole episode is written, so the other two flags are saved with their current values
        // as well.
        matteRepository.insertReplaceEpisode(episode)
    }

    private fun setDetails() {
        if (episode.overview.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.textOverview).text = "----"
        } else {
            requireView().findViewById<TextView>(R.id.textOverview).text = episode.overview
        }
        // A fresh list on each call keeps repeated setDetails calls from duplicating info rows.
        listInfo = ArrayList()

        // Read more appears only past five lines; a tap lifts the line limit and hides the link.
        if (requireView().findViewById<TextView>(R.id.textOverview).lineCount > 5) {
            requireView().findViewById<TextView>(R.id.textReadMore).visibility = View.VISIBLE
        }

        requireView().findViewById<TextView>(R.id.textReadMore).setOnClickListener {
            if (requireView().findViewById<TextView>(R.id.textReadMore).text.contains("more")) {
                requireView().findViewById<TextView>(R.id.textOverview).maxLines = Int.MAX_VALUE
                requireView().findViewById<TextView>(R.id.textReadMore).visibility = View.GONE
            }
        }

        // A null vote average shows as 0.00, formatted with the default locale.
        requireView().findViewById<TextView>(R.id.textTmdbRating).text = String.format("%.2f", episode.voteAverage ?: 0.0)
        requireView().findViewById<ProgressBar>(R.id.progressBar).max = 10
        // The bar truncates the average: 7.86 gives progress 7 out of a maximum of 10.
        requireView().findViewById<ProgressBar>(R.id.progressBar).progress = (episode.voteAverage ?: 0.0).toInt()
        requireView().findViewById<TextView>(R.id.textTitle).text = episode.name

        listInfo.add(Info("Title", episode.name))

        listInfo.add(Info("Air Date", getDate(episode.air_date)))

        // A null season or episode number is shown as the text "null" by toString.
        listInfo.add(Info("Season Number", episode.season_number.toString()))

        listInfo.add(Info("Episode Number", episode.episode_number.toString()))

        // With guest stars, the cast row is rebuilt around this list, else it keeps the cast from
        // successCasts. It is rebuilt again on every setDetails call.
        if (!episode.guestStars.isNullOrEmpty()) {
            val manager = LinearLayoutManager(
                requireContext(),
                LinearLayoutManager.HORIZONTAL, false
            )
            requireView().findViewById<RecyclerView>(R.id.recyclerviewCast).layoutManager = manager
            val adapter = CastAdapter(requireContext(), episode.guestStars!!)
            requireView().findViewById<RecyclerView>(R.id.recyclerviewCast).adapter = adapter
        }

        // The info list and its adapter are rebuilt on every call, the same as listInfo.
        val manager2 = LinearLayoutManager(
            context,
            LinearLayoutManager.VERTICAL, false
        )
        requireView().findViewById<RecyclerView>(R.id.recyclerviewInfo).layoutManager = manager2
        infoAdapter = InfoAdapter(context, listInfo)
        requireView().findViewById<RecyclerView>(R.id.recyclerviewInfo).adapter = infoAdapter
    }

    // Turns "yyyy-MM-dd" into "MMM dd, yyyy"; "-" when there is no date or it is in another form
    private fun getDate(datePublished: String?): String {
        datePublished?.let {
            val inputFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())

            // For example, in an English locale "2021-03-07" becomes "Mar 07, 2021", while
            // "2021/03/07" fails to parse and gives "-".
            val date = try { inputFormat.parse(it) } catch (e: ParseException) { return "-" }
            val outputFormat = SimpleDateFormat("MMM dd, yyyy", Locale.getDefault())
            return outputFormat.format(date)
        }
        return "-"
    }

    override fun successCasts(cast: CreditsResponse) {
        // A null cast leaves the row unchanged. This updates the adapter made in onViewCreated,
        // not the guest-star adapter that setDetails may have attached.
        cast.cast?.let { adapter.cast = it }
    }

    override fun successVideos(response: VideosResponse) {
        var video: Video? = null
        response.videos?.let {
            // With several videos, the first whose type is trailer or teaser, ignoring case, is
            // chosen, or null if none is. A single video is used whatever its type, and an empty
            // list gives null.
            video = if (it.size>1) {
                    it.find { video -> video.type.equals("trailer", true) || video.type.equals("teaser", true) }
            } else {
                it.firstOrNull()
            }
            // Shown only when a video was chosen.
            if (video != null) {
                requireView().findViewById<ImageView>(R.id.buttonPlayEpisode).visibility = View.VISIBLE
            }
        }

        // The listener is set even when no video was chosen; the button stays hidden unless the
        // visibility above was set.
        requireView().findViewById<ImageView>(R.id.buttonPlayEpisode).setOnClickListener {
            watchYoutubeVideo(video?.key)
        }

    }

    private fun watchYoutubeVideo(id: String?) {
        // The YouTube app URI is tried first, and the web URL is opened only when no activity
        // handles it. Nothing happens if the fragment has no context.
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
     * The fetched episode has no user flags or local ids, so they are copied from the current copy
     * before it is replaced. Reversing this order would lose them.
     */
    override fun successDetails(episode: Episode) {
        episode.isFavorite = this.episode.isFavorite
        episode.isWatchlist = this.episode.isWatchlist
        episode.isWatched = this.episode.isWatched
        episode.poster_path = this.episode.poster_path
        episode.movieId = this.episode.movieId
        episode.seasonId = this.episode.seasonId
        episode.runtime = this.episode.runtime

        this.episode = episode
        setDetails()
    }

    /**
     * Errors are ignored, so the screen keeps whatever data it last drew.
     */
    override fun error(code: Int, error: String?) {}
}
