package com.ralvaro.smartersprotv.utils

/** Episode list layouts the user can pick, and their column counts. */
object Constants {
    const val LIST_VIEW = "list"
    const val GRID_SMALL_VIEW = "grid_small"
    const val GRID_LARGE_VIEW = "grid_large"

    const val GRID_LIST_COLUMN_1 = 1
    const val GRID_LIST_COLUMN_2 = 2
    const val GRID_LIST_COLUMN_3 = 3
}
