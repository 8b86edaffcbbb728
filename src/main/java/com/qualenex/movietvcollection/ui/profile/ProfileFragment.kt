/*
 * Fills the profile screen with watch statistics and the user's name and photo, using data read
 * from MatteRepository. Four LiveData sources are observed for the lifetime of the view: watched
 * titles, which are split into movies and TV shows, then seasons, episodes and the user profile.
 * Each observer writes directly into its own TextView or ImageView. Movie and episode runtimes are
 * summed and formatted by getRunTime into days, hours and minutes.
 */
package com.qualenex.movietvcollection.ui.profile

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer

import com.bumptech.glide.Glide
import com.qualenex.movietvcollection.R
import com.qualenex.movietvcollection.db.MatteRepository
import com.qualenex.movietvcollection.ui.activity.MainActivity
import com.qualenex.movietvcollection.utils.Constants

class ProfileFragment : Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_profile_, container, false)

        // The user id is null unless the host is MainActivity with a preference helper, and the
        // later userId!! then throws.
        val userId = (activity as? MainActivity)?.mPreferenceHelper?.getUserId()

        val matteRepository = MatteRepository(requireContext())


        matteRepository.getAllMovie(Constants.Companion.FILTER.WATCHED.ordinal, "watched", 0.0)?.observe(viewLifecycleOwner){
            if (it != null){
                // Only entries with isMovie set count toward movie time; the rest are counted
                // below as TV shows.
                val listMovie = it.filter { it.isMovie }
                val listOfRunTime = listMovie.map { it.runtime }

                // A null runtime adds 0, so titles with no runtime still count toward the movie
                // total but add no time.
                var hours = 0
                for (i in listOfRunTime) {
                    hours += i ?: 0
                }
                requireView().findViewById<TextView>(R.id.textTotalHoursWatchMovies).text = getRunTime(hours) //related to movie

                // This count matches listMovie.size, because map produces one runtime for each
                // movie.
                requireView().findViewById<TextView>(R.id.textTotalWatchMovies).text = listOfRunTime.size.toString()//related to movie

                val listTv = it.filter { !it.isMovie }

                requireView().findViewById<TextView>(R.id.textTotalWatchTv).text = listTv.size.toString()//related to tvShow


            }else{
                requireView().findViewById<TextView>(R.id.textTotalWatchMovies).text = "0"//related to movie
            }
        }


        matteRepository.getAllSeasons(userId!!)?.observe(viewLifecycleOwner){
            if (it != null){
                requireView().findViewById<TextView>(R.id.textTotalSeasons).text = it.size.toString() //related to tvShow
            }else{
                requireView().findViewById<TextView>(R.id.textTotalSeasons).text = "0" //related to tvShow
            }
        }

        matteRepository.getAllEpisodes(userId)?.observe(viewLifecycleOwner){
            if (it != null){
                // Episode runtimes are summed the same way as movie runtimes, with a null runtime
                // counted as 0.
                val listOfRunTime = it.map { it.runtime }

                var hours = 0
                for (i in listOfRunTime) {
                    hours += i ?: 0
                }

                requireView().findViewById<TextView>(R.id.textTotalHoursWatchTv).text = getRunTime(hours) //related to tvShow

                requireView().findViewById<TextView>(R.id.textTotalEpisode).text = it.size.toString() //related to tvShow
            }else{
                requireView().findViewById<TextView>(R.id.textTotalEpisode).text = "0" //related to tvShow
            }
        }


        matteRepository.getUserProfile(userId)?.observe(viewLifecycleOwner, Observer {
            if (it != null){
                requireView().findViewById<TextView>(R.id.textName).text = "${it.firstName}\n${it.lastName}"
                val photo = it.photo.toString()

                Glide.with(requireView().findViewById<ImageView>(R.id.imageProfile)).load(photo).into(requireView().findViewById<ImageView>(R.id.imageProfile))
            }
        })



        return view
    }

    @SuppressLint("SetTextI18n")
    private fun getRunTime(runTime: Int): String {
        val d: Int = runTime / (24 * 60)
        val h = (runTime % (24 * 60)) / 60
        val m = (runTime % (24 * 60)) % 60
        if (d > 0) {
            return "${d}d  ${h}h  ${m}m"
        } else {
            return "${h}h  ${m}m"
        }

    }


}
