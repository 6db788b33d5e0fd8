// STAND-IN for the app's IJK player screen (the IJK renderer can't be had here): Android's own
// VideoView plays the episode's URL. What the screen keeps is real: the title image (TMDB logo
// through MoviePosterResponseCallback, else the series cover) and, on Back, the position stored
// under the account's continue-watching node in the shape RecentlyWatchedSeriesLoader reads.
package com.ralvaro.smartersprotv.player

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.MediaController
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import coil.Coil
import coil.request.ErrorResult
import coil.request.ImageRequest
import coil.request.SuccessResult
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.ralvaro.smartersprotv.R
import com.ralvaro.smartersprotv.callback.GetEpisdoeDetailsCallback
import com.ralvaro.smartersprotv.databinding.ActivitySmartersPlayerIjkBinding
import com.ralvaro.smartersprotv.presenter.RetrofitClient
import com.ralvaro.smartersprotv.utils.AppConst
import com.ralvaro.smartersprotv.utils.Common
import com.ralvaro.smartersprotv.utils.SmartersLog

/**
 * Plays one series episode. Extras (Common.playWithPlayerSeriess): "url", "title", "episode_id",
 * "type", "container_extension". The series around the episode (id, season, cover, still) comes
 * from the episode lists the series screen publishes on Common.
 */
class SmartersPlayerIJK : AppCompatActivity() {

    private var binding: ActivitySmartersPlayerIjkBinding? = null
    private var episodeID = ""
    private var episodeTitle = ""
    private var episode: GetEpisdoeDetailsCallback? = null

    /** File path of the TMDB title logo, set by MoviePosterResponseCallback. */
    var tmdbMovieNameFilePath: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySmartersPlayerIjkBinding.inflate(layoutInflater)
        setContentView(binding?.root)

        val url = intent.getStringExtra("url") ?: ""
        episodeID = intent.getStringExtra("episode_id") ?: ""
        episodeTitle = intent.getStringExtra("title") ?: ""
        binding?.tvPlayerTitle?.text = episodeTitle
        episode = findEpisode(episodeID)

