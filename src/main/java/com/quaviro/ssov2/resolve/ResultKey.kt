package com.quaviro.ssov2.resolve

/**
 * Names the key of a v2 "key:value" response line that SsoV2ResultResolver writes into the field.
 */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class ResultKey(val name: String)
