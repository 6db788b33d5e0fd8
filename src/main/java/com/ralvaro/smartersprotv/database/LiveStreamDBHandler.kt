/*
 * Keeps everything imported for an account in one SQLite file: categories, live, movie and series
 * streams, import status, EPG, recent info and parental control. Every table gets the same owner
 * columns and an index on them, and reads and deletes filter on the user id, usually with the
 * login type as well, so several accounts share one file. List writes go through addRows or
 * inTransaction, so an exception rolls back the whole batch. Inserts never replace rows, so
 * importing a second time without the matching makeEmpty call first stores duplicates.
 */
package com.ralvaro.smartersprotv.database

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.ralvaro.smartersprotv.callback.GetSeriessStreamCallback
import com.ralvaro.smartersprotv.callback.GetSeriessStreamCallbackOneStream
import com.ralvaro.smartersprotv.callback.GetSeriessStreamCategoriesCallback
import com.ralvaro.smartersprotv.callback.LiveStreamCategoriesCallback
import com.ralvaro.smartersprotv.callback.LiveStreamCategoriesCallbackOneStream
import com.ralvaro.smartersprotv.callback.LiveStreamsCallback
import com.ralvaro.smartersprotv.callback.LiveStreamsCallbackOneStreamAPI
import com.ralvaro.smartersprotv.callback.VodCategoriesCallback
import com.ralvaro.smartersprotv.callback.VodStreamsCallback
import com.ralvaro.smartersprotv.callback.VodStreamsCallbackOneStream
import com.ralvaro.smartersprotv.model.AdultModel
import com.ralvaro.smartersprotv.model.ImportStatusModel
import com.ralvaro.smartersprotv.model.LiveStreamCategoryIdDBModel
import com.ralvaro.smartersprotv.model.LiveStreamsDBModel
import com.ralvaro.smartersprotv.model.RecentMoviesInfoModel
import com.ralvaro.smartersprotv.model.SeriessDBModel
import com.ralvaro.smartersprotv.model.SeriessDBModelOneStream
import com.ralvaro.smartersprotv.model.VodStreamDBModelOneStream
import com.ralvaro.smartersprotv.utils.AppConst
import com.ralvaro.smartersprotv.utils.Common

/**
 * The app's one SQLite database. Every row carries the user id and login type it belongs to; the
 * tables of downloaded content also carry the source ("user") they were imported for. Methods
 * without a user argument work on the current user (Common.getUserID) and login type
 * (Common.getCurrentAPPType).
 */
