/*
 * Hosts a liveness capture screen as a fragment. The factory methods check SDK initialization and
 * a runtime permission, write the session token to the SDK service, and store the capture input in
 * the fragment arguments. Once the view exists, a LivenessPresenter is built with this fragment as
 * its screen and started with that input; later lifecycle callbacks forward resume, pause, stop
 * and destroy to it, and a back press calls shutDown(13). finish packs the outcome into a fragment
 * result and removes the fragment. Log texts, argument keys and the permission name come from the
 * companion's decoder functions, which call helper methods fetched through ReflectionCache.
 */
package com.zenmebex.liveness.sdk.screens

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Parcelable
import android.os.SystemClock
import android.view.View
import android.view.ViewPropertyAnimator
import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.lifecycleScope
import com.zenmebex.internal.ActivityActionBinding
import com.zenmebex.internal.KeyedCipherState
import com.zenmebex.internal.LivenessContract
import com.zenmebex.internal.LivenessPresenter
import com.zenmebex.internal.LivenessScreen
import com.zenmebex.internal.LocaleManager
import com.zenmebex.internal.MixCipherState
import com.zenmebex.internal.ReflectionCache
import com.zenmebex.internal.ReverseCipherState
import com.zenmebex.internal.TableCipherState
import com.zenmebex.liveness.sdk.R
import com.zenmebex.liveness.sdk.core.CaptureRequest
import com.zenmebex.liveness.sdk.core.OzLivenessSDK
import com.zenmebex.liveness.sdk.core.model.DataContainer
import com.zenmebex.liveness.sdk.core.model.OzAbstractMedia
import com.zenmebex.liveness.sdk.core.model.OzAction
import com.zenmebex.liveness.sdk.customization.Icon
import com.zenmebex.liveness.sdk.customization.UICustomization
import java.lang.reflect.Method

class LivenessFragment : Fragment(R.layout.activity_action), LivenessScreen {

    /**
     * Non-null only between onViewCreated and onDestroyView; it is cleared there so the fragment
     * does not keep a destroyed view hierarchy reachable while the fragment instance lives on.
     */
    override var binding: ActivityActionBinding? = null
    override var presenter: LivenessContract.Presenter? = null
    override val customization: UICustomization = OzLivenessSDK.config.customization
    override val allowDebugVisualization = OzLivenessSDK.config.allowDebugVisualization
    override var currentIcon: Icon? = null
    override var lowLightWasDetected = false
    override var scanAnimator: ViewPropertyAnimator? = null
    /**
     * requireContext throws IllegalStateException when the fragment is detached; in that case the
     * exception message is logged and the SDK's application context is returned, so callers always
     * get a usable Context.
     */
    override val uiContext: Context
        get() = try {
            requireContext()
        } catch (e: IllegalStateException) {
            OzLivenessSDK.logger.logError(
                decodeKeyed("", 0) + e.message
            )
            OzLivenessSDK.requireContext.applicationContext
        }

    /**
     * Computed once on first access; if the fragment had no context at that moment the result is
     * null and stays null, because lazy caches it.
     */
    override val localeContext: Context? by lazy { context?.let { LocaleManager.manageLocale(it, OzLivenessSDK.config.locale) } }

