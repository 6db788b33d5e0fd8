/*
 * Binds each category row to its name and, when positive, its count, and wires a click that builds
 * the ViewAllVODActivity intent. Every extra is a string: the id, the name, the adapter's type,
 * and "true" or "false" for adult, which ViewAllVODActivity reads back by comparing with "true".
 */
package com.ralvaro.smartersprotv.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ralvaro.smartersprotv.activity.ViewAllVODActivity
import com.ralvaro.smartersprotv.databinding.ItemMovieSeriessCategoryBinding
import com.ralvaro.smartersprotv.model.LiveStreamCategoryIdDBModel
import com.ralvaro.smartersprotv.utils.AppConst

/**
 * The categories of the categories dialog with their counts. Choosing one opens
 * ViewAllVODActivity with that category's series.
 */
class MovieSeriessCategoryAdapter(
    private val context: Context?,
    private val type: String,
    private val categoriesList: ArrayList<LiveStreamCategoryIdDBModel>
) : RecyclerView.Adapter<MovieSeriessCategoryAdapter.ViewHolder>() {

    class ViewHolder(val binding: ItemMovieSeriessCategoryBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(ItemMovieSeriessCategoryBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val category = categoriesList[position]
        holder.binding.tvCategoryName.text = category.liveStreamCategoryName
        /**
         * A zero or negative counter hides the count view instead of showing "0".
         */
        if (category.liveStreamCounter > 0) {
            holder.binding.tvCategoryCount.text = category.liveStreamCounter.toString()
            holder.binding.tvCategoryCount.visibility = View.VISIBLE
        } else {
            holder.binding.tvCategoryCount.visibility = View.GONE
        }
        holder.binding.clCategory.setOnClickListener { openCategory(category) }
    }

    private fun openCategory(category: LiveStreamCategoryIdDBModel) {
        // Without a context or a category id the click does nothing.
        val ctx = context ?: return
        val categoryID = category.liveStreamCategoryID ?: return
        // Adult when any entry of AppConst.adultCategoryIDList has this id; null entries never
        // match thanks to the safe call.
        val isAdult = AppConst.adultCategoryIDList.any { it?.categoryID == categoryID }
        val intent = Intent(ctx, ViewAllVODActivity::class.java)
            .putExtra("category_id", categoryID)
            .putExtra("is_adult", isAdult.toString())
            .putExtra("category_name", category.liveStreamCategoryName)
            .putExtra("type", type)
        ctx.startActivity(intent)
    }

    override fun getItemCount(): Int = categoriesList.size
}
