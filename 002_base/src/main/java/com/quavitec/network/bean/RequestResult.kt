/*
 * Success carries the data; Error uses Nothing, so covariance lets it stand for any
 * RequestResult<T>.
 */
package com.quavitec.network.bean

import com.quavitec.base.data.BaseResult

/**
 * The outcome of a request: its data, or the failed result.
 */
sealed class RequestResult<out T> {
    data class Success<out T>(val data: T) : RequestResult<T>()

    data class Error(val requestFailedResult: BaseResult) : RequestResult<Nothing>()
}
