/*
 * Shows one of the user's collections (movies, TV shows, seasons or episodes) as a three-column
 * grid, picked by the COLLECTION given to the constructor. After the view is created it builds the
 * repository, sets up the grid and runs the query matching the collection's ordinal, observing the
 * LiveData result for as long as the view lives. Each non-null result installs a fresh adapter of
 * the matching kind and shows the empty-list text when the list is empty. The fragment acts as
 * click listener for all three adapters, and each onCardClicked overload opens the matching
 * details screen through MainActivity.
 */
package com.qualenex.movietvcollection.ui.folder

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qualenex.movietvcollection.R
import com.qualenex.movietvcollection.db.MatteRepository
import com.qualenex.movietvcollection.model.Episode
import com.qualenex.movietvcollection.model.Movie
import com.qualenex.movietvcollection.model.Season
import com.qualenex.movietvcollection.model.User
import com.qualenex.movietvcollection.ui.activity.MainActivity
import com.qualenex.movietvcollection.ui.details.DetailsFragment
import com.qualenex.movietvcollection.ui.details.EpisodeDetailsFragment
import com.qualenex.movietvcollection.ui.details.SeasonDetailsFragment
import com.qualenex.movietvcollection.utils.Constants.Companion.COLLECTION
import com.qualenex.movietvcollection.utils.GridItemDecoration

class FolderFragment_(val collection: COLLECTION) : Fragment(),
    FolderAdapter.OnAdapterListener,
    FolderSeasonAdapter.OnAdapterListener,
    FolderEpisodeAdapter.OnAdapterListener {
    private var isCreated = false
    private lateinit var matteRepository: MatteRepository
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_folder, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        matteRepository = MatteRepository(requireContext())
        initView()
    }

    private fun initView() {
        requireView().findViewById<RecyclerView>(R.id.recyclerviewFolder).setLayoutManager(GridLayoutManager(context, 3))
        requireView().findViewById<RecyclerView>(R.id.recyclerviewFolder).addItemDecoration(GridItemDecoration(12, 3))
        // Only the enum's ordinal is passed on, and getMovies compares it with each COLLECTION
        // constant's ordinal; a value matching none of the four loads nothing and leaves the grid
        // empty.
        getMovies(collection.ordinal)
    }

    private fun getMovies(collection: Int) {
        // TODO: Check user's selected genre and match
        val main: MainActivity? = activity as? MainActivity
        val user: User? = main?.user
        // If the activity is not a MainActivity or has no user, userId and filterFolder become the
        // text "null" through nullable toString, and rating defaults to 1.0.
        val userId = user?.userId.toString()
        val filterFolder = user?.filterFolder.toString()
        val rating = user?.ratingFolder?.toDouble() ?: 1.0

        if (collection == COLLECTION.MOVIE.ordinal) {
            // Movies and TV shows share one repository query; the boolean argument, true here and
            // false in the TV branch, is the only difference between the two branches.
            val listOfMovies: LiveData<List<Movie>>? = matteRepository.getAllMovieByUser(userId, true, filterFolder, rating)
            listOfMovies?.observe(viewLifecycleOwner, { movies ->
                if(movies != null) {
                    requireView().findViewById<TextView>(R.id.textEmpty).setVisibility(View.GONE)
                    if(movies.isEmpty()) {
                        requireView().findViewById<TextView>(R.id.textEmpty).setVisibility(View.VISIBLE)
                    }
                    val adapter = FolderAdapter(this)
                    requireView().findViewById<RecyclerView?>(R.id.recyclerviewFolder).setAdapter(adapter)
                    adapter.setMovieList(movies)
                }
            })
        } else if (collection == COLLECTION.TV.ordinal) {
            val listOfMovies: LiveData<List<Movie>>? = matteRepository.getAllMovieByUser(userId, false, filterFolder, rating)
            listOfMovies?.observe(viewLifecycleOwner, { movies ->
                if(movies != null) {
                    requireView().findViewById<TextView>(R.id.textEmpty).setVisibility(View.GONE)
                    if(movies.isEmpty()) {
                        requireView().findViewById<TextView>(R.id.textEmpty).setVisibility(View.VISIBLE)
                    }
                    val adapter = FolderAdapter(this)
                    requireView().findViewById<RecyclerView?>(R.id.recyclerviewFolder).setAdapter(adapter)
                    adapter.setMovieList(movies)
                }
            })
        } else if (collection == COLLECTION.SEASON.ordinal) {
            // Unlike the other three branches, the season query is not passed the rating, so only
            // the user id and folder filter reach it.
            val listOfSeasons: LiveData<List<Season>>? = matteRepository.getAllSeasonByUser(userId, filterFolder)
            listOfSeasons?.observe(viewLifecycleOwner, { seasons ->
                if(seasons != null) {
                    // The empty-list text is hidden first and shown again only for an empty list,
                    // so it follows each new emission; a null emission changes nothing.
                    requireView().findViewById<TextView>(R.id.textEmpty).setVisibility(View.GONE)
                    if(seasons.isEmpty()) {
                        requireView().findViewById<TextView>(R.id.textEmpty).setVisibility(View.VISIBLE)
                    }
                    val adapter = FolderSeasonAdapter(this)
                    requireView().findViewById<RecyclerView?>(R.id.recyclerviewFolder).setAdapter(adapter)
                    adapter.setSeasonList(seasons)
                }
            })
        }
        else if (collection == COLLECTION.EPISODE.ordinal) {
            val listOfEpisodes: LiveData<List<Episode>>? = matteRepository.getAllEpisodeByUser(userId, filterFolder, rating)
            listOfEpisodes?.observe(viewLifecycleOwner, { episodes ->
                if(episodes != null) {
                    requireView().findViewById<TextView>(R.id.textEmpty).setVisibility(View.GONE)
                    if(episodes.isEmpty()) {
                        requireView().findViewById<TextView>(R.id.textEmpty).setVisibility(View.VISIBLE)
                    }
                    // FolderEpisodeAdapter takes this fragment type directly rather than the
                    // listener interface, so it can only be built by a FolderFragment_.
                    val adapter = FolderEpisodeAdapter(this)
                    requireView().findViewById<RecyclerView?>(R.id.recyclerviewFolder).setAdapter(adapter)
                    adapter.setEpisodeList(episodes)
                }
            })
        }
    }

    /**
     * The three onCardClicked overloads are told apart by their second parameter type, so each
     * adapter reaches its own handler; each one does nothing if the host is not a MainActivity.
     */
    override fun onCardClicked(position: Int, movie: Movie) {
        (activity as? MainActivity)?.loadFragmentNoContainer(DetailsFragment(null, movie))
    }

    /**
     * Seasons open SeasonDetailsFragment, while movies and TV shows both go to DetailsFragment
     * with a null first argument.
     */
    override fun onCardClicked(position: Int, season: Season) {
        (activity as? MainActivity)?.loadFragmentNoContainer(SeasonDetailsFragment(season))
    }

    override fun onCardClicked(position: Int, episode: Episode) {
        (activity as? MainActivity)?.loadFragmentNoContainer(EpisodeDetailsFragment(episode))
    }
}
