package com.ralvaro.smartersprotv.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ralvaro.smartersprotv.R
import com.ralvaro.smartersprotv.activity.SeriessInfoActivity

/**
 * Seasons picker of the series screen's popup. Choosing a season hands it, with its position, to
 * the screen's dismissPopupWindow, which closes the popup and shows that season's episodes.
 */
class SeriessSeasonsAdapter(
    private val activity: SeriessInfoActivity,
    private val seasons: ArrayList<Int>
) : RecyclerView.Adapter<SeriessSeasonsAdapter.ViewHolder>() {

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvSeasonName: TextView = itemView.findViewById(R.id.tv_season_name)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_seriess_season, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int = seasons.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val seasonNumber = seasons[position]
        holder.tvSeasonName.text = activity.getString(R.string.season_number) + " " + seasonNumber
        holder.itemView.setOnClickListener {
            activity.dismissPopupWindow(true, seasonNumber, position)
        }
    }
}
