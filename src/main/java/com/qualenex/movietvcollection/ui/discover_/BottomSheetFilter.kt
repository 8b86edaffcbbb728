/*
 * A bottom sheet that edits the user's discover filter: a content type (movies or tv shows), a
 * rating from a tick seek bar, and a set of genre ids. onViewCreated copies the current values
 * from the hosting MainActivity's user into fields and widgets, then asks the presenter for
 * genres, and success renders them as tappable chips for the chosen type. Chip taps rebuild
 * genresFilter as an id string. Done compares the sheet with the stored user and, if anything
 * differs, writes the user back, saves the profile, refreshes the owning DiscoverFragment_ and
 * dismisses.
 */
package com.qualenex.movietvcollection.ui.discover_

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.qualenex.movietvcollection.R
import com.qualenex.movietvcollection.model.Genre
import com.qualenex.movietvcollection.ui.activity.MainActivity
import com.qualenex.movietvcollection.utils.UtilLayoutNewLine
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.warkiz.tickseekbar.TickSeekBar

/**
 * Keeps the discover fragment so that saved changes can trigger its onRefresh.
 */
class BottomSheetFilter(val discoverFragment_: DiscoverFragment_) : BottomSheetDialogFragment(), FilterContract.View {

    private lateinit var presenter: FilterContract.Presenter
    /**
     * Holds both movie and tv genres, told apart by isMovie; the isSelected flags on these shared
     * Genre objects are set by setAdapter and chip taps, so selections survive switching type.
     */
    private var listOfGenre: MutableList<Genre> = mutableListOf()
    private var rating : String = "0"
    /**
     * Comma-and-space separated ids as produced by joinToString, for example "28, 12"; setAdapter
     * splits on "," and trims each part, so it reads this same format back.
     */
    var genresFilter : String? = ""
    /**
     * Holds "movies" or "tv shows" and decides which chips success renders; with no user it
     * becomes null, and the "null" text from toString matches neither branch, so no chips appear.
     */
    private var filter:String? = "watched"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        return inflater.inflate(R.layout.bottom_sheet_filter, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each value is null when the activity is not a MainActivity or has no user.
        filter = (activity as? MainActivity)?.user?.filter
        rating = (activity as? MainActivity)?.user?.rating.toString()
        genresFilter = (activity as? MainActivity)?.user?.genreFilter
        //Initialise data
        if (filter.equals("movies", true)) {
            // The stored label is matched ignoring case to choose which radio button starts
            // checked.
            requireView().findViewById<RadioGroup>(R.id.rgFilter).check(R.id.rbFilms)
        } else if (filter.equals("tv shows", true)) {
            requireView().findViewById<RadioGroup>(R.id.rgFilter).check(R.id.rbTvshows)
        }

        //Initialise rating
        (activity as? MainActivity)?.user?.rating?.toFloat()
            ?.let { requireView().findViewById<TickSeekBar>(R.id.seekBar).setProgress(it) }


        //Listeners
        requireView().findViewById<ConstraintLayout>(R.id.constraintsParent).setOnClickListener {
            //Consume events
        }
        // Done compares the sheet state with the stored user and either just closes or saves.
        requireView().findViewById<TextView>(R.id.textDone).setOnClickListener {


            // Reads the label text of whichever radio button is checked and uses it as the type
            // name.
            val filterStr: String =
                requireView().findViewById<RadioGroup>(R.id.rgFilter).findViewById<RadioButton>(
                    requireView().findViewById<RadioGroup>(R.id.rgFilter).checkedRadioButtonId
                ).text as String
            val savedRating = (activity as? MainActivity)?.user?.rating?.toFloat()
            val savedGenresFilter = (activity as? MainActivity)?.user?.genreFilter
            val savedFilter = (activity as? MainActivity)?.user?.filter
            // Closes without saving only when all three match: the type label (case ignored), the
            // bar value against the stored rating as a float, and the edited genre string against
            // the stored one (case-sensitive). With no user, savedRating is null, so this always
            // falls through to saving.
            if((filterStr.equals(savedFilter,true) && savedRating == requireView().findViewById<TickSeekBar>(R.id.seekBar).progressFloat && savedGenresFilter.equals(genresFilter,false))){
                //Same settings - Nothing to do
                dismiss()
            }else{
                // Only genres of the chosen type count, so chips picked under the other type
                // before switching are dropped from the saved string even though their flags stay
                // set.
                val listOfSelectedGenre : List<Genre>
                if(filterStr.equals("movies",true)){
                    (activity as? MainActivity)?.user?.filter = "movies"
                    //Extract selected movie genres
                    listOfSelectedGenre = listOfGenre.filter { it.isMovie }.filter { it.isSelected }
                }
                else if(filterStr.equals("tv shows",true)){
                    (activity as? MainActivity)?.user?.filter = "tv shows"
                    //Extract selected tv genres
                    listOfSelectedGenre = listOfGenre.filter { !it.isMovie }.filter { it.isSelected }
                }else{
                    // A label matching neither type saves an empty genre string and leaves
                    // user.filter unchanged.
                    listOfSelectedGenre = listOf()
                }

                // joinToString uses ", " by default, so selected ids 28 and 12 are stored as "28,
                // 12".
                val genreFilterString = listOfSelectedGenre.map { it.id }.joinToString()
                (activity as? MainActivity)?.user?.genreFilter = genreFilterString

                //Update rating
                (activity as? MainActivity)?.user?.rating = requireView().findViewById<TickSeekBar>(R.id.seekBar).progressFloat.toString()

                //Save the updated profile
                (activity as? MainActivity)?.dbUpdateProfile()

                //Reload the list with the new filter
                discoverFragment_.onRefresh()

                // The profile is saved and the list refreshed before the sheet closes.
                dismiss()
            }
        }

        // Changing type updates filter and re-renders the chips, with setAdapter first applying
        // genresFilter again.
        requireView().findViewById<RadioGroup>(R.id.rgFilter)
            .setOnCheckedChangeListener { group, checkedId ->
                val selectedFilter =
                    group.findViewById<RadioButton>(group.checkedRadioButtonId).text as String
                if (selectedFilter.equals("movies", true)) {
                    filter = "movies"
                } else if (selectedFilter.equals("tv shows", true)) {
                    filter = "tv shows"
                }
                setAdapter(selectedFilter)
            }
        // One decimal place, so progressFloat yields values such as 7.5, which is what Done
        // compares and stores.
        requireView().findViewById<TickSeekBar>(R.id.seekBar).setDecimalScale(1)
        // The genres come back through this view's success or error callbacks.
        presenter = FilterPresenter(context, this)
        presenter.fetchGenre()


    }

