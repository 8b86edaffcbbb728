/*
 * Hosts the app's four main pages and loads them for the user whose id arrives in the launching
 * intent under "id". onCreate starts ads, preferences and the bottom navigation, then observes
 * that user's profile from MatteRepository and, once the profile arrives, observes that user's
 * movies. The first movie list triggers init(), which builds the pager that the bottom navigation
 * then drives by page index. Other screens overlay the pages through the back-stack helpers, which
 * onBackPressed unwinds before leaving the activity.
 */
package com.qualenex.movietvcollection.ui.activity

import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.qualenex.movietvcollection.R
import com.qualenex.movietvcollection.db.MatteRepository
import com.qualenex.movietvcollection.model.Constant
import com.qualenex.movietvcollection.model.Movie
import com.qualenex.movietvcollection.model.User
import com.qualenex.movietvcollection.model.prefs.AppPreferenceHelper
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import com.google.android.material.bottomnavigation.BottomNavigationView
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : AppCompatActivity() {

    private lateinit var mMainPagerAdapter: MainPagerAdapter

    lateinit var matteRepository: MatteRepository
    lateinit var user: User
    var mPreferenceHelper: AppPreferenceHelper? = null
    // Starts empty and is replaced by each list the movie observer receives, including lists that
    // arrive after the pager is built.
    var listMovieDb: List<Movie> = ArrayList()

    // Set after the first movie list, so later profile or movie emissions do not rebuild the
    // pager.
    var isCreated: Boolean = false


    override fun onCreate(savedInstanceState: Bundle?) {
        // Saved fragments are not restored, as most take their data in their constructor; the
        // pages are built again from the stored profile.
        super.onCreate(null)
        setContentView(R.layout.activity_main)


        MobileAds.initialize(this) { status ->
            Log.d("MobileAds", "onInitializationComplete")
        }

        adView.loadAd(AdRequest.Builder().build())

        mPreferenceHelper = AppPreferenceHelper(applicationContext, Constant.PREF_NAME)
        navView = findViewById(R.id.nav_view)
        navView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener)
        matteRepository = MatteRepository(applicationContext)
        matteRepository.getUserProfile(intent.getStringExtra("id"))?.observe(this, Observer { user ->
            if (user != null) {
                if (!isCreated) {
                    this@MainActivity.user = user
                    // The user id is converted to a string because getAllMovie takes a string.
                    matteRepository.getAllMovie(this@MainActivity.user.userId.toString())
                        ?.observe(this, Observer { movies ->
                            listMovieDb = movies
                            if (!isCreated)
                                init()
                            isCreated = true

                        })
                }
            }
        })
    }

    // Runs only once per activity instance, from the first movie emission in onCreate.
    fun init() {
        viewpager.removeAllViews()
        // Swiping is turned off, so pages change only through the bottom navigation.
        viewpager.setPagingEnabled(false)
        mMainPagerAdapter = MainPagerAdapter(supportFragmentManager)
        // With four pages, a limit of 3 keeps every page alive whichever page is showing.
        viewpager.offscreenPageLimit = 3
        viewpager.adapter = mMainPagerAdapter

    }

    private lateinit var navView: BottomNavigationView


    // Item ids map to the pager indices 0 to 3 used by MainPagerAdapter; an unknown id returns
    // false so the item is not shown as selected.
    private val mOnNavigationItemSelectedListener = BottomNavigationView.OnNavigationItemSelectedListener { item ->
        when (item.itemId) {
            R.id.navigation_home -> {
                viewpager.currentItem = 0
                return@OnNavigationItemSelectedListener true
            }
            R.id.navigation_search -> {
                viewpager.currentItem = 1
                return@OnNavigationItemSelectedListener true
            }
            R.id.navigation_collection -> {
                viewpager.currentItem = 2
                return@OnNavigationItemSelectedListener true
            }
            R.id.navigation_profile -> {
                viewpager.currentItem = 3
                return@OnNavigationItemSelectedListener true
            }
        }
        false
    }

    // Replaces the content of frameLayout without a back-stack entry, so Back does not undo it.
    fun loadFragment(fragment: Fragment): Boolean {
        //switching fragment
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.frameLayout, fragment)
            .commit()
        return true
    }


    // Adds the fragment over the whole window and records a back-stack entry named by its
    // toString, so onBackPressed or popFragment removes it.
    fun loadFragmentNoContainer(fragment: Fragment) {
        supportFragmentManager
            .beginTransaction()
            .add(android.R.id.content, fragment)
            .addToBackStack(fragment.toString())
            .commit()
    }

    fun loadFragmentWithAnimation(fragment: Fragment) {
        supportFragmentManager
            .beginTransaction()
            .setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up)
            .add(android.R.id.content, fragment)
            .addToBackStack(fragment.toString())
            .commit()
    }

    // Pops the latest back-stack entry, whatever fragment is passed in.
    fun popFragment(fragment: Fragment) {
        supportFragmentManager.popBackStack()

    }

    // user must already be loaded from the profile observer, or this throws
    // UninitializedPropertyAccessException.
    fun dbUpdateProfile() {
        matteRepository.updateUserProfile(user)
    }


    // Overlays added by the load helpers are closed one at a time before Back leaves the activity.
    override fun onBackPressed() {
        val fragmentCount = supportFragmentManager.backStackEntryCount

        if (fragmentCount > 0) {
            supportFragmentManager.popBackStack()
        } else {
            super.onBackPressed()
        }
    }

}
