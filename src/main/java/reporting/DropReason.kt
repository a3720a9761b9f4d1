/*
 * Why events were dropped; number is the value stored for the reason.
 */
package reporting

enum class DropReason(val number: Int) {
    MESSAGE_TOO_OLD(1),
}
