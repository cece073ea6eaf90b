package app.http2

import okhttp3.internal.http2.ErrorCode
import okhttp3.internal.http2.Header
import okio.BufferedSource

/**
 * Receives events about streams pushed by the peer.
 */
interface PushObserver {
    /**
     * Describes a request to initiate a pushed stream.
     *
     * @param requestHeaders Headers describing the logical request.
     */
    fun onRequest(streamId: Int, requestHeaders: List<Header>): Boolean

    /**
     * The response headers corresponding to a pushed request are complete.
     *
     * @param responseHeaders Headers describing the logical response.
     * @param last true when there are no data frames.
     */
    fun onHeaders(streamId: Int, responseHeaders: List<Header>, last: Boolean): Boolean

    /**
     * Handle a newly received DATA frame.
     *
     * The implementation must consume the data from the source by the time the method returns.
     *
     * @param byteCount the number of bytes the peer is sending for this frame.
     * @param last true when no further data follows.
     */
    fun onData(streamId: Int, source: BufferedSource, byteCount: Int, last: Boolean): Boolean

    /**
     * Indicates the reason why this stream was canceled.
     */
    fun onReset(streamId: Int, errorCode: ErrorCode)

    /**
     * NONE returns true from every method that returns a value.
     */
    companion object PushObserverHolder {
        /**
         * A [PushObserver] that returns true for every pushed stream and skips its data.
         */
        @JvmField
        val NONE: PushObserver = object : PushObserver {
            override fun onRequest(streamId: Int, requestHeaders: List<Header>): Boolean {
                return true
            }

            override fun onHeaders(
                streamId: Int,
                responseHeaders: List<Header>,
                last: Boolean
            ): Boolean = true

            override fun onData(
                streamId: Int,
                source: BufferedSource,
                byteCount: Int,
                last: Boolean
            ): Boolean {
                // Skipping consumes the frame, as onData requires; Okio throws EOFException if the
                // source ends before byteCount bytes.
                source.skip(byteCount.toLong())
                return true
            }

            // Resets of pushed streams are ignored.
            override fun onReset(streamId: Int, errorCode: ErrorCode) {
            }
        }
    }
}
