package com.quavitec.base.paging

import androidx.paging.ExperimentalPagingApi
import androidx.paging.LoadType
import androidx.paging.PagingState
import androidx.paging.RemoteMediator
import androidx.room.RoomDatabase
import androidx.room.withTransaction
import com.quavitec.common.utils.LogUtils
import com.quavitec.network.bean.RequestResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * [com.quavitec.base.paging.NumberKeyRemoteMediator]
 *
 *   1.根据IO线程来做网络请求
 *   2.根据事务保存网络请求回来的数据
 *
 * @param <DATABASE>        数据库类
 * @param <REQUEST_VALUE>   请求返回的数据类型
 * @param <PAGE_VALUE>      本地数据库数据（页面展示的数据）
 */
@ExperimentalPagingApi
abstract class NumberKeyRemoteMediator<DATABASE : RoomDatabase, REQUEST_VALUE, PAGE_VALUE : Any>(
    val db: DATABASE
) : RemoteMediator<Int, PAGE_VALUE>() {
    /**
     * 请求的页码
     */
    private var pageNum = 1

    /**
     * 请求到的数据累计总条数
     */
    private var requestTotal = 0

    /**
     * 总数据条数
     */
    private var total = 0

    override suspend fun load(
        loadType: LoadType,
        state: PagingState<Int, PAGE_VALUE>
    ): MediatorResult {
        // REFRESH restarts at page 1 with a new count and total, and requests initialLoadSize
        // items, so the first page can be larger than later pages of pageSize.
        val pageSize = when (loadType) {
            LoadType.REFRESH -> {
                pageNum = 1
                requestTotal = 0
                total = 0
                state.config.initialLoadSize
            }
            LoadType.PREPEND -> {
                if (pageNum == 1) {
                    // 滚动到数据开头时，不翻页
                    return MediatorResult.Success(endOfPaginationReached = true)
                } else {
                    // 加载的时候，将页码-1
                    pageNum--
                }
                state.config.pageSize
            }
            LoadType.APPEND -> {
                // total and requestTotal only grow after a successful load. APPEND therefore ends
                // pagination until one has succeeded since the last REFRESH, and again once every
                // item has been fetched.
                if (total == requestTotal || total == 0 || requestTotal == 0) {
                    return MediatorResult.Success(endOfPaginationReached = true)
                }
                // Only the initial load has arrived, so skip the pages it already covered. With
                // initialLoadSize 60 and pageSize 20, pageNum becomes 3, then 4 after the
                // increment. Integer division drops any remainder.
                if (requestTotal < total && requestTotal == state.config.initialLoadSize) {
                    // /: 向下取整
                    pageNum = state.config.initialLoadSize / state.config.pageSize
                }
                // 加载的时候，将页码+1
                pageNum++
                state.config.pageSize
            }
        }

        // The request and the database writes both run on the IO dispatcher.
        return withContext(Dispatchers.IO) {
            val requestResult = requestPageData(pageSize, pageNum)

            LogUtils.e("[TestRemoteMediator]", "[load]: $requestResult")

            if (requestResult == null) {
                return@withContext MediatorResult.Error(Exception("Request result must not be null"))
            }

            when (requestResult) {
                is RequestResult.Success -> {
                    // 取出成功请求的数据保存到本地数据库
                    val pageData = parseData(requestResult.data)

                    // total comes from the first successful response since the last REFRESH and is
                    // kept for later pages.
                    if (total == 0) {
                        total = pageData.total
                    }

                    requestTotal += pageData.pageDataSize

                    /**
                     * [withTransaction]：在同一事务中执行删除与插入
                     */
                    db.withTransaction {
                        LogUtils.e("[TestRemoteMediator]", "[load]: before delete all")
                        if (loadType == LoadType.REFRESH) {
                            // 刷新时先清空本地数据
                            deleteAllData()
                        }
                        LogUtils.e("[TestRemoteMediator]", "[load]: after delete all")
                        LogUtils.e("[TestRemoteMediator]", "[load]: before insert or update")
                        insertOrUpdateList(data = requestResult.data)
                        LogUtils.e("[TestRemoteMediator]", "[load]: after insert or update")
                    }
                    // 请求结束标志
                    val endOfPaginationReached = requestTotal >= total

                    // Ends pagination once the running item count reaches the total reported by
                    // the first response since the last REFRESH.
                    MediatorResult.Success(endOfPaginationReached = endOfPaginationReached)
                }
                is RequestResult.Error -> {
                    // The failure is passed to Paging as an exception whose message is the failed
                    // result's toString.
                    MediatorResult.Error(Exception(requestResult.requestFailedResult.toString()))
                }
            }
        }
    }

    /**
     * 请求分页数据，父类不用管是封装的何种请求框架，如Retrofit、OkHttp等
     * @param pageSize  每页大小
     * @param pageNum   页码
     * @return 请求结果
     */
    abstract suspend fun requestPageData(pageSize: Int, pageNum: Int): RequestResult<REQUEST_VALUE>

    /**
     * 解析数据，如总数量、每页数量等
     * @param data  请求到的数据
     * @return 解析后的数据
     */
    abstract fun parseData(data: REQUEST_VALUE): PageData

    /**
     * 插入数据列表
     * @param data 分页数据
     */
    abstract suspend fun insertOrUpdateList(data: REQUEST_VALUE)

    /**
     * 删除全部数据
     */
    abstract suspend fun deleteAllData()

    /**
     * pageDataSize is the number of items in this response and is added to the running count.
     * total is the overall item count.
     */
    data class PageData(val pageDataSize: Int, val total: Int)
}
