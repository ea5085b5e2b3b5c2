package com.quavitec.base.data

/**
 * [com.quavitec.base.data.BaseResult]
 *
 * 网络请求解析结果基类
 */
data class BaseResult(val msg: String, val code: Int)
