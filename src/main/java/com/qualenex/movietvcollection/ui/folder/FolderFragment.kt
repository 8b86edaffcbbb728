/*
 * Shows movies from the repository in a three-column grid, chosen by the FILTER passed to the
 * constructor and by the current user's folder filter and rating. Once the view exists it builds
 * the repository, sets up the grid and starts observing a LiveData query. Each non-null result
 * installs a new adapter and toggles the empty-list text, and tapping a card opens its details
 * through MainActivity.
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
import com.qualenex.movietvcollection.model.Movie
import com.qualenex.movietvcollection.model.User
import com.qualenex.movietvcollection.ui.activity.MainActivity
import com.qualenex.movietvcollection.ui.details.DetailsFragment
import com.qualenex.movietvcollection.utils.Constants.Companion.FILTER
import com.qualenex.movietvcollection.utils.GridItemDecoration

class FolderFragment(val filter: FILTER) : Fragment(), FolderAdapter.OnAdapterListener {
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
        // The FILTER is passed on by its ordinal, so the repository receives the enum's position
        // rather than the value itself.
        getMovies(filter.ordinal)
    }

    private fun getMovies(filter: Int) {
        // TODO: Check user's selected genre and match
        val main: MainActivity? = activity as? MainActivity
        val user: User? = main?.user
        // With no user, Kotlin's nullable toString yields the text "null" for the folder filter;
        // the rating falls back to 1.0 when either the user or its folder rating is missing.
        val filterFolder = user?.filterFolder.toString()
        val rating = user?.ratingFolder?.toDouble() ?: 1.0
        val listOfMovies: LiveData<List<Movie>>? = matteRepository.getAllMovie(filter, filterFolder, rating)
        // Tied to viewLifecycleOwner, so updates stop when the view is destroyed; null emissions
        // are skipped and leave the grid as it was.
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
    }

    /**
     * Does nothing if the host activity is not a MainActivity.
     */
    override fun onCardClicked(position: Int, movie: Movie) {
        (activity as? MainActivity)?.loadFragmentNoContainer(DetailsFragment(null, movie))
    }
}
