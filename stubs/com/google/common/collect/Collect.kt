// Stand-in for Guava's obfuscated collect classes that DelegatingCallback calls; v_2 hands on to Lists.transform.
package com.google.common.collect

import com.google.common.base.Function

fun interface G0_2 {
    fun a(obj: Any?, obj2: Any?): Any?
}

class K0(val h: G0_2)

class C0_2(private val transformer: G0_2, private val key: Any?) : Function<Any?, Any?> {
    override fun apply(value: Any?) = transformer.a(key, value)
}

object v_2 {
    fun y(list: List<Any?>, function: Function<Any?, Any?>): List<Any?> = Lists.transform(list, function)
}

class S_2 {
    val elements = ArrayList<Any?>()

    fun c(element: Any?) {
        elements.add(element)
    }
}
