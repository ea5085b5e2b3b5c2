/*
 * Tests the base library's data helpers against an in-memory Room database under Robolectric:
 * SingleLiveData's one-time delivery, NumberKeyRemoteMediator paging through ItemMediator,
 * ReversePagingSource paging and invalidation through ItemSource, BaseRoomDao's writes, and Java
 * serialization of a BaseRequest subclass. JUnit builds a new DataTest for each test, so every
 * test gets its own empty database and closes it afterwards. Work posted to the main looper runs
 * only when idleMain is called.
 */
package com.quavitec.example

import android.os.Looper
import androidx.paging.ExperimentalPagingApi
import androidx.paging.LoadType
import androidx.paging.PagingConfig
import androidx.paging.PagingSource.LoadParams
import androidx.paging.PagingSource.LoadResult
import androidx.paging.PagingState
import androidx.paging.RemoteMediator.MediatorResult
import androidx.room.Room
import com.quavitec.base.data.BaseRequest
import com.quavitec.base.data.BaseResult
import com.quavitec.base.vm.SingleLiveData
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import kotlin.concurrent.thread

/**
 * A minimal BaseRequest subclass; requestsSurviveSerialization needs its page field to come back
 * after a round trip.
 */
class PageRequest(val page: Int) : BaseRequest()

/** Jobs 10 to 14: the library calls an app makes for live data, paging and Room. */
@OptIn(ExperimentalPagingApi::class)
@RunWith(RobolectricTestRunner::class)
class DataTest {

