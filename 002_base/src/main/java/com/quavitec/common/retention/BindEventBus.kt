package com.quavitec.common.retention

/**
 * A page or fragment with this annotation is registered with EventBus while it lives.
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class BindEventBus