    override fun onDestroyView() {
        super.onDestroyView()
        // presenter is lateinit and assigned in onViewCreated, so it exists by the time the view
        // is destroyed.
        presenter.dispose()
    }

    /**
     * Sets isSelected on every genre whose id text equals a trimmed entry, for example " 12"
     * becomes "12"; it never clears flags, so it can only add selections.
     */
    private fun setAdapter(selectedFilter: String) {
        //Check for selected genres
        genresFilter?.split(",")?.map { it.trim() }?.forEach { genreId ->
            listOfGenre.forEach {
                if (it.id.toString() == genreId) {
                    it.isSelected = true
                }
            }
        }
        if (selectedFilter.equals("movies", true)) {
            showGenres(listOfGenre.filter { it.isMovie })
        } else if (selectedFilter.equals("tv shows", true)) {
            showGenres(listOfGenre.filter { !it.isMovie })

        }

    }

    /**
     * Rebuilds the chip layout from scratch for the given genres; any exception is caught and
     * printed, which leaves the chips built so far in place.
     */
    private fun showGenres(genres: List<Genre>) {
        try {
            requireView().findViewById<UtilLayoutNewLine>(R.id.layoutGenre).removeAllViews()
            for (genre in genres) {
                // The chip is inflated without a parent, and it gets its layout params from the
                // addView call below.
                val view: View = LayoutInflater.from(context)
                    .inflate(R.layout.item_genre_sheet, null)
                val textView = view.findViewById<TextView>(R.id.textGenre)
                textView.text = genre.name
                if (genre.isSelected) {
                    textView.setTextColor(
                        ContextCompat.getColor(
                            requireContext(),
                            R.color.colorWhite
                        )
                    )
                    textView.setBackgroundResource(R.drawable.bg_genre_selected)
                } else {
                    textView.setTextColor(
                        ContextCompat.getColor(
                            requireContext(),
                            R.color.colorFilterUnselected
                        )
                    )
                    textView.setBackgroundResource(R.drawable.bg_genre_unselected)
                }
                textView.setOnClickListener {
                    // Toggling the shared Genre object lets setAdapter and Done see the change.
                    genre.isSelected = (!genre.isSelected)

                    //Reflect the new selection state
                    if (genre.isSelected) {
                        textView.setTextColor(
                            ContextCompat.getColor(
                                requireContext(),
                                R.color.colorWhite
                            )
                        )
                        textView.setBackgroundResource(R.drawable.bg_genre_selected)
                    } else {
                        textView.setTextColor(
                            ContextCompat.getColor(
                                requireContext(),
                                R.color.colorFilterUnselected
                            )
                        )
                        textView.setBackgroundResource(R.drawable.bg_genre_unselected)
                    }
                    //Save selected genre ID's locally
                    val listOfSelectedGenre =  genres.filter { it.isSelected }
                    // Rebuilt only from the genres currently shown, so after a type switch a tap
                    // drops ids of the other type from the string.
                    genresFilter = listOfSelectedGenre.map { it.id }.joinToString()
                }
                requireView().findViewById<UtilLayoutNewLine>(R.id.layoutGenre).addView(
                    view, UtilLayoutNewLine.LayoutParams(10,10)
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * A null list is ignored and the previously loaded genres remain.
     */
    override fun success(genres: List<Genre>?) {
        genres?.let {
            listOfGenre.clear()
            listOfGenre.addAll(it)
            // Chips follow the type chosen on the sheet, which the user may have changed before
            // the fetch finished.
            setAdapter(filter.toString())

        }
    }

    /**
     * Errors are ignored, so the chips stay as they were, possibly empty.
     */
    override fun error(code: Int, error: String?) {

    }

}