class LiveStreamDBHandler(private val context: Context) :
    SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    companion object {
        /**
         * The file name in the app's database directory. Changing it starts a new empty database
         * and leaves the old file in place.
         */
        private const val DATABASE_NAME = "smarters_tv.db"
        /**
         * Raising this makes onUpgrade run, and onUpgrade drops every table, so all stored
         * content, EPG and parental passwords are lost.
         */
        private const val DATABASE_VERSION = 1

        /** How many of the newest movies and series the import fetches details for. */
        const val LAST_ADDED_LIMIT = 10

        const val TABLE_LIVE_CATEGORIES = "live_categories"
        const val TABLE_MOVIE_CATEGORIES = "movie_categories"
        const val TABLE_SERIES_CATEGORIES = "series_categories"
        const val TABLE_LIVE_STREAMS = "live_streams"
        const val TABLE_VOD_STREAMS = "vod_streams"
        const val TABLE_SERIES_STREAMS = "series_streams"
        const val TABLE_IMPORT_STATUS = "import_status"
        const val TABLE_EPG_SOURCES = "epg_sources"
        const val TABLE_EPG = "epg"
        const val TABLE_RECENT_INFO = "recent_movies_seriess_info"
        const val TABLE_RECENT_INFO_ONESTREAM = "recent_movies_seriess_info_onestream"
        const val TABLE_PARENTAL_PASSWORD = "parental_password"
        const val TABLE_PARENTAL_SKIP_STATUS = "parental_password_skip_status"

        /**
         * Appended to every table by table(). The user-scoped queries and the owner index all
         * depend on these two columns.
         */
        private const val OWNER_COLUMNS = "user_id INTEGER NOT NULL, login_type TEXT NOT NULL"
        /**
         * Used by all three category tables. category() stores parent_id as 0 when the source
         * gives none.
         */
        private const val CATEGORY_COLUMNS = "category_id TEXT, category_name TEXT, parent_id INTEGER, source TEXT"
        /**
         * Both recent-info tables use this same column list, and insertRecentInfo writes the same
         * keys into either table, so the two must stay identical.
         */
        private const val RECENT_INFO_COLUMNS =
            "num INTEGER, name TEXT, type TEXT, stream_id TEXT, category_id TEXT, cover TEXT, " +
                "backdrop_path TEXT, description TEXT, cast_names TEXT, director TEXT, genre TEXT, " +
                "release_date TEXT, last_modified TEXT, rating TEXT, youtube_trailer TEXT, duration TEXT, " +
                "episode_runtime TEXT, seasons INTEGER, url TEXT, container_extension TEXT, " +
                "video_quality TEXT, audio_quality TEXT, tmdb_id TEXT, is_adult TEXT, " +
                "tmdb_name_file_path TEXT, source TEXT"

        /**
         * onCreate runs these in list order. The EPG, EPG-source, password and skip-status tables
         * have no source column, so owner() must be called without a source for them, or the
         * insert fails.
         */
        private val CREATE_STATEMENTS = listOf(
            table(TABLE_LIVE_CATEGORIES, CATEGORY_COLUMNS),
            table(TABLE_MOVIE_CATEGORIES, CATEGORY_COLUMNS),
            table(TABLE_SERIES_CATEGORIES, CATEGORY_COLUMNS),
            table(
                TABLE_LIVE_STREAMS,
                "num TEXT, name TEXT, stream_type TEXT, stream_id TEXT, stream_icon TEXT, epg_channel_id TEXT, " +
                    "added TEXT, category_id TEXT, url TEXT, source TEXT"
            ),
            table(
                TABLE_VOD_STREAMS,
                "num TEXT, name TEXT, stream_type TEXT, stream_id TEXT, stream_icon TEXT, rating TEXT, " +
                    "added TEXT, category_id TEXT, container_extension TEXT, links TEXT, tmdb_id TEXT, " +
                    "is_adult TEXT, genre TEXT, source TEXT"
            ),
            table(
                TABLE_SERIES_STREAMS,
                "num TEXT, name TEXT, stream_type TEXT, series_id TEXT, cover TEXT, plot TEXT, cast_names TEXT, " +
                    "director TEXT, genre TEXT, release_date TEXT, last_modified TEXT, rating TEXT, " +
                    "category_id TEXT, youtube_trailer TEXT, backdrop TEXT, tmdb_id TEXT, episode_run_time TEXT, " +
                    "source TEXT"
            ),
            table(TABLE_IMPORT_STATUS, "type TEXT, status TEXT, date TEXT, source_ref TEXT, source TEXT"),
            table(TABLE_EPG_SOURCES, "name TEXT, source_type TEXT, epg_url TEXT, is_default TEXT"),
            table(TABLE_EPG, "channel_id TEXT, start TEXT, stop TEXT, title TEXT, description TEXT"),
            table(TABLE_RECENT_INFO, RECENT_INFO_COLUMNS),
            table(TABLE_RECENT_INFO_ONESTREAM, RECENT_INFO_COLUMNS),
            table(TABLE_PARENTAL_PASSWORD, "password TEXT"),
            table(TABLE_PARENTAL_SKIP_STATUS, "status TEXT")
        )

        /** Every table; deleteDataForUser goes through all of them. */
        private val ALL_TABLES = listOf(
            TABLE_LIVE_CATEGORIES, TABLE_MOVIE_CATEGORIES, TABLE_SERIES_CATEGORIES,
            TABLE_LIVE_STREAMS, TABLE_VOD_STREAMS, TABLE_SERIES_STREAMS, TABLE_IMPORT_STATUS,
            TABLE_EPG_SOURCES, TABLE_EPG, TABLE_RECENT_INFO, TABLE_RECENT_INFO_ONESTREAM,
            TABLE_PARENTAL_PASSWORD, TABLE_PARENTAL_SKIP_STATUS
        )

        /** The current user's adult movies; takes the user id and login type as arguments. */
        private const val ADULT_VOD_WHERE =
            "user_id = ? AND login_type = ? AND is_adult IN ('1', 'true') AND category_id IS NOT NULL"

        /**
         * Example: table("epg", "channel_id TEXT") yields CREATE TABLE epg (id INTEGER PRIMARY KEY
         * AUTOINCREMENT, channel_id TEXT, user_id INTEGER NOT NULL, login_type TEXT NOT NULL). A
         * row inserted without owner() breaks the NOT NULL rule.
         */
        private fun table(name: String, columns: String) =
            "CREATE TABLE $name (id INTEGER PRIMARY KEY AUTOINCREMENT, $columns, $OWNER_COLUMNS)"
    }

    /**
     * Tables are created before their indexes, because each index statement names a table from
     * ALL_TABLES. A name in ALL_TABLES with no create statement makes this throw.
     */
    override fun onCreate(db: SQLiteDatabase) {
        CREATE_STATEMENTS.forEach { db.execSQL(it) }
        // One index per table on (user_id, login_type), the filter most queries here start with.
        // For example, live_streams gets idx_live_streams_owner.
        ALL_TABLES.forEach { db.execSQL("CREATE INDEX idx_${it}_owner ON $it (user_id, login_type)") }
    }

    /**
     * Any version change rebuilds the schema from scratch: every table is dropped and recreated
     * empty, and no rows are carried over.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        ALL_TABLES.forEach { db.execSQL("DROP TABLE IF EXISTS $it") }
        onCreate(db)
    }

    /**
     * Fetched on every call, not cached in this handler.
     */
    private fun currentUserID(): Int = Common.getUserID(context)

    /**
     * A null app type becomes the empty string. Rows are then stored and looked up under
     * login_type '', which also satisfies the NOT NULL column.
     */
    private fun currentLoginType(): String = Common.getCurrentAPPType(context) ?: ""

    // ---------------------------------------------------------------- shared helpers

    /** Runs [block] in one transaction; true when it ran to the end and was committed. */
    private fun inTransaction(block: (SQLiteDatabase) -> Unit): Boolean {
        // On first use writableDatabase opens or creates the file, running onCreate or onUpgrade
        // when needed.
        val db = writableDatabase
        // Everything block does on db is committed together or rolled back together.
        db.beginTransaction()
        return try {
            block(db)
            // Reached only when block returns normally. endTransaction in the finally block
            // commits only when this flag is set.
            db.setTransactionSuccessful()
            true
        } catch (e: Exception) {
            false
        } finally {
            db.endTransaction()
        }
    }

    /**
     * Stamps the owning user and login type on a row. source is written only when one is given,
     * because only the content, category, import-status and recent-info tables have that column.
     */
    private fun owner(values: ContentValues, userID: Int, loginType: String, source: String? = null) {
        values.put("user_id", userID)
        values.put("login_type", loginType)
        if (source != null) values.put("source", source)
    }

    /**
     * Builds the WHERE clause from the filters given, and a null loginType or source widens the
     * delete. Example: deleteOwned("epg", 5, "api") deletes where user_id = ? AND login_type = ?,
     * with the arguments ["5", "api"].
     */
    private fun deleteOwned(table: String, userID: Int, loginType: String? = null, source: String? = null) {
        val where = StringBuilder("user_id = ?")
        val args = arrayListOf(userID.toString())
        if (loginType != null) {
            where.append(" AND login_type = ?")
            args.add(loginType)
        }
        if (source != null) {
            where.append(" AND source = ?")
            args.add(source)
        }
        // Runs outside any transaction. The count of deleted rows is dropped, so callers cannot
        // tell whether anything matched.
        writableDatabase.delete(table, where.toString(), args.toTypedArray())
    }

    /**
     * Returns the first column of the first row, or 0 when the query gives no row. use closes the
     * cursor in both cases.
     */
    private fun count(sql: String, args: Array<String>): Int =
        readableDatabase.rawQuery(sql, args).use { if (it.moveToFirst()) it.getInt(0) else 0 }

    /**
     * getColumnIndexOrThrow throws IllegalArgumentException for a column missing from the result,
     * so each SELECT must include every column its builder reads.
     */
    private fun Cursor.str(column: String): String? = getString(getColumnIndexOrThrow(column))

    private fun Cursor.int(column: String): Int = getInt(getColumnIndexOrThrow(column))

    /**
     * Calls build once per row, in the query's order, while the cursor is on that row. build must
     * copy the values out, because the cursor is closed before the list returns. An empty result
     * gives an empty list.
     */
    private fun <T> readList(sql: String, args: Array<String>, build: (Cursor) -> T): ArrayList<T> {
        val list = ArrayList<T>()
        readableDatabase.rawQuery(sql, args).use { cursor ->
            while (cursor.moveToNext()) list.add(build(cursor))
        }
        return list
    }

    /**
     * Writes the three category columns and stores a null parentID as 0.
     */
    private fun category(values: ContentValues, categoryID: String?, name: String?, parentID: Int?) {
        values.put("category_id", categoryID)
        values.put("category_name", name)
        values.put("parent_id", parentID ?: 0)
    }

    /** Inserts one ContentValues per item into [table] for one user. */
    private fun <T> addRows(
        table: String, list: List<T>?, source: String, userID: Int, fill: (ContentValues, T) -> Unit
    ): Boolean {
        // A null list returns false without opening a transaction. An empty list still returns
        // true.
        if (list == null) return false
        // The login type is read once, before the loop, so every row from one call shares it.
        val loginType = currentLoginType()
        return inTransaction { db ->
            list.forEach {
                // A fresh ContentValues for each row, so no column from the previous item carries
                // over into the next one.
                val values = ContentValues()
                fill(values, it)
                // Called after fill, so the owner columns overwrite any user_id, login_type or
                // source that a fill function sets.
                owner(values, userID, loginType, source)
                // The row id that insert returns is not checked, so the result only tells whether
                // an exception happened.
                db.insert(table, null, values)
            }
        }
    }

    // ---------------------------------------------------------------- emptying one user's content

    fun makeEmptyLiveCategory(userID: Int, loginType: String, source: String) =
        deleteOwned(TABLE_LIVE_CATEGORIES, userID, loginType, source)

    /**
     * Each makeEmpty method matches user, login type and source together. Content stored under
     * another source or login type stays.
     */
    fun makeEmptyLiveStreams(userID: Int, loginType: String, source: String) =
        deleteOwned(TABLE_LIVE_STREAMS, userID, loginType, source)

    fun makeEmptyMovieCategory(userID: Int, loginType: String, source: String) =
        deleteOwned(TABLE_MOVIE_CATEGORIES, userID, loginType, source)

    fun makeEmptyVODStreams(userID: Int, loginType: String, source: String) =
        deleteOwned(TABLE_VOD_STREAMS, userID, loginType, source)

    fun makeEmptySeriessCategories(userID: Int, loginType: String, source: String) =
        deleteOwned(TABLE_SERIES_CATEGORIES, userID, loginType, source)

    fun makeEmptySeriessStreams(userID: Int, loginType: String, source: String) =
        deleteOwned(TABLE_SERIES_STREAMS, userID, loginType, source)

    /**
     * The EPG, EPG-source, password and import-status deletes match the user and login type but
     * not the source. For import_status, that removes the rows of every source.
     */
    fun makeEmptyEPGWithUserID(userID: Int, loginType: String) = deleteOwned(TABLE_EPG, userID, loginType)

    fun deleteAllEPGSources(userID: Int, loginType: String) = deleteOwned(TABLE_EPG_SOURCES, userID, loginType)

    fun deletePasswordDataForUser(userID: Int, loginType: String) =
        deleteOwned(TABLE_PARENTAL_PASSWORD, userID, loginType)

    fun deleteImportStatusForUser(userID: Int, loginType: String) =
        deleteOwned(TABLE_IMPORT_STATUS, userID, loginType)

    /**
     * These three deletes match the user id alone, so the user's rows are removed for every login
     * type.
     */
    fun deleteFromParentalPasswordSkipStatus(userID: Int) = deleteOwned(TABLE_PARENTAL_SKIP_STATUS, userID)

    fun deleteFromRecentMoviesSeriessInfoTable(userID: Int) = deleteOwned(TABLE_RECENT_INFO, userID)

    fun deleteFromRecentMoviesSeriessInfoTableOneStream(userID: Int) =
        deleteOwned(TABLE_RECENT_INFO_ONESTREAM, userID)

    /** Removes the user's rows from every table, whatever their login type. */
    fun deleteDataForUser(userID: Int) {
        // Runs in one transaction. Either every table loses the user's rows or, after an
        // exception, none does. The Boolean result is discarded.
        inTransaction { db ->
            ALL_TABLES.forEach { db.delete(it, "user_id = ?", arrayOf(userID.toString())) }
        }
    }

    // ---------------------------------------------------------------- categories

    fun addLiveCategories(list: List<LiveStreamCategoriesCallback>, source: String, userID: Int): Boolean =
        addRows(TABLE_LIVE_CATEGORIES, list, source, userID) { v, it -> category(v, it.categoryId, it.categoryName, it.parentId) }

    fun addMovieCategories(list: List<VodCategoriesCallback>, source: String, userID: Int): Boolean =
        addRows(TABLE_MOVIE_CATEGORIES, list, source, userID) { v, it -> category(v, it.categoryId, it.categoryName, it.parentId) }

    fun addSeriessCategories(list: List<GetSeriessStreamCategoriesCallback>, source: String, userID: Int): Boolean =
        addRows(TABLE_SERIES_CATEGORIES, list, source, userID) { v, it -> category(v, it.categoryId, it.categoryName, it.parentId) }

    /** OneStream forms: the categories go to the current user. */
    fun addLiveCategoriesOneStream(list: List<LiveStreamCategoriesCallbackOneStream.Category>?): Boolean =
        addRows(TABLE_LIVE_CATEGORIES, list, "user", currentUserID()) { v, it -> category(v, it.id, it.name, 0) }

    /**
     * OneStream categories have no parent, so parent_id is 0, and the source is fixed to "user". A
     * makeEmpty call must pass "user" to remove these rows.
     */
    fun addMovieCategoriesOneStream(list: List<LiveStreamCategoriesCallbackOneStream.Category>?): Boolean =
        addRows(TABLE_MOVIE_CATEGORIES, list, "user", currentUserID()) { v, it -> category(v, it.id, it.name, 0) }

    fun addSeriessCategoriesOneStream(list: List<LiveStreamCategoriesCallbackOneStream.Category>?): Boolean =
        addRows(TABLE_SERIES_CATEGORIES, list, "user", currentUserID()) { v, it -> category(v, it.id, it.name, 0) }

    /** Series categories of the current user, each with the number of series it holds. */
    val allSeriessCategoriesMain: ArrayList<LiveStreamCategoryIdDBModel>
        get() {
            // The counter subquery counts series of the same user and login type in each category,
            // from any source, so a category with no series shows 0. Rows come back in insert
            // order.
            val list = readList(
                "SELECT c.id, c.category_id, c.category_name, c.parent_id, " +
                    "(SELECT COUNT(*) FROM $TABLE_SERIES_STREAMS s WHERE s.category_id = c.category_id " +
                    "AND s.user_id = c.user_id AND s.login_type = c.login_type) AS counter " +
                    "FROM $TABLE_SERIES_CATEGORIES c WHERE c.user_id = ? AND c.login_type = ? ORDER BY c.id",
                arrayOf(currentUserID().toString(), currentLoginType())
            ) { c ->
                LiveStreamCategoryIdDBModel().apply {
                    // This is the table's own row id, not the category id from the source.
                    id = c.int("id")
                    liveStreamCategoryID = c.str("category_id")
                    liveStreamCategoryName = c.str("category_name")
                    parentId = c.int("parent_id")
                    liveStreamCounter = c.int("counter")
                }
            }
            // Set after reading: the 0-based position in this list, which follows the ORDER BY
            // c.id order.
            list.forEachIndexed { index, model -> model.currentIndexPosition = index }
            return list
        }

    /** Categories of the current user that hold adult movies (is_adult of the OneStream movies). */
    fun getAdultCategoryIDList(): ArrayList<AdultModel> =
        readList(
            "SELECT DISTINCT category_id FROM $TABLE_VOD_STREAMS WHERE $ADULT_VOD_WHERE",
            arrayOf(currentUserID().toString(), currentLoginType())
        ) { c -> AdultModel().apply { categoryID = c.str("category_id") } }

    // ---------------------------------------------------------------- streams

    fun addAllLiveStreams(list: List<LiveStreamsCallback>, source: String, userID: Int): Boolean =
        addRows(TABLE_LIVE_STREAMS, list, source, userID) { values, it ->
            values.put("num", it.num)
            values.put("name", it.name)
            values.put("stream_type", it.streamType)
            values.put("stream_id", it.streamId)
            values.put("stream_icon", it.streamIcon)
            values.put("epg_channel_id", it.epgChannelId)
            values.put("added", it.added)
            // Panel streams get no url, unlike the OneStream form, so url stays NULL in these
            // rows.
            values.put("category_id", it.categoryId)
        }

    fun addAllLiveStreamsOneStreamAPI(list: List<LiveStreamsCallbackOneStreamAPI.LiveStream>?): Boolean =
        addRows(TABLE_LIVE_STREAMS, list, "user", currentUserID()) { values, it ->
            values.put("num", it.num)
            values.put("name", it.name)
            // Every OneStream stream is stored as "live", whatever the reply says.
            values.put("stream_type", "live")
            values.put("stream_id", it.streamId)
            values.put("stream_icon", it.streamIcon)
            values.put("epg_channel_id", it.epgChannelId)
            values.put("added", it.added)
            values.put("category_id", it.categoryId)
            // The OneStream reply carries the play url itself, so it is stored with the row.
            values.put("url", it.url)
        }

    /**
     * Panel movies leave links, tmdb_id, is_adult and genre NULL. Because NULL never matches
     * ADULT_VOD_WHERE, getAdultCategoryIDList never returns their categories.
     */
    fun addAllVODStreams(list: List<VodStreamsCallback>, source: String, userID: Int): Boolean =
        addRows(TABLE_VOD_STREAMS, list, source, userID) { values, it ->
            values.put("num", it.num)
            values.put("name", it.name)
            values.put("stream_type", it.streamType)
            values.put("stream_id", it.streamId)
            values.put("stream_icon", it.streamIcon)
            values.put("rating", it.rating)
            values.put("added", it.added)
            values.put("category_id", it.categoryId)
            values.put("container_extension", it.containerExtension)
        }

    /** OneStream form: the movies go to the current user; links keeps the mp4 link, else the mkv one. */
    fun addAllVODStreamsOneStreamAPI(list: List<VodStreamsCallbackOneStream.VodStream>?): Boolean =
        addRows(TABLE_VOD_STREAMS, list, "user", currentUserID()) { values, it ->
            values.put("num", it.num)
            values.put("name", it.name)
            // Fixed as "movie" instead of taken from the reply.
            values.put("stream_type", "movie")
            values.put("stream_id", it.streamId)
            // The movie image goes into the shared stream_icon column, and
            // getLastAddedMoviesOneStream reads it back as movieImage.
            values.put("stream_icon", it.movieImage)
            values.put("rating", it.rating)
            values.put("added", it.added)
            values.put("category_id", it.categoryId)
            // Example: mp4 "" with mkv "b.mkv" stores "b.mkv"; mp4 "a.mp4" stores "a.mp4"; no
            // links object at all stores NULL.
            values.put("links", it.links?.mp4?.takeIf { l -> l.isNotEmpty() } ?: it.links?.mkv)
            values.put("tmdb_id", it.tmdbID)
            // Stored as sent. Only the text values '1' and 'true' count as adult in
            // ADULT_VOD_WHERE.
            values.put("is_adult", it.isAdult)
            values.put("genre", it.genre)
        }

    fun addAllSeriessStreams(list: List<GetSeriessStreamCallback>, source: String, userID: Int): Boolean =
        addRows(TABLE_SERIES_STREAMS, list, source, userID) { values, it ->
            values.put("num", it.num)
            values.put("name", it.name)
            // Every panel series row gets the type "series".
            values.put("stream_type", "series")
            values.put("series_id", it.seriessID)
            values.put("cover", it.cover)
            values.put("plot", it.plot)
            values.put("cast_names", it.cast)
            values.put("director", it.director)
            values.put("genre", it.genre)
            values.put("release_date", it.releaseDate)
            values.put("last_modified", it.lastModified)
            values.put("rating", it.rating)
            values.put("category_id", it.categoryId)
            values.put("youtube_trailer", it.youtubeTrailer)
            // Only the first backdrop path is kept, and a null or empty list stores NULL.
            values.put("backdrop", it.backdropPath?.firstOrNull())
            values.put("tmdb_id", it.tmdb)
            values.put("episode_run_time", it.episodeRunTime)
        }

    /** OneStream form: the series go to the current user. */
    fun addAllSeriessStreamsOneStreamAPI(list: List<GetSeriessStreamCallbackOneStream.SeriessStream>?): Boolean =
        addRows(TABLE_SERIES_STREAMS, list, "user", currentUserID()) { values, it ->
            values.put("num", it.num)
            values.put("name", it.name)
            values.put("stream_type", "series")
            values.put("series_id", it.seriessID)
            values.put("cover", it.cover)
            values.put("plot", it.plot)
            values.put("cast_names", it.cast)
            values.put("director", it.director)
            values.put("genre", it.genre)
            values.put("release_date", it.releaseDate)
            values.put("last_modified", it.lastModified)
            values.put("rating", it.rating)
            values.put("category_id", it.categoryId)
            values.put("youtube_trailer", it.youTubeTrailer)
            values.put("backdrop", it.backdropPath?.firstOrNull())
            values.put("tmdb_id", it.tmdbID)
            values.put("episode_run_time", it.episodeRunTime)
        }

    /** Number of stored streams of the current user for "live", "movies" or "series". */
    fun getSeriessStreamsCount(type: String): Int {
        // Any type other than live, movies or movie falls through to the series table. For
        // example, "vod" returns the series count.
        val table = when (type) {
            "live" -> TABLE_LIVE_STREAMS
            "movies", "movie" -> TABLE_VOD_STREAMS
            else -> TABLE_SERIES_STREAMS
        }
        // Counts the current user's rows from every source.
        return count(
            "SELECT COUNT(*) FROM $table WHERE user_id = ? AND login_type = ?",
            arrayOf(currentUserID().toString(), currentLoginType())
        )
    }

    /**
     * Reads the columns that both series queries below need. episode_run_time is stored in the
     * table but is not copied into this model.
     */
    private fun seriessModel(c: Cursor) = SeriessDBModel().apply {
        num = c.str("num")
        name = c.str("name")
        streamType = c.str("stream_type")
        seriessID = c.str("series_id")
        cover = c.str("cover")
        plot = c.str("plot")
        cast = c.str("cast_names")
        director = c.str("director")
        genre = c.str("genre")
        releaseDate = c.str("release_date")
        last_modified = c.str("last_modified")
        rating = c.str("rating")
        categoryId = c.str("category_id")
        youTubeTrailer = c.str("youtube_trailer")
        backdrop = c.str("backdrop")
        tmdbID = c.str("tmdb_id")
    }

    /**
     * Series of the current user in one category. Special ids: "0" all series, "-3" the series whose
     * category is not stored (the "Uncategories" row), "-5" all series, newest first (the slider).
     * Favourites ("-1") live in Firebase, not here. With [excludeAdultCategories] the series of the
     * categories getAdultCategoryIDList returns are left out.
     */
    fun getAllSeriessStreamsWithCategoryId(categoryID: String, excludeAdultCategories: Boolean): ArrayList<SeriessDBModel> {
        // The first two arguments are always the user id and the login type, and the adult filter
        // below reuses them by index.
        val where = StringBuilder("s.user_id = ? AND s.login_type = ?")
        val args = arrayListOf(currentUserID().toString(), currentLoginType())
        // Insert order, unless the -5 case replaces it.
        var order = "s.id"
        // -3 keeps series whose category_id matches no stored series category of the same user,
        // and a NULL category_id also counts, because c.category_id = NULL is never true. -5 sorts
        // last_modified as a number: '100' comes before '90', which text order would reverse, and
        // non-numeric text counts as 0.
        when (categoryID) {
            "0" -> {}
            "-3" -> where.append(
                " AND NOT EXISTS (SELECT 1 FROM $TABLE_SERIES_CATEGORIES c WHERE c.category_id = s.category_id " +
                    "AND c.user_id = s.user_id AND c.login_type = s.login_type)"
            )
            "-5" -> order = "CAST(s.last_modified AS INTEGER) DESC, s.id DESC"
            else -> {
                where.append(" AND s.category_id = ?")
                // Any other id is matched exactly, as text, against category_id.
                args.add(categoryID)
            }
        }
        // The category_id IS NOT NULL part of ADULT_VOD_WHERE keeps NULL out of the NOT IN list,
        // because a single NULL there would make NOT IN exclude every series. The outer IS NULL
        // test keeps series that have no category.
        if (excludeAdultCategories) {
            where.append(
                " AND (s.category_id IS NULL OR s.category_id NOT IN " +
                    "(SELECT category_id FROM $TABLE_VOD_STREAMS WHERE $ADULT_VOD_WHERE))"
            )
            // The subquery has its own user and login-type placeholders, so args[0] and args[1]
            // are appended again. Their position still matches the SQL when a category id was
            // added at index 2.
            args.add(args[0])
            args.add(args[1])
        }
        // The WHERE and ORDER BY hold only fixed text, and the category id travels as a bound
        // argument.
        return readList(
            "SELECT s.* FROM $TABLE_SERIES_STREAMS s WHERE $where ORDER BY $order", args.toTypedArray()
        ) { seriessModel(it) }
    }

    /** The current user's series with this id; an empty model (seriessID null) when it is not stored. */
    fun getSeriessStreamsWithSeriessId(seriesID: String): SeriessDBModel =
        readList(
            "SELECT * FROM $TABLE_SERIES_STREAMS WHERE user_id = ? AND login_type = ? AND series_id = ? LIMIT 1",
            arrayOf(currentUserID().toString(), currentLoginType(), seriesID)
        ) { seriessModel(it) }.firstOrNull() ?: SeriessDBModel()

    /** The newest series of a user (by last_modified), for the import's details step. */
    fun getLastAddedSeriess(source: String, userID: Int): ArrayList<SeriessDBModel> =
        readList(
            "SELECT s.* FROM $TABLE_SERIES_STREAMS s WHERE s.user_id = ? AND s.login_type = ? AND s.source = ? " +
                "ORDER BY CAST(s.last_modified AS INTEGER) DESC, s.id DESC LIMIT $LAST_ADDED_LIMIT",
            arrayOf(userID.toString(), currentLoginType(), source)
        ) { seriessModel(it) }

    /**
     * Picks the same rows as getLastAddedSeriess: this source, newest last_modified first, at most
     * LAST_ADDED_LIMIT. It fills the OneStream model, which also carries episode_run_time.
     */
    fun getLastAddedSeriessOneStream(source: String, userID: Int): ArrayList<SeriessDBModelOneStream> =
        readList(
            "SELECT * FROM $TABLE_SERIES_STREAMS WHERE user_id = ? AND login_type = ? AND source = ? " +
                "ORDER BY CAST(last_modified AS INTEGER) DESC, id DESC LIMIT $LAST_ADDED_LIMIT",
            arrayOf(userID.toString(), currentLoginType(), source)
        ) { c ->
            SeriessDBModelOneStream().apply {
                num = c.str("num")
                name = c.str("name")
                seriessID = c.str("series_id")
                tmdbID = c.str("tmdb_id")
                cover = c.str("cover")
                youTubeTrailer = c.str("youtube_trailer")
                genre = c.str("genre")
                releaseDate = c.str("release_date")
                plot = c.str("plot")
                cast = c.str("cast_names")
                rating = c.str("rating")
                director = c.str("director")
                backdrop = c.str("backdrop")
                last_modified = c.str("last_modified")
                episodeRunTime = c.str("episode_run_time")
                categoryId = c.str("category_id")
            }
        }

    /** The newest movies of a user (by added), for the import's details step. */
    fun getLastAddedMovies(source: String, userID: Int): ArrayList<LiveStreamsDBModel> =
        readList(
            "SELECT * FROM $TABLE_VOD_STREAMS WHERE user_id = ? AND login_type = ? AND source = ? " +
                "ORDER BY CAST(added AS INTEGER) DESC, id DESC LIMIT $LAST_ADDED_LIMIT",
            arrayOf(userID.toString(), currentLoginType(), source)
        ) { c ->
            LiveStreamsDBModel().apply {
                streamId = c.str("stream_id")
                categoryId = c.str("category_id")
                name = c.str("name")
                num = c.str("num")
                // Filled from links, which only the OneStream insert sets. Panel rows give NULL
                // here and carry containerExtension instead.
                url = c.str("links")
                streamIcon = c.str("stream_icon")
                containerExtension = c.str("container_extension")
            }
        }

    /**
     * Sorted like getLastAddedMovies: added read as an integer, newest first, ties broken by the
     * latest insert, at most LAST_ADDED_LIMIT rows.
     */
    fun getLastAddedMoviesOneStream(source: String, userID: Int): ArrayList<VodStreamDBModelOneStream> =
        readList(
            "SELECT * FROM $TABLE_VOD_STREAMS WHERE user_id = ? AND login_type = ? AND source = ? " +
                "ORDER BY CAST(added AS INTEGER) DESC, id DESC LIMIT $LAST_ADDED_LIMIT",
            arrayOf(userID.toString(), currentLoginType(), source)
        ) { c ->
            VodStreamDBModelOneStream().apply {
                streamId = c.str("stream_id")
                categoryId = c.str("category_id")
                name = c.str("name")
                num = c.str("num")
                links = c.str("links")
                // stream_icon holds the OneStream movie image written by
                // addAllVODStreamsOneStreamAPI.
                movieImage = c.str("stream_icon")
                tmdbID = c.str("tmdb_id")
                isAdult = c.str("is_adult")
                rating = c.str("rating")
                genre = c.str("genre")
            }
        }

    // ---------------------------------------------------------------- import status

    /** Number of import-status rows of a user for a login type. */
    fun getImportTableCount(loginType: String, source: String, userID: Int): Int =
        count(
            "SELECT COUNT(*) FROM $TABLE_IMPORT_STATUS WHERE login_type = ? AND source = ? AND user_id = ?",
            arrayOf(loginType, source, userID.toString())
        )

    /**
     * Appends one status row per model for the given user, login type and source. Earlier rows are
     * not removed, so calling this twice doubles the rows that getImportTableCount counts.
     */
    fun importDataStatusArrayList(list: ArrayList<ImportStatusModel>, loginType: String, source: String, userID: Int): Boolean =
        inTransaction { db ->
            list.forEach {
                val values = ContentValues()
                values.put("type", it.type)
                values.put("status", it.status)
                values.put("date", it.date)
                values.put("source_ref", it.sourceRef)
                owner(values, userID, loginType, source)
                db.insert(TABLE_IMPORT_STATUS, null, values)
            }
        }

    /** Sets the status (and the time it was set) of one content type of the current user. */
    fun updateImportStatus(type: String, status: String): Boolean {
        // Matches on type for the current user across every source, so all rows of that type
        // change. Returns false when no row matches, for example before importDataStatusArrayList
        // has created them.
        val values = ContentValues()
        values.put("status", status)
        // Milliseconds since the epoch, stored as text.
        values.put("date", System.currentTimeMillis().toString())
        return writableDatabase.update(
            TABLE_IMPORT_STATUS, values, "type = ? AND user_id = ? AND login_type = ?",
            arrayOf(type, currentUserID().toString(), currentLoginType())
        ) > 0
    }

    // ---------------------------------------------------------------- EPG

    /** Number of panel EPG sources a user has. */
    fun getPanelEPGSource(userID: Int): Int =
        count(
            "SELECT COUNT(*) FROM $TABLE_EPG_SOURCES WHERE user_id = ? AND source_type = ?",
            arrayOf(userID.toString(), AppConst.EPG_SOURCE_TYPE_PANEL)
        )

    fun addEPGSource(name: String, sourceType: String, url: String, isDefault: String): Boolean {
        val values = ContentValues()
        values.put("name", name)
        values.put("source_type", sourceType)
        values.put("epg_url", url)
        values.put("is_default", isDefault)
        // This table has no source column, so owner is called without one. The method returns
        // false only when insert reports -1.
        owner(values, currentUserID(), currentLoginType())
        return writableDatabase.insert(TABLE_EPG_SOURCES, null, values) != -1L
    }

    /** Number of EPG programmes of the current user. */
    fun getEPGCount(): Int =
        count(
            "SELECT COUNT(*) FROM $TABLE_EPG WHERE user_id = ? AND login_type = ?",
            arrayOf(currentUserID().toString(), currentLoginType())
        )

    /** Stores programmes for the current user in one transaction; each array is [channelId, start, stop, title, desc]. */
    fun addEPGList(list: List<Array<String>>): Boolean {
        // The user and login type are read once, so every programme in the batch gets the same
        // owner.
        val userID = currentUserID()
        val loginType = currentLoginType()
        // Each array needs at least five entries. A shorter one throws inside the transaction,
        // which rolls back the whole batch and returns false.
        return inTransaction { db ->
            list.forEach { addEPG(db, it[0], it[1], it[2], it[3], it[4], userID, loginType) }
        }
    }

    private fun addEPG(
        db: SQLiteDatabase, channelId: String, start: String, stop: String, title: String, desc: String,
        userID: Int, loginType: String
    ) {
        val values = ContentValues()
        values.put("channel_id", channelId)
        values.put("start", start)
        values.put("stop", stop)
        values.put("title", title)
        values.put("description", desc)
        owner(values, userID, loginType)
        // Uses the transaction's db instead of writableDatabase, so all the programmes commit
        // together.
        db.insert(TABLE_EPG, null, values)
    }

    // ---------------------------------------------------------------- recent movies/series info

    /** Empties the current user's recent-info rows of both tables: all of them for "all", else those of that type. */
    fun clearRecentMoviesInfoTable(type: String) {
        // The deletes match the user id only, not the login type, so this user's recent rows of
        // every login type go. Both tables are cleared in one transaction.
        val userID = currentUserID().toString()
        inTransaction { db ->
            listOf(TABLE_RECENT_INFO, TABLE_RECENT_INFO_ONESTREAM).forEach { table ->
                if (type == "all") db.delete(table, "user_id = ?", arrayOf(userID))
                else db.delete(table, "user_id = ? AND type = ?", arrayOf(userID, type))
            }
        }
    }

    /**
     * Writes to either recent-info table, since their columns are identical. The login type is
     * always the current one, even when userID names another user.
     */
    private fun insertRecentInfo(table: String, model: RecentMoviesInfoModel, source: String, userID: Int): Boolean {
        val values = ContentValues()
        values.put("num", model.num)
        values.put("name", model.name)
        values.put("type", model.type)
        values.put("stream_id", model.streamID)
        values.put("category_id", model.categoryID)
        values.put("cover", model.cover)
        values.put("backdrop_path", model.backdropPath)
        values.put("description", model.description)
        values.put("cast_names", model.cast)
        values.put("director", model.director)
        values.put("genre", model.genre)
        values.put("release_date", model.releaseDate)
        values.put("last_modified", model.lastModified)
        values.put("rating", model.rating)
        values.put("youtube_trailer", model.youtubeTrailer)
        values.put("duration", model.duration)
        values.put("episode_runtime", model.episodeRuntime)
        values.put("seasons", model.seasons)
        values.put("url", model.url)
        values.put("container_extension", model.containerExtension)
        values.put("video_quality", model.videoQualityName)
        values.put("audio_quality", model.audioQualityName)
        values.put("tmdb_id", model.tmdbID)
        values.put("is_adult", model.isAdult)
        values.put("tmdb_name_file_path", model.tmdbMovieNameFilePath)
        owner(values, userID, currentLoginType(), source)
        return writableDatabase.insert(table, null, values) != -1L
    }

    /**
     * The panel form: the caller supplies the source and the user, unlike the OneStream form,
     * which always uses "user" and the current user.
     */
    fun addToRecentMoviesSeriessInfoTable(model: RecentMoviesInfoModel, source: String, userID: Int): Boolean =
        insertRecentInfo(TABLE_RECENT_INFO, model, source, userID)

    /** OneStream form: the row goes to the current user. */
    fun addToRecentMoviesSeriessInfoTableOneStream(model: RecentMoviesInfoModel): Boolean =
        insertRecentInfo(TABLE_RECENT_INFO_ONESTREAM, model, "user", currentUserID())

    // ---------------------------------------------------------------- parental control

    /** Sets the current user's parental password, replacing any earlier one. */
    fun setParentalPassword(password: String): Boolean {
        // Delete then insert in one transaction, so the user never ends up with two passwords, and
        // after an exception the old password stays. The password is stored as given.
        val userID = currentUserID()
        val loginType = currentLoginType()
        return inTransaction { db ->
            db.delete(TABLE_PARENTAL_PASSWORD, "user_id = ? AND login_type = ?", arrayOf(userID.toString(), loginType))
            val values = ContentValues()
            values.put("password", password)
            owner(values, userID, loginType)
            // The insert's result is not checked, so a -1 from insert still gives true.
            db.insert(TABLE_PARENTAL_PASSWORD, null, values)
        }
    }

    /** True when the current user has a parental password. */
    fun hasParentalPassword(): Boolean =
        count(
            "SELECT COUNT(*) FROM $TABLE_PARENTAL_PASSWORD WHERE user_id = ? AND login_type = ?",
            arrayOf(currentUserID().toString(), currentLoginType())
        ) > 0

    /** True when [password] is the current user's parental password. */
    fun checkParentalPassword(password: String): Boolean =
        count(
            "SELECT COUNT(*) FROM $TABLE_PARENTAL_PASSWORD WHERE user_id = ? AND login_type = ? AND password = ?",
            arrayOf(currentUserID().toString(), currentLoginType(), password)
        ) > 0
}
