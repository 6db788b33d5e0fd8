package com.ralvaro.smartersprotv.callback

import com.google.gson.annotations.SerializedName

/**
 * One live category of an Xtream-codes panel (`player_api.php?action=get_live_categories`).
 */
class LiveStreamCategoriesCallback {
    @SerializedName("category_id")
    var categoryId: String? = null

    @SerializedName("category_name")
    var categoryName: String? = null

    @SerializedName("parent_id")
    var parentId: Int? = null
}
