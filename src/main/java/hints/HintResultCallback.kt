/*
 * Receives an outcome, success or failure, wrapped in a Kotlin Result.
 */
package hints

fun interface HintResultCallback {
    fun invoke(result: Result<Any?>)
}
