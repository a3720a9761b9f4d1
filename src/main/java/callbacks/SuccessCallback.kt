/*
 * Single-method callback that receives a successful value of any type.
 */
package callbacks

fun interface SuccessCallback {
    fun invoke(value: Any?)
}
