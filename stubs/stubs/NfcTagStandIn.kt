/*
 * STAND-IN for an NFC tag, a device this project does not have. Under Robolectric no NFC service
 * talks to a tag, so this plays the tag's side of android.nfc's INfcTag: the app's real
 * android.nfc.tech.Ndef code connects, writes and reads through it. It keeps the NDEF message
 * written to it and hands it back when read; one that has left the field (present = false) gives
 * nothing back, as a tag pulled away mid-read does.
 */
package stubs

import android.content.Intent
import android.nfc.NdefMessage
import android.nfc.NfcAdapter
import android.nfc.INfcTag
import android.nfc.Tag
import android.nfc.TransceiveResult
import android.nfc.tech.Ndef
import android.nfc.tech.TagTechnology
import android.os.Bundle

class NfcTagStandIn(var message: NdefMessage? = null) : INfcTag.Stub() {
    var present = true

    /** The intent that the system hands the app when this tag is held near. */
    fun intent(): Intent = Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag())

    private fun tag(): Tag {
        val ndefExtras = Bundle().apply {
            putParcelable(Ndef.EXTRA_NDEF_MSG, message)
            putInt(Ndef.EXTRA_NDEF_MAXLENGTH, MAX_SIZE)
            putInt(Ndef.EXTRA_NDEF_CARDSTATE, Ndef.NDEF_MODE_READ_WRITE)
            putInt(Ndef.EXTRA_NDEF_TYPE, Ndef.TYPE_2)
        }
        // Robolectric's shadow of BasicTagTechnology fakes connect(), which then never marks the tag
        // connected; the tag comes connected to NDEF, so Ndef's real reads and writes pass their check.
        return Tag(byteArrayOf(4, 1, 2, 3), intArrayOf(TagTechnology.NDEF), arrayOf(ndefExtras), HANDLE, 0L, this)
            .apply { setConnectedTechnology(TagTechnology.NDEF) }
    }

    override fun connect(nativeHandle: Int, technology: Int): Int = if (present) SUCCESS else ERROR_IO
    override fun reconnect(nativeHandle: Int): Int = connect(nativeHandle, TagTechnology.NDEF)
    override fun getTechList(nativeHandle: Int): IntArray = intArrayOf(TagTechnology.NDEF)
    override fun isNdef(nativeHandle: Int): Boolean = true
    override fun isPresent(nativeHandle: Int): Boolean = present
    override fun ndefRead(nativeHandle: Int): NdefMessage? = if (present) message else null

    override fun ndefWrite(nativeHandle: Int, msg: NdefMessage): Int {
        if (!present) return ERROR_IO
        message = msg
        return SUCCESS
    }

    override fun ndefIsWritable(nativeHandle: Int): Boolean = true
    override fun canMakeReadOnly(ndefType: Int): Boolean = false
    override fun ndefMakeReadOnly(nativeHandle: Int): Int = ERROR_IO
    override fun transceive(nativeHandle: Int, data: ByteArray, raw: Boolean): TransceiveResult? = null
    override fun formatNdef(nativeHandle: Int, key: ByteArray): Int = ERROR_IO
    override fun rediscover(nativehandle: Int): Tag = tag()
    override fun setTimeout(technology: Int, timeout: Int): Int = SUCCESS
    override fun getTimeout(technology: Int): Int = 0
    override fun resetTimeouts() {}
    override fun getMaxTransceiveLength(technology: Int): Int = MAX_SIZE
    override fun getExtendedLengthApdusSupported(): Boolean = false
    override fun isTagUpToDate(cookie: Long): Boolean = true

    private companion object {
        const val HANDLE = 1
        const val MAX_SIZE = 1024
        const val SUCCESS = 0 // android.nfc.ErrorCodes
        const val ERROR_IO = -1
    }
}
