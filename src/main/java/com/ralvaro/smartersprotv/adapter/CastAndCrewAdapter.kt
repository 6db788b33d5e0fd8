/*
 * Binds each TMDB cast entry to an inflated card: the text fields first, then an asynchronous Coil
 * request for the photo, built from the TMDB image base URL followed by the entry's profile path.
 * One placeholder drawable serves for loading, for failure and for a missing path, so a card
 * always shows an image. A focus listener ties the name's selected state to the card's focus.
 */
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
import com.ralvaro.smartersprotv.callback.TMDBCastsCallback
import com.ralvaro.smartersprotv.utils.Common

/**
 * Cast and crew row of the series screen: TMDB's cast of the show, photo, name and character.
 * isSeries and backdrop come with the caller's signature; this row shows no more than the people.
 */
class CastAndCrewAdapter(
    private val castList: List<TMDBCastsCallback.Cast>,
    private val context: Context?,
    private val isSeries: Boolean,
    private val backdrop: String
) : RecyclerView.Adapter<CastAndCrewAdapter.ViewHolder>() {

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivCastImage: ImageView = itemView.findViewById(R.id.iv_cast_image)
        val tvCastName: TextView = itemView.findViewById(R.id.tv_cast_name)
        val tvCastCharacter: TextView = itemView.findViewById(R.id.tv_cast_character)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Uses the given context when there is one, else the parent's, so a null context still
        // inflates.
        val view = LayoutInflater.from(context ?: parent.context)
            .inflate(R.layout.item_cast_and_crew, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int = castList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val person = castList[position]
        // A null name or character becomes empty text, so a recycled card never keeps the previous
        // person's text.
        holder.tvCastName.text = person.name ?: ""
        holder.tvCastCharacter.text = person.character ?: ""
        val photo = person.profilePath
        // A null or empty profile path sends null data, which Coil answers with the fallback
        // drawable instead of requesting the bare base URL.
        Coil.imageLoader(holder.ivCastImage.context).enqueue(
            ImageRequest.Builder(holder.ivCastImage.context)
                .data(if (photo.isNullOrEmpty()) null else Common.getTMDBImageBaseURL(holder.ivCastImage.context) + photo)
                .placeholder(R.drawable.series_bg_cast_placeholder)
                .error(R.drawable.series_bg_cast_placeholder)
                .fallback(R.drawable.series_bg_cast_placeholder)
                .scale(Scale.FILL)
                .crossfade(750)
                .allowHardware(false)
                .target(holder.ivCastImage)
                .build()
        )
        // The name scrolls (marquee) while its card has focus.
        holder.itemView.setOnFocusChangeListener { _, hasFocus ->
            holder.tvCastName.isSelected = hasFocus
        }
    }
}
