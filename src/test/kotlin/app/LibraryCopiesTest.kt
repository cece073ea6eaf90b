/*
 * Exercises small runtime and library helpers through their public entry points, one test per
 * area. The tests assert exact outputs and edge cases such as an exhausted iterator, a drop count
 * past Int.MAX_VALUE and an unknown setting id. The Robolectric runner lets the last test read
 * android.util.Log output through ShadowLog.
 */
package app

import app.coroutines.intercepted
import app.events.Emitter
import app.events.Sink
import app.http2.PushObserver
import app.intercept.InterceptableEmitter
import app.http2.Settings
import app.logging.ForwardingLogHandler
import app.sequence.DropSequence
import app.sequence.TransformingSequence
import callbacks.Consumer
import f8.NaturalOrderComparator
import f8.ReverseOrderComparator
import okio.Buffer
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import runtime.ClassReferenceImpl
import runtime.Lambda
import runtime.collectionToArray
import runtime.iterator
import java.util.logging.Level
import java.util.logging.LogRecord

@RunWith(RobolectricTestRunner::class)
class LibraryCopiesTest {

    @Test
    fun iteratorAndCollectionToArray() {
        // asSequence drains this same iterator, so afterwards hasNext is false and a further
        // next() must throw NoSuchElementException.
        val it = iterator(arrayOf("a", "b"))
        assertEquals(listOf("a", "b"), it.asSequence().toList())
        assertFalse(it.hasNext())
        assertTrue(runCatching { it.next() }.exceptionOrNull() is NoSuchElementException)

        assertArrayEquals(arrayOf<Any?>(1, 2, 3), collectionToArray(listOf(1, 2, 3)))
        assertEquals(0, collectionToArray(emptyList<Int>()).size)
        // A target long enough is filled in place and returned, and the slot after the last
        // element is nulled while later slots keep their values: with one element 7, [x, y, z]
        // becomes [7, null, z].
        val target = arrayOf<Any?>("x", "y", "z")
        assertSame(target, collectionToArray(listOf(7), target))
        assertArrayEquals(arrayOf<Any?>(7, null, "z"), target)
    }

    @Test
    fun classReferenceEqualityIgnoresModule() {
        // Equality follows the Java class alone: the second arguments differ ("a" vs "b"), yet the
        // references are equal.
        assertEquals(ClassReferenceImpl(String::class.java, "a"), ClassReferenceImpl(String::class.java, "b"))
        assertNotEquals(ClassReferenceImpl(String::class.java, "a"), ClassReferenceImpl(Int::class.java, "a"))
    }

    @Test
    fun lambdaToStringAndInterceptedEmitter() {
        // A Lambda of arity 0 that is also a () -> Unit prints as its function type.
        val lambda = object : Lambda<Unit>(0), () -> Unit {
            override fun invoke() {}
        }
        assertEquals("Function0<kotlin.Unit>", lambda.toString())

        val plain = TestEmitter()
        // An emitter that is not an InterceptableEmitter comes back unchanged; an interceptable
        // one is replaced by whatever its own intercepted() returns.
        assertSame(plain, plain.intercepted())
        val inner = TestEmitter()
        val interceptable = object : TestEmitter(), InterceptableEmitter {
            override fun intercepted(): Emitter<*> = inner
        }
        assertSame(inner, (interceptable as Emitter<String>).intercepted())
        val seen = mutableListOf<String>()
        // The SAM-constructed Consumer runs the lambda when accept is called.
        Consumer<String> { seen += it }.accept("done")
        assertEquals(listOf("done"), seen)
    }

    private open class TestEmitter : Emitter<String> {
        /**
         * source throws, so any path that reads it would fail the test.
         */
        override val source: Sink get() = throw UnsupportedOperationException()
        override fun emit(payload: Any?) {}
    }

    @Test
    fun sequences() {
        // Dropping 1 and then 2 more gives the same result as dropping 3. Adding 1 to a count of
        // Int.MAX_VALUE goes past the Int range, and the result must still be empty.
        val drop = DropSequence(sequenceOf(1, 2, 3, 4, 5), 1)
        assertEquals(listOf(2, 3, 4, 5), drop.toList())
        assertEquals(listOf(4, 5), drop.drop(2).toList())
        assertEquals(emptyList<Int>(), DropSequence(sequenceOf(1, 2), Int.MAX_VALUE).drop(1).toList())
        assertEquals(listOf("1!", "2!"), TransformingSequence(sequenceOf(1, 2)) { "$it!" }.toList())
    }

    @Test
    fun http2SettingsAndPushObserver() {
        // An empty Settings reports defaults: -1 for the header table size, 65535 for the initial
        // window and Int.MAX_VALUE for concurrent streams; for the max frame size it returns the
        // caller's fallback.
        val settings = Settings()
        assertEquals(-1, settings.headerTableSize)
        assertEquals(65535, settings.initialWindowSize)
        assertEquals(Int.MAX_VALUE, settings.maxConcurrentStreams)
        assertEquals(16384, settings.getMaxFrameSize(16384))
        // set returns the same Settings, so calls chain. Id 42 is not kept, because after the
        // merge size() is 2: the initial window, with 200 from other replacing 100, and the max
        // frame size 32768.
        settings.set(Settings.INITIAL_WINDOW_SIZE, 100).set(42, 1)
        val other = Settings().set(Settings.MAX_FRAME_SIZE, 32768).set(Settings.INITIAL_WINDOW_SIZE, 200)
        settings.merge(other)
        assertEquals(2, settings.size())
        assertEquals(200, settings.initialWindowSize)
        assertEquals(32768, settings.getMaxFrameSize(16384))

        val source = Buffer().writeUtf8("pushed-data")
        // NONE skips byteCount = 7 bytes ("pushed-") of the source and returns true, which leaves
        // "data" to read.
        assertTrue(PushObserver.NONE.onData(3, source, 7, true))
        assertEquals("data", source.readUtf8())
    }

    @Test
    fun comparatorsMirrorEachOther() {
        // The unchecked cast only fits the comparators' Comparable<Any> type; the list still holds
        // the same Ints.
        @Suppress("UNCHECKED_CAST")
        val values = mutableListOf(2, 3, 1) as MutableList<Comparable<Any>>
        assertEquals(listOf(1, 2, 3), values.sortedWith(NaturalOrderComparator))
        assertEquals(listOf(3, 2, 1), values.sortedWith(ReverseOrderComparator))
        // reversed() returns the other singleton in both directions, not a new wrapper.
        assertSame(ReverseOrderComparator, NaturalOrderComparator.reversed())
        assertSame(NaturalOrderComparator, ReverseOrderComparator.reversed())
    }

    @Test
    fun forwardingLogHandlerWritesToAndroidLog() {
        ShadowLog.clear()
        // The record's loggerName becomes the Android log tag, and Level.WARNING is expected to
        // arrive as Log.WARN.
        val record = LogRecord(Level.WARNING, "slow response").apply { loggerName = "OkHttp" }
        ForwardingLogHandler.publish(record)
        val item = ShadowLog.getLogsForTag("OkHttp").single()
        assertEquals(android.util.Log.WARN, item.type)
        assertEquals("slow response", item.msg)
    }
}
