/*
 * Lets detail screens play a YouTube video by id: the YouTube app link is tried first, and the
 * browser watch URL is used only when no activity handles that link.
 */
package com.qualenex.movietvcollection.ui.details

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri

import androidx.fragment.app.Fragment

open class BaseDetails: Fragment() {

    fun watchYoutubeVideo(id: String?) {
        val appIntent = Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + id))
        val webIntent =
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse("http://www.youtube.com/watch?v=" + id)
            )
        try {
            // A null context skips both intents silently.
            context?.startActivity(appIntent)
        } catch (ex: ActivityNotFoundException) {
            context?.startActivity(webIntent)
        }

    }

}
