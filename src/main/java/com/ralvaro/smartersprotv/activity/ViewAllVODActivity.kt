/*
 * Reads the category extras, fills the header with the name and the lock icon, then loads the
 * series on the IO dispatcher and, back on the main thread, shows the count, the empty message and
 * the poster grid. The database handler is made in onCreate before the coroutine starts, and
 * loadSeriess depends on it. The Firebase reference and root node are fetched once and handed to
 * the poster adapter along with the handler.
 */
package com.ralvaro.smartersprotv.activity

import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.ralvaro.smartersprotv.adapter.SeriessPosterAdapter
import com.ralvaro.smartersprotv.database.LiveStreamDBHandler
import com.ralvaro.smartersprotv.databinding.ActivityViewAllVodBinding
import com.ralvaro.smartersprotv.fragment.SeriessCategoriesAdapter
import com.ralvaro.smartersprotv.model.SeriessDBModel
import com.ralvaro.smartersprotv.utils.AppConst
import com.ralvaro.smartersprotv.utils.Common
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Every series of one category (extras category_id, category_name, is_adult, type) in a grid of
 * posters. The category "-1" is the favourites.
 */
class ViewAllVODActivity : BaseActivity() {

    /**
     * Set in onCreate and shared by loadSeriess and the poster adapter; while it is null,
     * loadSeriess answers with an empty list.
     */
    private var liveStreamDBHandler: LiveStreamDBHandler? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val viewBinding = ActivityViewAllVodBinding.inflate(layoutInflater)
        setContentView(viewBinding.root)
        liveStreamDBHandler = LiveStreamDBHandler(this)

        // A missing category_id becomes "", which loadSeriess treats as no category, so the grid
        // is empty and the empty message shows.
        val categoryID = intent.getStringExtra("category_id") ?: ""
        val categoryName = intent.getStringExtra("category_name")
        // Only the exact text "true" counts as adult; MovieSeriessCategoryAdapter sends
        // Boolean.toString(), so "false" or a missing extra hides the lock.
        val isAdult = intent.getStringExtra("is_adult") == "true"
        val type = intent.getStringExtra("type") ?: ""
        viewBinding.tvCategoryName.text = categoryName
        viewBinding.ivLock.visibility = if (isAdult) View.VISIBLE else View.GONE
        viewBinding.rvViewAll.layoutManager = GridLayoutManager(this, SPAN_COUNT)

        // Any exception here leaves whichever of the two was not yet set as null or empty, and the
        // grid still loads.
        var firebaseDBReference: DatabaseReference? = null
        var rootNode = ""
        try {
            firebaseDBReference = FirebaseDatabase.getInstance().reference
            rootNode = Common.getFirebaseRootNodeAddress(this, AppConst.useMD5forFirebaseEncryption)
        } catch (_: Exception) {
        }

        // lifecycleScope cancels the load if the activity is destroyed; the views are touched only
        // after withContext returns to the main thread.
        lifecycleScope.launch {
            val seriessList = withContext(Dispatchers.IO) { loadSeriess(categoryID, type) }
            viewBinding.tvCount.text = seriessList.size.toString()
            viewBinding.tvNoSeriess.visibility = if (seriessList.isEmpty()) View.VISIBLE else View.GONE
            // Row index -2: the posters leave the background untinted.
            viewBinding.rvViewAll.adapter = SeriessPosterAdapter(
                this@ViewAllVODActivity, seriessList, viewBinding.posterBGColorPalleteView, -2,
                lifecycleScope, liveStreamDBHandler, firebaseDBReference, rootNode, categoryName
            )
            viewBinding.rvViewAll.requestFocus()
        }
    }

    private fun loadSeriess(categoryID: String, type: String): ArrayList<SeriessDBModel> {
        // Only type "series" with a non-empty category gives posters; for example type "movie"
        // gives an empty list and a count of 0.
        if (type != "series" || categoryID.isEmpty()) return ArrayList()
        // Favourites come from the in-memory list, copied into a new ArrayList so that later adds
        // to or removals from AppConst.seriessFavouritesList do not change the list the grid
        // holds.
        if (categoryID == SeriessCategoriesAdapter.FAVOURITES_CATEGORY_ID) return ArrayList(AppConst.seriessFavouritesList)
        return liveStreamDBHandler?.getAllSeriessStreamsWithCategoryId(categoryID, false) ?: ArrayList()
    }

    companion object {
        /**
         * Six posters to a grid row; for example 14 series fill three rows of 6, 6 and 2.
         */
        private const val SPAN_COUNT = 6
    }
}
