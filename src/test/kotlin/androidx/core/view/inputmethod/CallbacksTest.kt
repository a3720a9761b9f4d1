/*
 * Checks under Robolectric that a DelegatingCallback, built from a target and a kind number,
 * forwards each interface call to the matching operation on that target. The cases cover
 * constructing objects, Guava entry transforms, media hand-offs, keyboard content commits, view
 * type matching, Firebase results and phone hint outcomes. Where one target serves several roles,
 * the kind picks the role, as 13 and 0 do for Firebase results.
 */
package androidx.core.view.inputmethod

import android.content.ClipDescription
import android.net.Uri
import android.os.Bundle
import android.view.ContentInfo
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.media3.common.FlagSet
import androidx.media3.common.Player
import androidx.media3.common.SimpleBasePlayer
import androidx.media3.common.TrackGroup
import androidx.media3.common.util.ParsableByteArray
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.exoplayer.trackselection.ExoTrackSelection
import androidx.media3.exoplayer.trackselection.RandomTrackSelection
import androidx.media3.extractor.FlacStreamMetadata
import androidx.media3.extractor.mp4.FragmentedMp4Extractor
import androidx.media3.extractor.text.CuesWithTiming
import androidx.media3.extractor.text.SubtitleExtractor

import callbacks.SuccessCallback

import com.google.android.gms.tasks.Tasks
import com.google.common.collect.ImmutableList
import com.google.common.collect.TransformedEntriesMultimap

import hints.HintResultCallback

import io.flutter.plugins.firebase.core.GeneratedAndroidFirebaseCore

import java.util.Random

