/*
 * Binds each RecentMoviesInfoModel in slides to one slide: name, plot and backdrop image. A click
 * hands the slide back to onSlideClick, so the caller decides what a click opens.
 */
package com.ralvaro.smartersprotv.fragment

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import coil.load
import com.ralvaro.smartersprotv.R
import com.ralvaro.smartersprotv.databinding.ItemSeriessSliderBinding
import com.ralvaro.smartersprotv.model.RecentMoviesInfoModel

/** The slides at the top of the series screen: backdrop, name and plot; a click opens the series. */
class SeriessSliderAdapter(
    private val slides: ArrayList<RecentMoviesInfoModel>,
    private val onSlideClick: (RecentMoviesInfoModel) -> Unit
) : RecyclerView.Adapter<SeriessSliderAdapter.SlideViewHolder>() {

    class SlideViewHolder(val binding: ItemSeriessSliderBinding) : RecyclerView.ViewHolder(binding.root)

    /**
     * Inflates from the parent's context and does not attach, leaving that to the RecyclerView.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SlideViewHolder =
        SlideViewHolder(ItemSeriessSliderBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: SlideViewHolder, position: Int) {
        val slide = slides[position]
        holder.binding.tvSlideName.text = slide.name
        holder.binding.tvSlidePlot.text = slide.description
        /**
         * The backdrop is used unless it is null or empty. For example, a backdrop of "" falls
         * back to cover. The same drawable is shown while loading and on failure.
         */
        holder.binding.ivSlideBackdrop.load(slide.backdropPath?.ifEmpty { null } ?: slide.cover) {
            placeholder(R.drawable.bg_poster_loading_failed)
            error(R.drawable.bg_poster_loading_failed)
        }
        /**
         * The listener is set again on every bind, so a recycled view always reports the slide it
         * currently shows.
         */
        holder.binding.clSlide.setOnClickListener { onSlideClick(slide) }
    }

    override fun getItemCount(): Int = slides.size
}