    /**
     * Parsed once on first access. requireArguments throws if no arguments were set, the !! throws
     * if nothing is stored under the key, and the cast throws if the stored object is not an
     * Input.
     */
    override val input: Input by lazy { requireArguments().getParcelable<Parcelable>(decodeMixed(554707912, "", "", '\u0000', ""))!! as Input }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered with the fragment as lifecycle owner, so the callback is active only while
        // the fragment is started and is dropped when it is destroyed; passing true enables it at
        // once, so back presses go to shutDown instead of the activity's default handling.
        activity?.onBackPressedDispatcher?.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                shutDown(13)
            }
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Built here rather than in onCreate because it takes the view's context; the trailing
        // empty lambda is passed as the presenter's last constructor argument.
        presenter = LivenessPresenter(
            view.context, this, lifecycleScope,
            { }
        )
        // The binding is configured and published before start runs, so anything the presenter
        // reads through the screen's binding is already set up.
        val viewBinding = ActivityActionBinding.bind(view)
        viewBinding.setupViews()
        binding = viewBinding
        presenter?.start(requireContext(), input)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onResume() {
        super.onResume()
        // Safe-call because binding is null whenever no view exists.
        binding?.mImageSet()
        presenter?.resume()
    }

    override fun onPause() {
        super.onPause()
        OzLivenessSDK.logger.log(
            decodeTable("", intArrayOf(), false),
            decodeTable("", intArrayOf(), false)
        )
        presenter?.pause()
    }

    override fun onStop() {
        super.onStop()
        OzLivenessSDK.logger.log(
            decodeTable("", intArrayOf(), false),
            decodeKeyed("", 0)
        )
        // elapsedRealtime is a monotonic clock that keeps counting through deep sleep and is
        // unaffected by wall-clock changes.
        presenter?.stop(SystemClock.elapsedRealtime())
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.destroy()
        // Nulled after destroy so the safe calls in other callbacks become no-ops instead of
        // reaching a destroyed presenter.
        presenter = null
    }

    override fun finish(resultCode: Int, errorMessage: String?, media: Array<out OzAbstractMedia>?, data: DataContainer?) {
        // The SDK request code doubles as the fragment-result key; a listener registered in the
        // parent FragmentManager under that key receives the bundle.
        val result = OzLivenessSDK.Extra.REQUEST_CODE
        val bundle = bundleOf(
            OzLivenessSDK.Extra.EXTRA_RESULT_CODE to resultCode,
            OzLivenessSDK.Extra.EXTRA_ERROR_MESSAGE to errorMessage,
            OzLivenessSDK.Extra.EXTRA_MEDIA_RESULT to media,
            OzLivenessSDK.Extra.EXTRA_DATA_CONTAINER to data
        )
        setFragmentResult(result, bundle)
        // commit() schedules the removal, so the fragment is removed asynchronously after this
        // method returns.
        parentFragmentManager.beginTransaction().remove(this).commit()
    }

    companion object {

        // Key material and tables of the string decoders.
        private const val KEYED_SEED = -4531776347911629060L
        /**
         * The unsigned literal is reinterpreted bit-for-bit as a signed Long by toLong;
         * decodeKeyed and decodeMixed XOR their keys with these masks.
         */
        private val KEYED_MASK = 0xece45d975dedad32uL.toLong()
        private val TABLE_ALPHABET: CharArray? = charArrayOf()
        private val HIDDEN_NAME_BYTES: ByteArray? = byteArrayOf()

        private const val MIX_KEY = 6954694833785055596L
        private const val MIX_SALT = 1967264882
        private const val MIX_CHAR = '\u1472'
        private val MIX_MASK = 0xd2145c7775421472uL.toLong()
        private val MIX_NAME_BYTES: ByteArray? = byteArrayOf()

        private val REVERSED_ALPHABET: CharArray? = charArrayOf()
        private const val REVERSED_SHIFT = 1898751020
        /**
         * These flags choose the branch in decodeReversed: the byte branch runs while useByteInput
         * is true, the char branch only when it is false and useCharInput is true, and the int
         * branch otherwise.
         */
        private var useByteInput = true
        private var useCharInput = true
        private val REVERSED_NAME_BYTES: ByteArray? = byteArrayOf()

        /**
         * Primitive class objects make the parameter types passed to ReflectionCache.resolve match
         * methods declared with int and long parameters rather than their boxed forms.
         */
        private val INT_TYPE: Class<*> = Int::class.javaPrimitiveType!!
        private val LONG_TYPE: Class<*> = Long::class.javaPrimitiveType!!
        private val OBJECT_TYPE: Class<*> = Any::class.java

        /**
         * JvmOverloads adds a Java overload without sessionToken, so Java callers may pass only
         * the action list and get a null token.
         */
        @JvmStatic
        @JvmOverloads
        fun create(actions: List<OzAction>, sessionToken: String? = null): LivenessFragment {
            return newInstance(Input.Actions(actions), sessionToken)
        }

        /**
         * Unlike the action-list variant, a capture request requires a non-null session token.
         */
        @JvmStatic
        fun create(captureRequest: CaptureRequest, sessionToken: String): LivenessFragment {
            return newInstance(Input.Request(captureRequest), sessionToken)
        }

        private fun newInstance(input: Input, sessionToken: String?): LivenessFragment {
            // The license check runs first; the token is then written to the shared service before
            // the permission check, so it stays set even when that check throws.
            OzLivenessSDK.licenseManager.checkIfIsNotInitialized(true)
            OzLivenessSDK.service.sessionToken = sessionToken
            // The check uses the SDK's own context because no fragment context exists yet; a
            // denied permission raises IllegalStateException instead of returning a fragment.
            return if (ContextCompat.checkSelfPermission(
                    OzLivenessSDK.requireContext,
                    decodeReversed(null, 127, null, "")
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                throw IllegalStateException(decodeReversed(null, 127, null, ""))
            } else {
                LivenessFragment().apply {
                    // Keeping the input in the arguments bundle lets a fragment recreated by the
                    // system read it again through input.
                    arguments = bundleOf(decodeReversed(null, 127, null, "") to input)
                }
            }
        }

        // Calls a cached hidden static method, rethrowing the original failure of the call.
        private inline fun callHidden(id: Int, vararg args: Any?, resolve: () -> Any): Any? = try {
            ((ReflectionCache.lookup(id) ?: resolve()) as Method).invoke(null, *args)
        } catch (e: Throwable) {
            // Method.invoke wraps exceptions thrown by the target in InvocationTargetException;
            // unwrapping the cause surfaces that exception, and failures without a cause, such as
            // a bad cast of the lookup result, are rethrown unchanged.
            throw e.cause ?: e
        }

        // Decodes a string constant with the keyed long cipher.
        private fun decodeKeyed(data: String?, seed: Int): String {
            // The first four characters act as the key and are dropped from the result; the rest
            // are rewritten in place.
            val source = data?.toCharArray()
            val state = KeyedCipherState()
            val chars = KeyedCipherState.prepare(KEYED_SEED xor KEYED_MASK, source, seed)
            state.position = 4
            while (state.position < chars.size) {
                state.offset = state.position - 4
                val position = state.position
                // Each character is XORed with the key character at position % 4; position 6 uses
                // chars[2] and gets offset 2.
                val mixed = (chars[position].code xor chars[position % 4].code).toLong()
                chars[position] = callHidden(408957760, mixed, state.offset.toLong(), KEYED_SEED) {
                    ReflectionCache.resolve(
                        3402, 41, Char(47621), -224303238, false, hiddenName(0, 9, -1),
                        arrayOf(LONG_TYPE, LONG_TYPE, LONG_TYPE)
                    )
                } as Char
                // state.position is not changed elsewhere in this loop, so the loop advances only
                // through this call.
                callHidden(359448991, state, state) {
                    ReflectionCache.resolve(
                        4204, 37, Char(0), -5401179, false, hiddenName(0, 6, -1),
                        arrayOf(OBJECT_TYPE, OBJECT_TYPE)
                    )
                }
            }
            // Skips the four key characters.
            return String(chars, 4, chars.size - 4)
        }

        // Decodes a string constant from a slice of the shared character table.
        private fun decodeTable(data: String?, params: IntArray, reverse: Boolean): String {
            val bytes = data?.toByteArray(charset(""))
            val state = TableCipherState()
            // params must hold at least four entries: start and length select a slice of the
            // table, then shift and rotation are applied to it.
            val start = params[0]
            val length = params[1]
            val shift = params[2]
            val rotation = params[3]
            var alphabet = TABLE_ALPHABET
            // Each table character is mapped through a hidden single-argument method before the
            // slice is taken.
            if (alphabet != null) {
                val decoded = CharArray(alphabet.size)
                for (i in alphabet.indices) {
                    decoded[i] = callHidden(-1472096497, alphabet[i].code) {
                        ReflectionCache.resolve(4876, 36, Char(0), 1115734837, false, hiddenName(0, 2, -1), arrayOf(INT_TYPE))
                    } as Char
                }
                alphabet = decoded
            }
            var chars = CharArray(length)
            System.arraycopy(alphabet, start, chars, 0, length)
            if (bytes != null) {
                val decoded = CharArray(length)
                state.index = 0
                var previous = '\u0000'
                while (state.index < length) {
                    val index = state.index
                    // A flag byte of 1 selects one of two hidden two-argument transforms; both
                    // also receive the previously decoded character, so each output depends on the
                    // one before it.
                    decoded[index] = if (bytes[index].toInt() == 1) {
                        callHidden(-1252299814, chars[index].code, previous.code) {
                            ReflectionCache.resolve(40, 40, Char(0), 1603944416, false, "", arrayOf(INT_TYPE, INT_TYPE))
                        } as Char
                    } else {
                        callHidden(-785313474, chars[index].code, previous.code) {
                            ReflectionCache.resolve(3908, 52, Char(0), 1005602052, false, "", arrayOf(INT_TYPE, INT_TYPE))
                        } as Char
                    }
                    previous = decoded[state.index]
                    // The loop has no increment of its own; state.index advances only through this
                    // call.
                    callHidden(494981385, state, state) {
                        ReflectionCache.resolve(
                            2893, 72, Char(54703), -146701005, false, hiddenName(0, 0, -1),
                            arrayOf(OBJECT_TYPE, OBJECT_TYPE)
                        )
                    }
                }
                chars = decoded
            }
            // Rotates left by rotation places: with length 5 and rotation 2, split is 3,
            // copy[0..1] lands at chars[3..4] and copy[2..4] at chars[0..2], so "cdeab" comes from
            // "abcde".
            if (rotation > 0) {
                val copy = CharArray(length)
                System.arraycopy(chars, 0, copy, 0, length)
                val split = length - rotation
                System.arraycopy(copy, 0, chars, split, rotation)
                System.arraycopy(copy, rotation, chars, 0, split)
            }
            // Reversal runs after rotation and before the shift, so the order of these three steps
            // changes the result.
            if (reverse) {
                val reversed = CharArray(length)
                state.index = 0
                while (state.index < length) {
                    reversed[state.index] = chars[length - state.index - 1]
                    state.index++
                }
                chars = reversed
            }
            // Subtracts shift from every character code; a shift of 3 turns code 100 into 97.
            if (shift > 0) {
                state.index = 0
                while (state.index < length) {
                    chars[state.index] = (chars[state.index].code - shift).toChar()
                    state.index++
                }
            }
            return String(chars)
        }

        // Decodes a string constant with the mixing cipher used for the arguments key.
        private fun decodeMixed(offset: Int, alphabet: String, seed: String, xorChar: Char, data: String): String {
            val source = data.toCharArray()
            val keys = seed.toCharArray()
            val table = alphabet.toCharArray()
            // seed must have at least four characters, since keys is indexed modulo 4, and
            // alphabet at least three, since table[2] is adjusted here.
            keys[0] = (keys[0].code xor xorChar.code).toChar()
            table[2] = (table[2].code + offset).toChar()
            val result = CharArray(source.size)
            val state = MixCipherState()
            state.index = 0
            while (state.index < source.size) {
                val first = callHidden(2041468518, state) {
                    ReflectionCache.resolve(5369, 40, Char(5590), -1821441444, false, mixedName(0, -1, 52), arrayOf(OBJECT_TYPE))
                } as Int
                val second = callHidden(292433533, state) {
                    ReflectionCache.resolve(4606, 46, Char(26522), -72385977, false, mixedName(0, -1, 0), arrayOf(OBJECT_TYPE))
                } as Int
                // The key character for this index is scaled by 32718 and passed with the table
                // character chosen by first.
                callHidden(-913819564, state, keys[state.index % 4].code * 32718, table[first].code) {
                    ReflectionCache.resolve(
                        405, 42, Char(17866), 592014446, false, "",
                        arrayOf(OBJECT_TYPE, INT_TYPE, INT_TYPE)
                    )
                }
                table[second] = callHidden(-140328202, keys[second].code * 32718, table[first].code) {
                    ReflectionCache.resolve(2470, 43, Char(0), 493065932, false, mixedName(0, -1, 1), arrayOf(INT_TYPE, INT_TYPE))
                } as Char
                // keys[second] is overwritten with state.carry as read after the calls above, and
                // that new value is what the XOR below uses.
                keys[second] = state.carry
                // The three constant terms do not depend on the index, so together they amount to
                // one fixed value XORed into every character along with the per-step key.
                result[state.index] = (source[state.index].code.toLong() xor keys[second].code.toLong() xor
                        (MIX_KEY xor MIX_MASK) xor
                        (MIX_SALT.toLong() xor MIX_MASK).toInt().toLong() xor
                        (MIX_CHAR.code.toLong() xor MIX_MASK).toInt().toChar().code.toLong()).toInt().toChar()
                state.index++
            }
            return String(result)
        }

        // Decodes a string constant by reading the shared table back to front.
        private fun decodeReversed(charData: String?, offset: Int, intData: IntArray?, byteData: String?): String {
            // Output is built back to front: result[i] comes from input[length - 1 - i], looked up
            // in the table and then lowered by the shift returned from the hidden call.
            val bytes = byteData?.toByteArray(charset(""))
            val chars = charData?.toCharArray()
            val state = ReverseCipherState()
            var alphabet = REVERSED_ALPHABET
            if (alphabet != null) {
                val decoded = CharArray(alphabet.size)
                for (i in alphabet.indices) {
                    decoded[i] = callHidden(-1689325443, alphabet[i].code) {
                        ReflectionCache.resolve(4373, 45, Char(29075), 1905239111, false, reversedName(2, 0, -1), arrayOf(INT_TYPE))
                    } as Char
                }
                alphabet = decoded
            }
            // The shift is computed once per call from REVERSED_SHIFT and applied to every output
            // character.
            val shift = callHidden(-1695856741, REVERSED_SHIFT) {
                ReflectionCache.resolve(2074, 88, Char(64399), 1881805729, false, reversedName(0, 0, -1), arrayOf(INT_TYPE))
            } as Int
            if (useByteInput) {
                state.length = bytes!!.size
                val result = CharArray(state.length)
                state.index = 0
                while (state.index < state.length) {
                    // Bytes are signed, so the table index is the byte value plus offset; with
                    // bytes [2, 5] and offset 1, result[0] is table[6] - shift and result[1] is
                    // table[3] - shift.
                    result[state.index] = (alphabet!![bytes[state.length - 1 - state.index] + offset].code - shift).toChar()
                    // As in decodeTable, state.index advances only through this hidden call; the
                    // int branch below increments it itself.
                    callHidden(13928228, state, state) {
                        ReflectionCache.resolve(
                            3188, 44, Char(9568), -367668450, false, reversedName(1, 0, -1),
                            arrayOf(OBJECT_TYPE, OBJECT_TYPE)
                        )
                    }
                }
                return String(result)
            }
            if (useCharInput) {
                state.length = chars!!.size
                val result = CharArray(state.length)
                state.index = 0
                while (state.index < state.length) {
                    // In the char and int branches offset is subtracted instead of added.
                    result[state.index] = (alphabet!![chars[state.length - 1 - state.index].code - offset].code - shift).toChar()
                    callHidden(13928228, state, state) {
                        ReflectionCache.resolve(
                            3188, 44, Char(9568), -367668450, false, reversedName(1, 0, -1),
                            arrayOf(OBJECT_TYPE, OBJECT_TYPE)
                        )
                    }
                }
                return String(result)
            }
            // Reached only when both flags are false; intData must then be non-null.
            state.length = intData!!.size
            val result = CharArray(state.length)
            state.index = 0
            while (state.index < state.length) {
                result[state.index] = (alphabet!![intData[state.length - 1 - state.index] - offset].code - shift).toChar()
                state.index++
            }
            return String(result)
        }

        // Builds the name of a hidden method used by the table and keyed decoders.
        private fun hiddenName(count: Byte, base: Byte, offset: Byte): String {
            // The array length is 1 - 4 * count, so count 0 yields exactly one byte, 106 - base,
            // and the loop returns on its first pass without reading the table.
            val scaled = count * 4
            val bytes = HIDDEN_NAME_BYTES
            var index = offset + 4
            var value = 106 - base
            val result = ByteArray(1 - scaled)
            val last = 0 - scaled
            // With no table, the start value is lowered by last instead; that term is zero when
            // count is 0.
            if (bytes == null) {
                value += last
            }
            var position = 0
            while (true) {
                result[position] = value.toByte()
                if (position == last) {
                    return String(result, Charsets.ISO_8859_1)
                }
                // Each further byte is the previous value plus the next table entry, so the table
                // stores differences between consecutive bytes.
                index++
                value += bytes!![index]
                position++
            }
        }

        // Builds the name of a hidden method used by the mixing decoder.
        private fun mixedName(count: Int, base: Byte, offset: Int): String {
            // The array holds 2 * count + 1 bytes starting from offset + 65; with count 0 the
            // single byte is written and returned before the table is read.
            val last = count * 2
            var value = offset + 65
            val bytes = MIX_NAME_BYTES
            var index = base + 4
            val result = ByteArray(last + 1)
            var position = -1
            if (bytes == null) {
                value += index
            }
            while (true) {
                position++
                result[position] = value.toByte()
                // index advances even on the final pass, before the return check, so each table
                // read uses the entry after the current position.
                index++
                if (position == last) {
                    return String(result, Charsets.ISO_8859_1)
                }
                value += bytes!![index]
            }
        }

        // Builds the name of a hidden method used by the reversed decoder.
        private fun reversedName(base: Byte, count: Int, offset: Short): String {
            // The array length is 1 - 2 * count and the start value is base + 114, so count 0
            // returns a single byte on the first pass.
            val doubled = count * 2
            val bytes = REVERSED_NAME_BYTES
            var index = offset + 4
            var value = base + 114
            val result = ByteArray(1 - doubled)
            val last = 0 - doubled
            var position = -1
            // With no table the start value is replaced by last + index rather than adjusted,
            // unlike the two other name builders.
            if (bytes == null) {
                value = last + index
            }
            while (true) {
                position++
                index++
                result[position] = value.toByte()
                if (position == last) {
                    return String(result, Charsets.ISO_8859_1)
                }
                value += bytes!![index]
            }
        }
    }

}
