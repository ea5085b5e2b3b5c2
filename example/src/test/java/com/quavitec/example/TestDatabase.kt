/*
 * Supplies the app-side pieces that the library's Room and paging base classes need in the tests:
 * an Item table, its DAO, a database, a remote mediator that serves a fixed list as numbered
 * pages, and a reverse paging source over the table. ItemMediator records each request so tests
 * can check page numbers and sizes, and it returns an error while failure is set. All writes go
 * through the BaseRoomDao methods that ItemDao inherits.
 */
package com.quavitec.example

import androidx.paging.ExperimentalPagingApi
import androidx.room.Dao
import androidx.room.Database
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.Query
import androidx.room.RoomDatabase
import com.quavitec.base.data.BaseResult
import com.quavitec.base.paging.NumberKeyRemoteMediator
import com.quavitec.base.paging.ReversePagingSource
import com.quavitec.base.room.BaseRoomDao
import com.quavitec.network.bean.RequestResult

/** What an app puts beside the library: an entity, its DAO, a database, a mediator and a source. */
@Entity(tableName = "item")
data class Item(@PrimaryKey val id: Int, val name: String)

/**
 * Gets insertEntity, updateEntity, deleteEntity and insertOrUpdateEntity for Item from
 * BaseRoomDao; the queries add the reads that the tests and the source need.
 */
@Dao
interface ItemDao : BaseRoomDao<Item> {
    @Query("SELECT COUNT(*) FROM item")
    fun count(): Int

    /**
     * Ordered by id so offset paging is stable; limit 10 at offset 20 gives ids 20 to 29 when
     * present.
     */
    @Query("SELECT * FROM item ORDER BY id LIMIT :limit OFFSET :offset")
    fun page(limit: Int, offset: Int): List<Item>

    @Query("SELECT * FROM item ORDER BY id")
    fun all(): List<Item>

    @Query("DELETE FROM item")
    fun deleteAll()
}

/**
 * exportSchema false means Room needs no schema export folder at build time.
 */
@Database(entities = [Item::class], version = 1, exportSchema = false)
abstract class TestDatabase : RoomDatabase() {
    abstract fun items(): ItemDao
}

/** Answers pages of [remote] as a server would, or [failure] when it is set. */
@OptIn(ExperimentalPagingApi::class)
class ItemMediator(db: TestDatabase, private val remote: List<Item>) :
    NumberKeyRemoteMediator<TestDatabase, List<Item>, Item>(db) {
    /**
     * Each call appends (pageNum, pageSize), in call order.
     */
    val requests = mutableListOf<Pair<Int, Int>>()
    var failure: BaseResult? = null

    /**
     * pageNum counts from 1: page 4 of size 10 drops 30 items and takes ids 30 to 39; a page past
     * the end is empty.
     */
    override suspend fun requestPageData(pageSize: Int, pageNum: Int): RequestResult<List<Item>> {
        requests += pageNum to pageSize
        return failure?.let { RequestResult.Error(it) }
            ?: RequestResult.Success(remote.drop((pageNum - 1) * pageSize).take(pageSize))
    }

    /**
     * Reports this page's item count and the remote total, e.g. 5 and 45 for page 5, which
     * DataTest shows ends paging.
     */
    override fun parseData(data: List<Item>) = PageData(data.size, remote.size)

    /**
     * Spreads the list into the vararg upsert, so existing ids are overwritten.
     */
    override suspend fun insertOrUpdateList(data: List<Item>) = db.items().insertOrUpdateEntity(*data.toTypedArray())

    /**
     * Clears the table; DataTest shows a refresh removes rows the remote list lacks.
     */
    override suspend fun deleteAllData() = db.items().deleteAll()
}

/**
 * "item" is the table name given to the base class; DataTest shows a write to that table
 * invalidates the source.
 */
class ItemSource(db: TestDatabase) : ReversePagingSource<TestDatabase, Item>(db, "item") {
    private val dao = db.items()

    /**
     * The total row count; DataTest shows paging ends once it is reached.
     */
    override suspend fun queryAllCount(): Int = dao.count()

    override suspend fun queryDataList(limit: Int, offset: Int): List<Item> = dao.page(limit, offset)
}
