/*
 * Keeps its own copy of the entries and binds each one to a card: series name, a season and
 * episode line, a progress bar and a thumbnail loaded with Coil. Focus on a card reports the row
 * index to the dashboard, and a click looks the series up in the local database on the IO
 * dispatcher before opening its screen. updateDataSet swaps in a fresh copy and redraws every
 * card. Most constructor values are accepted but not stored.
 */
package com.ralvaro.smartersprotv.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.recyclerview.widget.RecyclerView
import coil.load
import com.ralvaro.smartersprotv.R
import com.ralvaro.smartersprotv.activity.DashboardTVActivity
import com.ralvaro.smartersprotv.database.LiveStreamDBHandler
import com.ralvaro.smartersprotv.databinding.ItemContinueWatchingBinding
import com.ralvaro.smartersprotv.fragment.openSeriessInfoActivity
import com.ralvaro.smartersprotv.model.ContinueWatchingMoviesSeriessClass
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The continue-watching row: one card per series with its last watched episode and progress.
 * Centre on a card opens the series screen. The verification values are taken as the dashboard
 * hands them; playback starts from the series screen.
 */
class ContinueWatchingMoviesSeriessAdapter(
    private val context: Context,
    list: ArrayList<ContinueWatchingMoviesSeriessClass>,
    posterBGColorPalleteView: View,
    private val lifecycleScope: LifecycleCoroutineScope,
    rq: Boolean?,
    fr: SimpleDateFormat?,
    dt: Date?,
    df: DateFormat?,
    elv: String?,
    fmw: String?,
    ukd: String?,
    unad: String?,
    uk: String?,
    una: String?,
    private val rowIndex: Int,
    loginPreferencesSharedPref: SharedPreferences?,
    private val type: String
) : RecyclerView.Adapter<ContinueWatchingMoviesSeriessAdapter.ViewHolder>() {

    /** A copy: the caller's list is cleared and refilled while each new snapshot is read. */
    private var items = ArrayList(list)
    /**
     * Opened only on first use, that is on the first click, so binding cards needs no database.
     */
    private val liveStreamDBHandler by lazy { LiveStreamDBHandler(context) }

    class ViewHolder(val binding: ItemContinueWatchingBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(ItemContinueWatchingBinding.inflate(LayoutInflater.from(context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.binding.tvSeriesName.text = item.seriessName
        holder.binding.tvEpisodeName.text =
            context.getString(R.string.season_episode_dashboard, item.seasonNumber, item.name)
        holder.binding.pbWatched.max = 100
        /**
         * Progress is a percentage, elapsed times 100 divided by duration, both in the same unit;
         * for example elapsed 1800 and duration 3600 give 50. A missing or zero duration gives 0
         * rather than a division by zero.
         */
        val duration = item.movieDuration ?: 0L
        holder.binding.pbWatched.progress =
            if (duration > 0) ((item.movieElapsedTime ?: 0L) * 100 / duration).toInt() else 0
        /**
         * An empty image string becomes null, so Coil shows the fallback drawable instead of
         * trying an empty address.
         */
        holder.binding.ivThumbnail.load(item.movieImage?.ifEmpty { null }) {
            placeholder(R.drawable.bg_poster_loading_failed)
            error(R.drawable.bg_poster_loading_failed)
            fallback(R.drawable.bg_poster_loading_failed)
        }
        holder.binding.rlOuter.setOnClickListener { openSeries(item) }
        /**
         * Reports only when hosted in DashboardTVActivity, which passes any index other than
         * AppConst.rowIndexContinueWatching on to the series rows.
         */
        holder.binding.rlOuter.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus && context is DashboardTVActivity) {
                context.onReceiveRowIndex(rowIndex)
            }
        }
    }

    private fun openSeries(item: ContinueWatchingMoviesSeriessClass) {
        // Only the "series" type opens anything; for any other type a click does nothing.
        if (type != "series") return
        lifecycleScope.launch {
            val series = withContext(Dispatchers.IO) {
                // A missing series id is looked up as ""; the screen opens only when the lookup
                // returns a series with a non-empty id, so an entry whose series is no longer
                // stored does nothing.
                liveStreamDBHandler.getSeriessStreamsWithSeriessId(item.seriessID ?: "")
            }
            if (!series.seriessID.isNullOrEmpty()) openSeriessInfoActivity(context, series)
        }
    }

    override fun getItemCount(): Int = items.size

    /**
     * Copies the list so the caller may clear and refill its own; every card is rebound because
     * the count and all positions may change.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun updateDataSet(list: ArrayList<ContinueWatchingMoviesSeriessClass>) {
        items = ArrayList(list)
        notifyDataSetChanged()
    }
}
