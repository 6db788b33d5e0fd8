/*
 * One wrapper serves live, movie and series categories alike; each entry holds only an id and a
 * name, null when the key is absent.
 */
package com.ralvaro.smartersprotv.callback

import com.google.gson.annotations.SerializedName

/**
 * OneStream category list (`play/b2c/v1/live-categories`, `vod-categories`, `series-categories`):
 * `{"data":[{"id":..,"name":..}]}`.
 */
class LiveStreamCategoriesCallbackOneStream {
    @SerializedName("data")
    var categoryList: List<Category>? = null

    class Category {
        @SerializedName("id")
        var id: String? = null

        @SerializedName("name")
        var name: String? = null
    }
}
