/*
 * Pages a Room table by row offset: each Int key is the offset passed to queryDataList, and every
 * page comes back reversed. Subclasses supply the total row count and a limit/offset query. load
 * maps the offset, page size and that count to prev/next keys. A write to the table invalidates
 * the source so Paging rebuilds it.
 */
package com.quavitec.base.paging

import androidx.paging.LoadType
import androidx.paging.PagingSource
import androidx.paging.PagingState
import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

abstract class ReversePagingSource<DATABASE : RoomDatabase, T : Any>(db: DATABASE, tableName: String) : PagingSource<Int, T>() {

    init {
        // Any write to tableName invalidates this source, so Paging builds a fresh one and
        // reloads. Once invalid, the source leaves the tracker.
        db.invalidationTracker.addObserver(object : InvalidationTracker.Observer(tableName) {
            override fun onInvalidated(tables: Set<String>) {
                invalidate()
            }
        }.also { observer -> registerInvalidatedCallback { db.invalidationTracker.removeObserver(observer) } })
    }

    /**
     * A refresh always restarts at offset 0, whatever position the user was at, so a rebuilt
     * source reloads from the first rows.
     */
    override fun getRefreshKey(state: PagingState<Int, T>): Int? = 0

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, T> {
        val loadType = when (params) {
            is LoadParams.Refresh -> LoadType.REFRESH
            is LoadParams.Append -> LoadType.APPEND
            is LoadParams.Prepend -> LoadType.PREPEND
        }

        // Both queries run on the IO dispatcher. The count is read for every load type, though
        // REFRESH does not use it.
        return withContext(Dispatchers.IO) {
            val allCount = queryAllCount()
            when (loadType) {
                LoadType.REFRESH -> {
                    // Offsets count rows in queryDataList order, while rows inside each page run
                    // the opposite way after reversed().
                    val data = queryDataList(params.loadSize, 0).reversed()
                    return@withContext LoadResult.Page(data = data, nextKey = data.size, prevKey = null)
                }
                LoadType.APPEND -> {
                    // Paging passes the key from the neighbouring page for APPEND and PREPEND. If
                    // that key were null, !! would throw NullPointerException.
                    val loadKey = params.key!!
                    val dataList = queryDataList(params.loadSize, loadKey).reversed()
                    // At the end of the table nextKey is null, which ends the list.
                    return@withContext LoadResult.Page(dataList, params.key, (loadKey + dataList.size).takeIf { it < allCount })
                }
                LoadType.PREPEND -> {
                    val loadKey = params.key!!
                    val dataList = queryDataList(params.loadSize, loadKey).reversed()
                    // When this page reaches the last row, prevKey is null, which stops further
                    // prepends. Otherwise prevKey is the offset just after this page, and nextKey
                    // stays the requested key.
                    return@withContext if (loadKey + dataList.size == allCount) {
                        LoadResult.Page(dataList, null, params.key)
                    } else LoadResult.Page(dataList, loadKey + dataList.size, params.key)
                }
            }
        }
    }

    abstract suspend fun queryAllCount(): Int

    abstract suspend fun queryDataList(limit: Int, offset: Int): List<T>
}