import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CallbacksTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * Its constructor always throws, which tests how construction failures are wrapped.
     */
    class Failing {
        init {
            throw IllegalStateException("boom")
        }
    }

    /**
     * It has no no-argument constructor.
     */
    class NoDefault(val value: Int)

    @Test
    fun constructsObjects() {
        assertTrue(DelegatingCallback(ArrayList::class.java.getConstructor(), 11).construct() is ArrayList<*>)
        /**
         * Kind 11 calls the constructor with no arguments. A throwing constructor surfaces as a
         * RuntimeException whose cause is the original exception and whose message names the
         * constructor with its parameter list.
         */
        val failed = assertThrows(RuntimeException::class.java) { DelegatingCallback(Failing::class.java.getConstructor(), 11).construct() }
        assertEquals("boom", failed.cause!!.message)
        assertEquals("Failed to invoke constructor '${Failing::class.java.name}()' with no args", failed.message)
        /**
         * Kind 0 with a Class still yields an instance when there is no no-argument constructor,
         * but it refuses java.lang.Class.
         */
        assertTrue(DelegatingCallback(NoDefault::class.java, 0).construct() is NoDefault)
        val refused = assertThrows(RuntimeException::class.java) { DelegatingCallback(Class::class.java, 0).construct() }
        assertTrue(refused.message!!.startsWith("Unable to create instance of class java.lang.Class."))
    }

    @Test
    fun transformsEachValueWithItsKey() {
        // Each value goes through the transformer with the same key, so k with 1 and 2 gives k=1
        // and then k=2.
        assertEquals(listOf("k=1", "k=2"), DelegatingCallback(TransformedEntriesMultimap { key, value -> "$key=$value" }, 0).transformEntry("k", listOf(1, 2)))
    }

    @Test
    fun handsMediaOn() {
        val cues = CuesWithTiming()
        val extractor = SubtitleExtractor()
        // Kind 8 with an extractor and kind 0 with a list builder both accept cues; each must hold
        // exactly that one object.
        DelegatingCallback(extractor, 8).accept(cues)
        assertEquals(listOf(cues), extractor.samples)
        val builder = ImmutableList.builder<CuesWithTiming>()
        DelegatingCallback(builder, 0).accept(cues)
        assertEquals(listOf(cues), builder.build())
        val mp4 = FragmentedMp4Extractor()
        val sei = ParsableByteArray(byteArrayOf(6))
        // The SEI timestamp 42 arrives widened to Long, together with the same buffer object.
        DelegatingCallback(mp4, 0).consume(42, sei)
        assertEquals(listOf(42L to sei), mp4.seiSamples)
        val group = TrackGroup(2)
        // A group of two tracks gives two entries whose format support is taken from the array in
        // order: 4, then 3.
        assertEquals(listOf(4, 3), DelegatingCallback(DefaultTrackSelector.Parameters(), 0).create(0, group, intArrayOf(4, 3)).map { it.formatSupport })
        // Seeding with 7 keeps the run repeatable; only the tracks 0 and 1 from the definition are
        // checked.
        val selection = DelegatingCallback(RandomTrackSelection.Factory(Random(7)), 0)
            .createAdaptiveTrackSelection(ExoTrackSelection.Definition(group, 0, 1)) as RandomTrackSelection
        assertArrayEquals(intArrayOf(0, 1), selection.tracks)
        val player = SimpleBasePlayer()
        val flags = FlagSet()
        var events: Pair<Player, FlagSet>? = null
        DelegatingCallback(player, 0).invoke({ eventPlayer, eventFlags -> events = eventPlayer to eventFlags }, flags)
        assertEquals(player to flags, events)
        val data = byteArrayOf(1, 2)
        assertSame(data, DelegatingCallback(data, 0).resolve(Uri.parse("data:,x")))
        // At 44,100 Hz, 500,000 microseconds maps to 500,000 × 44,100 / 1,000,000 = 22,050, which
        // lies inside 0 to 999,999.
        assertEquals(22_050L, DelegatingCallback(FlacStreamMetadata(44_100, 1_000_000), 0).timeUsToTargetTime(500_000))
    }

    @Test
    fun commitsContentToTheView() {
        var received: ContentInfo? = null
        val view = View(context)
        // Returning null consumes the whole payload, which is what makes the commit count as
        // accepted.
        view.setOnReceiveContentListener(arrayOf("image/*")) { _, payload -> received = payload; null }
        val uri = Uri.parse("content://images/1")
        val info = InputContentInfoCompat(uri, ClipDescription("gif", arrayOf("image/gif")), null)
        val extras = Bundle()
        extras.putString("source", "keyboard")
        assertTrue(DelegatingCallback(view, 0).onCommitContent(info, 0, extras))
        assertEquals(uri, received!!.clip.getItemAt(0).uri)
        assertEquals("keyboard", received!!.extras!!.getString("source"))
        // A view with no receive-content listener leaves the payload unconsumed, so the commit
        // reports false.
        assertFalse(DelegatingCallback(View(context), 0).onCommitContent(info, 0, extras))
    }

    @Test
    fun visitsViewsOfTheGivenTypes() {
        val types = arrayOf<Class<*>>(TextView::class.java)
        // EditText is a TextView subclass and matches; a plain View does not.
        assertTrue(DelegatingCallback(types, 0).run(EditText(context)))
        assertFalse(DelegatingCallback(types, 0).run(View(context)))
    }

    @Test
    fun completesFirebaseResults() {
        val outcomes = ArrayList<Any?>()
        val failure = Exception("no app")
        val results = object : GeneratedAndroidFirebaseCore.VoidResult, GeneratedAndroidFirebaseCore.Result<Any?> {
            override fun success() {
                outcomes.add("done")
            }

            override fun success(result: Any?) {
                outcomes.add(result)
            }

            override fun error(error: Throwable) {
                outcomes.add(error)
            }
        }
        // Kind 13 treats the target as a void result, so success() runs with no value. Kind 0
        // passes the task's value on, and both kinds pass the exception to error.
        DelegatingCallback(results, 13).onComplete(Tasks.forResult(null))
        DelegatingCallback(results, 13).onComplete(Tasks.forException(failure))
        DelegatingCallback(results, 0).onComplete(Tasks.forResult("app"))
        DelegatingCallback(results, 0).onComplete(Tasks.forException(failure))
        assertEquals(listOf("done", failure, "app", failure), outcomes)
    }

    @Test
    fun handsPhoneHintOutcomesOn() {
        var value: Any? = null
        DelegatingCallback(SuccessCallback { value = it }, 0).onSuccess("intent")
        assertEquals("intent", value)
        var result: Result<Any?>? = null
        // The failure message gets a fixed prefix put in front of the original exception's
        // message.
        DelegatingCallback(HintResultCallback { result = it }, 0).onFailure(Exception("offline"))
        assertEquals("Failed to get phone number hint intent: offline", result!!.exceptionOrNull()!!.message)
    }
}
