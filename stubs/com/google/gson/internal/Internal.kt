// Stand-in for Gson's obfuscated internal classes that DelegatingCallback calls; x_2 hands on to UnsafeAllocator.
package com.google.gson.internal

interface q_2 {
    fun c(): Any?
}

class x_2 {
    object a {
        @Suppress("UNCHECKED_CAST")
        fun a(type: Class<*>): Any = UnsafeAllocator.INSTANCE.newInstance(type as Class<Any>)
    }
}
