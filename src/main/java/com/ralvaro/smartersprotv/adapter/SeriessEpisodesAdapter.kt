package com.ralvaro.smartersprotv.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import coil.Coil
import coil.request.ImageRequest
import coil.size.Scale
import com.ralvaro.smartersprotv.R
import com.ralvaro.smartersprotv.activity.APPInPurchaseActivity
import com.ralvaro.smartersprotv.activity.SeriessInfoActivity
import com.ralvaro.smartersprotv.callback.GetEpisdoeDetailsCallback
import com.ralvaro.smartersprotv.utils.AppConst
import com.ralvaro.smartersprotv.utils.Common
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Episodes row of the series screen: the episodes of the shown season, with their watch
 * progress. The list is the screen's current-season list itself, so the screen refills it and
 * calls notifyDataSetChanged. A click plays the episode behind the same gates as Watch Now: the
 * billing state first, then the verification values the screen hands over.
 */
class SeriessEpisodesAdapter(
    private val activity: SeriessInfoActivity,
    private val seriesCover: String,
    private var rq: Boolean,
    private val fr: SimpleDateFormat?,
    private val dt: Date?,
    private val df: DateFormat?,
    private val elv: String?,
    private val fmw: String?,
    private val ukd: String?,
    private val unad: String?,
    private val uk: String?,
    private val una: String?,
    private val calledFrom: String,
    private val episodes: List<GetEpisdoeDetailsCallback?>?
) : RecyclerView.Adapter<SeriessEpisodesAdapter.ViewHolder>() {

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivEpisodeImage: ImageView = itemView.findViewById(R.id.iv_episode_image)
        val tvEpisodeNumber: TextView = itemView.findViewById(R.id.tv_episode_number)
        val pbEpisodeWatched: ProgressBar = itemView.findViewById(R.id.pb_episode_watched)
        val tvEpisodeTitle: TextView = itemView.findViewById(R.id.tv_episode_title)
        val tvEpisodeDuration: TextView = itemView.findViewById(R.id.tv_episode_duration)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_seriess_episode, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int = episodes?.size ?: 0

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val episode = episodes?.getOrNull(position) ?: return
        holder.tvEpisodeTitle.text = episode.title ?: ""
        val number = episode.episodeNumber ?: -1
        if (number > 0) {
            holder.tvEpisodeNumber.text = activity.getString(R.string.series_episode_number, number)
            holder.tvEpisodeNumber.visibility = View.VISIBLE
        } else {
            holder.tvEpisodeNumber.visibility = View.GONE
        }
        holder.tvEpisodeDuration.text = episode.duration ?: ""
        if (episode.episode_watched_percentage > 0) {
            holder.pbEpisodeWatched.progress = episode.episode_watched_percentage
            holder.pbEpisodeWatched.visibility = View.VISIBLE
        } else {
            holder.pbEpisodeWatched.visibility = View.GONE
        }
        // The episode's own still, else the series cover handed in by the screen.
        val image = if (!episode.movieImage.isNullOrEmpty()) episode.movieImage else seriesCover
        Coil.imageLoader(holder.ivEpisodeImage.context).enqueue(
            ImageRequest.Builder(holder.ivEpisodeImage.context)
                .data(image?.ifEmpty { null })
                .placeholder(R.drawable.bg_poster_loading_failed)
                .error(R.drawable.bg_poster_loading_failed)
                .fallback(R.drawable.bg_poster_loading_failed)
                .scale(Scale.FILL)
                .crossfade(750)
                .allowHardware(false)
                .target(holder.ivEpisodeImage)
                .build()
        )
        // The title scrolls (marquee) while its card has focus.
        holder.itemView.setOnFocusChangeListener { _, hasFocus ->
            holder.tvEpisodeTitle.isSelected = hasFocus
        }
        holder.itemView.setOnClickListener {
            playEpisode(episode)
        }
    }

    /**
     * Unpaid billing opens the purchase screen. Otherwise the app name and package are compared
     * with the decoded expected ones, as Watch Now does; a mismatch, or a value that could not be
     * decoded, clears rq and nothing plays.
     */
    private fun playEpisode(episode: GetEpisdoeDetailsCallback) {
        if (AppConst.k12ee43cdsaceew32ljhlk1312c3c2DQff) {
            val billingPrefs = activity.getSharedPreferences(
                AppConst.LOGIN_PREF_BILLING_P, Context.MODE_PRIVATE
            )
            if (Common.getBillingP(billingPrefs) != true) {
                activity.startActivity(Intent(activity, APPInPurchaseActivity::class.java))
                return
            }
        }
        try {
            val installDate = fr!!.format(Date(activity.cit(activity)))
            val currentDate = df!!.format(dt!!)
            if (activity.df(fr, installDate, currentDate) >= activity.ux()) {
                if (ukd == null || unad == null || uk != ukd || una != unad) {
                    rq = false
                }
            }
        } catch (_: Exception) {
            rq = false
        }
        if (rq) {
            Common.playWithPlayerSeriess(
                activity, "", episode.id ?: "", "series",
                episode.containerExtension ?: "", "0", episode.title ?: "", null, episode.links
            )
        }
    }
}
