package com.qualenex.movietvcollection.ui.activity

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import com.qualenex.movietvcollection.db.MatteRepository
import com.qualenex.movietvcollection.model.Constant
import com.qualenex.movietvcollection.model.prefs.AppPreferenceHelper

/**
 * The app's start: creates the local profile on first start, then opens MainActivity with its id.
 */
class LauncherActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val matteRepository = MatteRepository(applicationContext)
        matteRepository.allUserProfile?.observe(this, Observer { users ->
            val user = users?.firstOrNull()
            if (user == null) {
                // No sign-in service exists, so the names are plain defaults.
                matteRepository.insertUserProfile(
                    null, "Movie", "Fan", "", "", "", "movies", "0", "watched", "0", 1, 1, "", "",
                )
            } else if (user.userId != user.id.toString()) {
                // The row id is known only once stored; userId takes it, so that the profile lookup
                // by id and the titles stored under userId agree.
                user.userId = user.id.toString()
                matteRepository.updateUserProfile(user)
            } else if (!isFinishing) {
                AppPreferenceHelper(applicationContext, Constant.PREF_NAME).setUserId(user.userId)
                startActivity(Intent(this, MainActivity::class.java).putExtra("id", user.userId))
                finish()
            }
        })
    }
}
