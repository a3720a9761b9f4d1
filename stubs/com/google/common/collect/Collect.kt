// Stand-in for Guava's package-private transformed-entries multimap and its value-to-value function.
package com.google.common.collect

import com.google.common.base.Function

class TransformedEntriesMultimap(val transformer: Maps.EntryTransformer<Any?, Any?, Any?>)

class ValueToValueFunction(private val transformer: Maps.EntryTransformer<Any?, Any?, Any?>, private val key: Any?) : Function<Any?, Any?> {
    override fun apply(value: Any?) = transformer.transformEntry(key, value)
}