        rememberCurrentlyPlaying()
        loadTitleImage()
        startPlayback(url)

        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                storePosition()
                finish()
            }
        })
    }

    /** The episode with this id in the series screen's lists (all seasons first). */
    private fun findEpisode(id: String): GetEpisdoeDetailsCallback? {
        if (id.isEmpty()) return null
        return Common.episodeList?.firstOrNull { it?.id == id }
            ?: Common.currentSeasonEpisodeList?.firstOrNull { it?.id == id }
    }

    /** The series screen reads these back when it refreshes its resume label. */
    private fun rememberCurrentlyPlaying() {
        getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE).edit()
            .putString(AppConst.LOGIN_PREF_CURRENTLY_PLAYING_VIDEO, episodeID)
            .putString(AppConst.LOGIN_PREF_CURRENTLY_PLAYING_VIDEO_SEASON, episode?.seasonNumber?.toString() ?: "")
            .apply()
    }

    /** TMDB's title logo when the series' TMDB id is known, else the series cover. */
    private fun loadTitleImage() {
        val cover = episode?.mainSeriessImg ?: ""
        val seriesID = episode?.seriessId ?: ""
        var tmdbID = ""
        try {
            if (seriesID.isNotEmpty()) {
                tmdbID = Common.liveStreamDBHandler?.getSeriessStreamsWithSeriessId(seriesID)?.tmdbID ?: ""
            }
        } catch (_: Exception) {
        }
        if (tmdbID.isEmpty()) {
            showMovieSeriessImage(cover, false)
            return
        }
        try {
            RetrofitClient.tmdbService(this).getTVShowImages(tmdbID, RetrofitClient.TMDB_API_KEY)
                .enqueue(MoviePosterResponseCallback(this, cover))
        } catch (_: Exception) {
            showMovieSeriessImage(cover, false)
        }
    }

    /**
     * A TMDB logo path (isTmdbLogo) is loaded from TMDB's image server; anything else is a full
     * URL. Without an image, or when a logo fails, the cover is shown instead.
     */
    fun showMovieSeriessImage(path: String, isTmdbLogo: Boolean) {
        val imageView = binding?.ivTitleImage ?: return
        if (path.isEmpty()) {
            imageView.visibility = View.GONE
            return
        }
        val cover = episode?.mainSeriessImg ?: ""
        val data = if (isTmdbLogo) Common.getTMDBImageBaseURL(this) + path else path
        Coil.imageLoader(this).enqueue(
            ImageRequest.Builder(this)
                .data(data)
                .target(imageView)
                .allowHardware(false)
                .listener(object : ImageRequest.Listener {
                    override fun onSuccess(request: ImageRequest, result: SuccessResult) {
                        imageView.visibility = View.VISIBLE
                    }

                    override fun onError(request: ImageRequest, result: ErrorResult) {
                        if (isTmdbLogo && cover.isNotEmpty()) {
                            showMovieSeriessImage(cover, false)
                        } else {
                            imageView.visibility = View.GONE
                        }
                    }
                })
                .build()
        )
    }

    private fun startPlayback(url: String) {
        val videoView = binding?.videoView ?: return
        if (url.isEmpty()) {
            showMessage(R.string.series_player_no_stream)
            return
        }
        videoView.setMediaController(MediaController(this))
        videoView.setOnPreparedListener {
            binding?.pbPlayerLoading?.visibility = View.GONE
            videoView.start()
        }
        videoView.setOnErrorListener { _, _, _ ->
            showMessage(R.string.series_player_error)
            true
        }
        videoView.setVideoURI(Uri.parse(url))
        videoView.requestFocus()
    }

    private fun showMessage(textRes: Int) {
        binding?.pbPlayerLoading?.visibility = View.GONE
        binding?.tvPlayerMessage?.setText(textRes)
        binding?.tvPlayerMessage?.visibility = View.VISIBLE
    }

    /**
     * Writes, under <root>/<PARENT_PATH_CONTINUE_WATCHING>/<CHILD_PATH_SERIES>/<seriesID>, the
     * series' timestamp (seconds) and showInContinueWatchingList, and for this episode its duration
     * and position (seconds), lastWatched "true", season, name and still; the series' other
     * episodes lose lastWatched. The flag set first makes the loader tell the series screen.
     */
    private fun storePosition() {
        val videoView = binding?.videoView
        val positionSec = (videoView?.currentPosition ?: 0).coerceAtLeast(0) / 1000L
        val durationSec = (videoView?.duration ?: 0).coerceAtLeast(0) / 1000L
        try {
            videoView?.stopPlayback()
        } catch (_: Exception) {
        }
        AppConst.shouldSaveStreamInFirebaseAsPlayedMoreThan10Seconds = positionSec >= 10
        AppConst.isBackPressedFromPlayerScreen = true
        val seriesID = episode?.seriessId ?: ""
        if (seriesID.isEmpty() || episodeID.isEmpty()) return
        try {
            val rootNode = Common.getFirebaseRootNodeAddress(this, AppConst.useMD5forFirebaseEncryption)
            val update = HashMap<String, Any>()
            update["timestamp"] = System.currentTimeMillis() / 1000
            update["showInContinueWatchingList"] = "true"
            for (watched in AppConst.seriessRecentList) {
                if (watched.seriessID == seriesID && watched.episodeID != episodeID && watched.isLastWatched == "true") {
                    update["${watched.episodeID}/lastWatched"] = "false"
                }
            }
            update["$episodeID/duration"] = durationSec
            update["$episodeID/timeline"] = positionSec
            update["$episodeID/lastWatched"] = "true"
            update["$episodeID/season"] = episode?.seasonNumber?.toString() ?: ""
            update["$episodeID/episodeName"] = episodeTitle
            update["$episodeID/thumbnail"] =
                episode?.movieImage?.ifEmpty { null } ?: episode?.mainSeriessImg ?: ""
            FirebaseDatabase.getInstance().reference.child(rootNode)
                .child(AppConst.PARENT_PATH_CONTINUE_WATCHING).child(AppConst.CHILD_PATH_SERIES)
                .child(seriesID)
                .updateChildren(update, object : DatabaseReference.CompletionListener {
                    override fun onComplete(error: DatabaseError?, ref: DatabaseReference) {
                        if (error != null) SmartersLog.e("player", "continue watching not stored: $error")
                    }
                })
        } catch (e: Exception) {
            SmartersLog.e("player", "continue watching not stored: $e")
        }
    }

    override fun onDestroy() {
        try {
            binding?.videoView?.stopPlayback()
        } catch (_: Exception) {
        }
        super.onDestroy()
    }
}
