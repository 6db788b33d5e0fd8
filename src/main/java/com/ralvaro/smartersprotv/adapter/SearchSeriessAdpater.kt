package com.ralvaro.smartersprotv.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import coil.Coil
import coil.request.ImageRequest
import coil.size.Scale
import com.ralvaro.smartersprotv.R
import com.ralvaro.smartersprotv.activity.SeriessInfoActivity
import com.ralvaro.smartersprotv.callback.GetEpisdoeDetailsCallback

/**
 * Episodes of one season as a grid (isGridLayout) or a list: still, title, and in the list form
 * the plot. The screen's extra arguments (the activity and the flag) come with its signature.
 */
class SearchSeriessAdpater(
    private val context: Context,
    private val episodes: ArrayList<GetEpisdoeDetailsCallback>,
    private val activity: SeriessInfoActivity,
    private val isSearch: Boolean,
    private val isGridLayout: Boolean
) : RecyclerView.Adapter<SearchSeriessAdpater.ViewHolder>() {

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivImage: ImageView = itemView.findViewById(R.id.iv_search_episode_image)
        val tvTitle: TextView = itemView.findViewById(R.id.tv_search_episode_title)
        val tvDesc: TextView = itemView.findViewById(R.id.tv_search_episode_desc)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_search_seriess, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int = episodes.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val episode = episodes[position]
        holder.tvTitle.text = episode.title ?: ""
        holder.tvDesc.text = episode.desc ?: ""
        holder.tvDesc.visibility = if (isGridLayout) View.GONE else View.VISIBLE
        Coil.imageLoader(context).enqueue(
            ImageRequest.Builder(context)
                .data(episode.movieImage?.ifEmpty { null })
                .placeholder(R.drawable.bg_poster_loading_failed)
                .error(R.drawable.bg_poster_loading_failed)
                .fallback(R.drawable.bg_poster_loading_failed)
                .scale(Scale.FILL)
                .allowHardware(false)
                .target(holder.ivImage)
                .build()
        )
    }
}
