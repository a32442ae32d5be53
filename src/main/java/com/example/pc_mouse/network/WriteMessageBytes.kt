/*
 * Writes JSON as UTF-8 bytes and flushes, holding the stream's lock so writers that lock the same
 * stream cannot interleave messages.
 */
package com.example.pc_mouse.network

import java.io.OutputStream

internal fun writeMessageBytes(stream: OutputStream, json: String) {
    synchronized(stream) {
        stream.write(json.toByteArray())
        stream.flush()
    }
}