    /**
     * allowMainThreadQueries lets the tests call the DAO directly on the test thread, which
     * Robolectric runs as the main thread.
     */
    private val db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), TestDatabase::class.java)
        .allowMainThreadQueries().build()
    private val dao = db.items()

    /**
     * Builds Items named after their ids, e.g. items(0 until 3) gives ids 0, 1 and 2 named "item
     * 0" to "item 2"; as data classes they compare field by field.
     */
    private fun items(ids: IntRange) = ids.map { Item(it, "item $it") }

    /**
     * Runs every task queued on the main looper, where LiveData delivers values to observers.
     */
    private fun idleMain() = shadowOf(Looper.getMainLooper()).idle()

    @After
    fun close() = db.close()

    @Test
    fun singleLiveDataDeliversEachValueOnce() {
        // A set-up activity is resumed, so observers bound to it are active.
        val owner = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val live = SingleLiveData<String?>()
        val first = mutableListOf<String?>()
        live.observe(owner) { first += it }
        // The value is set from another thread; the test expects it to reach the observer only
        // once the main looper runs.
        thread { live.value = "a" }.join()
        idleMain()
        assertEquals(listOf("a"), first)

        // An observer added after the value was delivered gets nothing, although plain LiveData
        // replays the latest value to new observers.
        val second = mutableListOf<String?>()
        live.observe(owner) { second += it }
        idleMain()
        assertEquals(emptyList<String?>(), second)

        // call() delivers null as a new event to the first observer.
        live.call()
        idleMain()
        assertEquals(listOf("a", null), first)
    }

    @Test
    fun remoteMediatorPagesToTheTotalAndAgainAfterASecondRefresh() = runBlocking {
        val mediator = ItemMediator(db, items(0 until 45))
        // No pages are loaded yet; the requests show the mediator takes initialLoadSize 30 for the
        // refresh and pageSize 10 after it.
        val state = PagingState<Int, Item>(emptyList(), null, PagingConfig(pageSize = 10, initialLoadSize = 30), 0)
        // Every load here must succeed; the cast throws if the mediator returns an Error.
        suspend fun ends(loadType: LoadType) =
            (mediator.load(loadType, state) as MediatorResult.Success).endOfPaginationReached

        // Each round first inserts a row the remote list lacks, so the refresh must clear the
        // table before storing page 1.
        repeat(2) {
            dao.insertEntity(Item(99, "stale"))
            // REFRESH asks for page 1 with 30 items, which do not cover all 45.
            assertEquals(false, ends(LoadType.REFRESH))
            assertEquals(items(0 until 30), dao.all())
            // PREPEND ends at once without a request.
            assertEquals(true, ends(LoadType.PREPEND))
            // APPEND continues at page 4 of size 10, since 30 rows fill pages 1 to 3:
            // drop(30).take(10) gives ids 30 to 39, 40 of 45 in all.
            assertEquals(false, ends(LoadType.APPEND))
            // Page 5 gives ids 40 to 44 and reaches the total of 45.
            assertEquals(true, ends(LoadType.APPEND))
            assertEquals(items(0 until 45), dao.all())
            // Once the end is reached, a further APPEND ends without another request.
            assertEquals(true, ends(LoadType.APPEND))
        }
        // Pairs are (pageNum, pageSize); the second round repeats the first, so a refresh restarts
        // at page 1.
        assertEquals(listOf(1 to 30, 4 to 10, 5 to 10, 1 to 30, 4 to 10, 5 to 10), mediator.requests)

        // With failure set, requestPageData returns RequestResult.Error and the mediator answers
        // MediatorResult.Error whose message is the failed result's toString.
        mediator.failure = BaseResult("busy", 503)
        val error = mediator.load(LoadType.REFRESH, state) as MediatorResult.Error
        assertEquals(BaseResult("busy", 503).toString(), error.throwable.message)
    }

    @Test
    fun reversePagingSourceReversesPagesEndsAtTheTableEndAndLeavesTheTrackerOnWrite() = runBlocking {
        dao.insertEntity(items(0 until 25))
        val source = ItemSource(db)
        suspend fun load(params: LoadParams<Int>) = source.load(params) as LoadResult.Page<Int, Item>

        // A refresh with no key starts at offset 0; each page comes back in descending id order,
        // and nextKey is the next offset.
        val first = load(LoadParams.Refresh(null, 10, false))
        assertEquals(items(0 until 10).reversed(), first.data)
        assertEquals(10, first.nextKey)
        val second = load(LoadParams.Append(10, 10, false))
        assertEquals(items(10 until 20).reversed(), second.data)
        assertEquals(20, second.nextKey)
        // Offset 20 has only 5 rows left; with the count of 25 reached, nextKey is null.
        val last = load(LoadParams.Append(20, 10, false))
        assertEquals(items(20 until 25).reversed(), last.data)
        assertNull(last.nextKey)

        // Reads the InvalidationTracker's observer map by reflection; the test expects exactly one
        // entry, the source's.
        val observers: Map<*, *> = db.invalidationTracker.field("observerMap")
        assertEquals(1, observers.size)
        // A write to the item table must invalidate the source and remove its observer.
        dao.insertEntity(Item(25, "new"))
        // Room reports table changes asynchronously, so the test polls for up to five seconds and
        // idles the main looper between checks.
        val deadline = System.currentTimeMillis() + 5000
        while ((!source.invalid || observers.isNotEmpty()) && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            idleMain()
        }
        assertTrue(source.invalid)
        assertTrue(observers.isEmpty())
    }

    @Test
    fun roomDaoInsertsUpdatesDeletesAndUpserts() {
        // insertEntity returns the new row id, or -1 when the key already exists and the row is
        // skipped.
        assertEquals(1L, dao.insertEntity(Item(1, "a")))
        assertEquals(-1L, dao.insertEntity(Item(1, "again")))
        // Lists and varargs give one result per item, in order.
        assertEquals(listOf(2L, -1L), dao.insertEntity(listOf(Item(2, "b"), Item(1, "again"))))
        assertEquals(listOf(3L, -1L), dao.insertEntity(Item(3, "c"), Item(2, "again")))
        // updateEntity and deleteEntity return the number of rows changed; the missing Item(9)
        // counts 0.
        assertEquals(1, dao.updateEntity(Item(1, "a1")))
        assertEquals(2, dao.updateEntity(listOf(Item(2, "b1"), Item(3, "c1"))))
        assertEquals(1, dao.updateEntity(Item(3, "c2"), Item(9, "missing")))
        assertEquals(1, dao.deleteEntity(Item(3, "c2"), Item(9, "missing")))

        // insertOrUpdateEntity overwrites id 1 and inserts id 4; id 3 was deleted above.
        dao.insertOrUpdateEntity(Item(1, "one"), Item(4, "four"))
        assertEquals(listOf(Item(1, "one"), Item(2, "b1"), Item(4, "four")), dao.all())
    }

    @Test
    fun requestsSurviveSerialization() {
        // Writes a PageRequest(3) with Java serialization and reads it back, which needs the
        // request class to be serializable.
        val bytes = ByteArrayOutputStream().also { ObjectOutputStream(it).writeObject(PageRequest(3)) }.toByteArray()
        assertEquals(3, (ObjectInputStream(bytes.inputStream()).readObject() as PageRequest).page)
    }
}
