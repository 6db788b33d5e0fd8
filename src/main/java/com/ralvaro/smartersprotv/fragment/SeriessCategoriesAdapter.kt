/*
 * The outer adapter of the series screen. It binds one titled row per entry of rows, which is the
 * list the caller passed in and which this adapter changes in place. Each bind creates a fresh
 * SeriessPosterAdapter and records it by category ID in posterAdapters. Later calls use that map
 * to redraw posters in place: refilling favourites, refreshing a whole row, or updating given
 * stream IDs. addFavoritesInAdapter recognises the favourites row by the ID of the row it is
 * given. removeFavoritesRow looks it up by FAVOURITES_CATEGORY_ID.
 */
package com.ralvaro.smartersprotv.fragment

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.database.DatabaseReference
import com.ralvaro.smartersprotv.adapter.SeriessPosterAdapter
import com.ralvaro.smartersprotv.database.LiveStreamDBHandler
import com.ralvaro.smartersprotv.databinding.ItemSeriessCategoryRowBinding
import com.ralvaro.smartersprotv.model.SeriessModelClass

/**
 * The rows of the series screen: one titled row of posters per category, each shown by its own
 * SeriessPosterAdapter. The favourites row, when there is one, is the row at the favourites index.
 */
class SeriessCategoriesAdapter(
    private val context: Context,
    private val rows: ArrayList<SeriessModelClass>,
    private val posterBGColorPalleteView: View,
    private val lifecycleScope: LifecycleCoroutineScope,
    private val liveStreamDBHandler: LiveStreamDBHandler?,
    private val firebaseDBReference: DatabaseReference?,
    private val rootNode: String
) : RecyclerView.Adapter<SeriessCategoriesAdapter.RowViewHolder>() {

    /** The poster adapter last bound for each category ID. */
    private val posterAdapters = HashMap<String, SeriessPosterAdapter>()

    /**
     * An inner class, so it can reach the adapter's fields.
     */
    inner class RowViewHolder(val binding: ItemSeriessCategoryRowBinding) :
        RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowViewHolder {
        return RowViewHolder(ItemSeriessCategoryRowBinding.inflate(LayoutInflater.from(context), parent, false))
    }

    /**
     * A new poster adapter is built on every bind, including rebinds of recycled views.
     */
    override fun onBindViewHolder(holder: RowViewHolder, position: Int) {
        val row = rows[position]
        holder.binding.tvRowTitle.text = row.liveStreamCategoryName
        val posterAdapter = SeriessPosterAdapter(
            context, row.seriessList, posterBGColorPalleteView, position, lifecycleScope,
            liveStreamDBHandler, firebaseDBReference, rootNode, row.liveStreamCategoryName
        )
        // A null category ID is stored under "". Two rows with the same key share one entry, and
        // the later bind wins. Entries are not removed when a row scrolls off screen.
        posterAdapters[row.liveStreamCategoryID ?: ""] = posterAdapter
        holder.binding.rvPosters.adapter = posterAdapter
    }

    override fun getItemCount(): Int = rows.size

    /**
     * Notifies the range starting at the old size. For example, with 5 rows and 3 new ones,
     * positions 5 to 7 are inserted.
     */
    fun addRows(newRows: ArrayList<SeriessModelClass>) {
        val start = rows.size
        rows.addAll(newRows)
        notifyItemRangeInserted(start, newRows.size)
    }

    /**
     * Shows [favouritesRow] at [rowIndex]: refills the favourites row already there in place, or
     * inserts it. The poster of [seriessID] in the row of [categoryId] is redrawn for its heart.
     */
    fun addFavoritesInAdapter(
        favouritesRow: SeriessModelClass,
        rowIndex: Int,
        source: String,
        categoryId: String?,
        seriessID: String?
    ) {
        // A null ID becomes "". The in-place branch is taken only if rows[rowIndex] exists and has
        // this same ID.
        val favouritesID = favouritesRow.liveStreamCategoryID ?: ""
        if (rowIndex < rows.size && rows[rowIndex].liveStreamCategoryID == favouritesID) {
            // Worked example: with 4 posters before and 6 after, positions 0 to 3 are marked
            // changed and 4 to 5 inserted. With 6 before and 4 after, positions 0 to 3 are changed
            // and 4 to 5 removed.
            val before = rows[rowIndex].seriessList.size
            val after = favouritesRow.seriessList.size
            rows[rowIndex].liveStreamCategoryName = favouritesRow.liveStreamCategoryName
            // Refills the existing row object rather than replacing it, so rows keeps the same
            // entry at rowIndex.
            rows[rowIndex].seriessList.clear()
            rows[rowIndex].seriessList.addAll(favouritesRow.seriessList)
            // Item notifications, unlike notifyDataSetChanged, keep the focus on its poster.
            posterAdapters[favouritesID]?.let { adapter ->
                adapter.notifyItemRangeChanged(0, minOf(before, after))
                if (after > before) adapter.notifyItemRangeInserted(before, after - before)
                if (before > after) adapter.notifyItemRangeRemoved(after, before - after)
            }
        } else {
            // Clamps the index to a valid insert position. For example, -1 becomes 0, and 10 with
            // 7 rows becomes 7, which appends the row.
            val position = rowIndex.coerceIn(0, rows.size)
            rows.add(position, favouritesRow)
            notifyItemInserted(position)
        }
        // Redraws only that poster. Nothing happens if no adapter is recorded for categoryId.
        posterAdapters[categoryId ?: ""]?.notifyItemPosition(seriessID ?: "")
    }

    fun removeFavoritesRow() {
        // Finds the first row with ID "-1". If there is none, nothing changes.
        val position = rows.indexOfFirst { it.liveStreamCategoryID == FAVOURITES_CATEGORY_ID }
        if (position >= 0) {
            rows.removeAt(position)
            // Drops its poster adapter so that later notifications skip the removed row.
            posterAdapters.remove(FAVOURITES_CATEGORY_ID)
            notifyItemRemoved(position)
        }
    }

    fun notifyRowWithCategoryID(categoryID: String) {
        // Redraws every poster in the row. Nothing happens for an unknown ID.
        posterAdapters[categoryID]?.let { it.notifyItemRangeChanged(0, it.itemCount) }
    }

    /**
     * Every recorded poster adapter is told, including those for rows no longer on screen. An
     * empty list returns at once.
     */
    fun notifyStreamIDs(streamIDs: ArrayList<String>) {
        if (streamIDs.isEmpty()) return
        posterAdapters.values.forEach { it.notifyStreamIDs(streamIDs) }
    }

    companion object {
        /**
         * The category ID removeFavoritesRow uses to find the favourites row.
         */
        const val FAVOURITES_CATEGORY_ID = "-1"
    }
}
