package com.quavitec.base.data

import java.io.Serializable

/**
 * [com.quavitec.base.data.BaseRequest]
 *
 * 请求参数基类，只需实现Serializable接口
 */
open class BaseRequest : Serializable
