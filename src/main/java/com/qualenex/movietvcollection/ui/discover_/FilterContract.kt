/*
 * Defines a view that receives a genre list, which may be null, or an error, and a presenter that
 * fetches genres.
 */
package com.qualenex.movietvcollection.ui.discover_

import com.qualenex.movietvcollection.model.Genre

interface FilterContract {
    interface View {
        fun success(genres: List<Genre>?)
        fun error(code: Int, error: String?)
    }

    interface Presenter {
        fun fetchGenre()
        fun dispose()
    }
}
