/*
 * Consumes the cursor from its current position to the end. An empty cursor gives an empty list,
 * and column 0 (_id) is never read, so each context's id is lost.
 */
package com.google.firebase.messaging

import android.database.Cursor

import contexts.BackendContext

/** Reads one [BackendContext] per row of (_id, backend_name, priority, extras). */
class BackendContextReader(val kind: Int) : (Cursor) -> Any? {
    override fun invoke(cursor: Cursor): Any? {
        val contexts = ArrayList<BackendContext>()
        while (cursor.moveToNext()) {
            contexts.add(BackendContext(cursor.getString(1), cursor.getInt(2), cursor.getBlob(3)))
        }
        return contexts
    }
}
