package com.zenmebex.internal

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.util.Size
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.zenmebex.liveness.sdk.core.OzLivenessSDK
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.lang.reflect.Method
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.util.UUID
import java.util.concurrent.Executors
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.withContext

internal class MediaPreprocessor(
    private val logger: SdkLogger = OzLivenessSDK.getLogger(),
    private val dispatchers: DispatcherProvider = DispatcherProvider(),
) {

    /**
     * Pads the media with black side bars; falls back to a bundled placeholder
     * when processing fails and gives the result the original file name.
     */
    suspend fun preprocess(
        context: Context,
        media: MediaFile,
        size: Size,
    ): MediaFile {
        val originalName = media.fileName
        val result = runCatching {
            val path = media.path
            if (path.endsWith(decrypt("", ExpandableListView.getPackedPositionForGroup(0).compareTo(0L) + 3))) {
                padZipImages(context, media)
            } else if (path.endsWith(decrypt("", 3 - (Process.myTid() shr 22)))) {
                padImage(context, media)
            } else {
                convertVideo(context, media, size)
            }
        }
        val prepared = result.getOrElse { placeholderMedia(context) }
        media.release()
        return renameToOriginalName(prepared, originalName)
    }

    internal fun renameToOriginalName(
        media: MediaFile,
        originalName: String,
        replace: Boolean = Build.VERSION.SDK_INT >= 26,
    ): MediaFile {
        if (media.storage != MediaSource.Storage.FILE)
            return media

        val source = File(media.path)

        if (source.name == originalName)
            return media

        val target = File(source.parentFile, originalName)

        val result = runCatching {
            if (replace) {
                Files.move(
                    source.toPath(),
                    target.toPath(),
                    StandardCopyOption.REPLACE_EXISTING,
                )
            } else {
                if (target.exists())
                    target.delete()
                if (!source.renameTo(target))
                    throw IllegalStateException(
                        decrypt("", (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 28) +
                            source.absolutePath
                    )
            }
            target
        }

        return if (result.exceptionOrNull() == null) {
            MediaFile.fromFile(result.getOrThrow())
        } else {
            logger.logError(decrypt("", TextUtils.getOffsetAfter("", 0) + 36) + source.absolutePath)
            media
        }
    }

    private suspend fun convertVideo(
        context: Context,
        media: MediaFile,
        size: Size,
    ): MediaFile =
        withContext(dispatchers.io) {
            val source = File(media.path)
            val background = createBlankImage(context, size.width, size.height)
            val padded = VideoPadder.pad(context, source, background)
            verifyPaddedVideo(source, padded)
            logMediaConversion(true)
            MediaFile.fromFile(padded)
        }

    private fun logMediaConversion(converted: Boolean) {
        logger.logJournal(
            LogEvent.Type.MEDIA_CONVERSION,
            LogEvent.Data(mediaConverted = converted),
        )
    }

    /** Copies the bundled placeholder asset into a new file. */
    private fun placeholderMedia(context: Context): MediaFile {
        val file = MediaStorage.initFile(
            context,
            UUID.randomUUID().toString() + decrypt("", TextUtils.indexOf("", '0', 0, 0) + 5),
        )
        FileOutputStream(file).use { output ->
            val assets = context.assets
            val data = STRING_DATA
            val assetName = decodeString(data[27].toInt(), data[2].toInt(), data[20].toInt())
            // The asset is opened through reflection with encoded class and method names.
            val assetStream = try {
                val classKey = data[13]
                val managerClass = Class.forName(
                    decodeString(classKey.toInt(), (classKey.toInt() shl 1).toByte().toInt(), data[27].toInt())
                )
                val openName = decodeString((STRING_SEED or 8).toByte().toInt(), data[27].toInt(), data[13].toInt())
                managerClass.getMethod(openName, String::class.java).invoke(assets, assetName) as InputStream
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val decrypted = decryptStream(
                assetStream,
                ASSET_KEY,
                -2028019336 - ExpandableListView.getPackedPositionType(0L),
                4 - Drawable.resolveOpacity(0, 0),
            )
            decrypted.copyTo(output)
        }
        return MediaFile.fromFile(file)
    }

    /** Wraps an encrypted asset stream into a decrypting one. */
    @Throws(IOException::class)
    private fun decryptStream(
        stream: InputStream,
        key: ByteArray,
        tableIndex: Int,
        streamMode: Int,
    ): InputStream {
        val keyCopy = key.copyOf()
        ByteMask.applyMask(keyCopy, ASSET_KEY_SEED, ASSET_KEY_MASK)
        val tables = CipherTables.forIndex(tableIndex)
        return DecryptedAssetStream(AssetCipherStream(stream, streamMode, keyCopy, tables))
    }

    private class TamperDetectedException : RuntimeException()

    private companion object {
        private const val FIRST_MIX_KEY = '\u0f6b'
        private const val FIRST_ROUND_KEY = '\u372e'
        private const val SECOND_MIX_KEY = '\u6776'
        private const val SECOND_ROUND_KEY = '\u11c0'
        private const val KEY_MASK = 0x29968eb57e2a3b87L
        private const val STRING_SEED = 37
        private const val ASSET_KEY_SEED: Byte = -16
        private const val ASSET_KEY_MASK = 2524668523663323373L

        private val NAME_DATA = byteArrayOf()
        private val STRING_DATA = byteArrayOf()

        // Key for the encrypted placeholder asset.
        private val ASSET_KEY = byteArrayOf()

        /** Re-encodes every image of a zip archive with black side bars. */
        private fun padZipImages(
            context: Context,
            media: MediaFile,
        ): MediaFile {
            val archiveName = UUID.randomUUID().toString() +
                decrypt("", 5 - SystemClock.currentThreadTimeMillis().compareTo(-1L))
            val output = ByteArrayOutputStream()
            ZipOutputStream(output).use { zip ->
                ZipInputStream(media.openStream()).use { input ->
                    generateSequence { input.nextEntry }.forEach { entry ->
                        val bytes = input.readBytes()
                        val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                            .copy(Bitmap.Config.ARGB_8888, true)
                        val padded = addSideBars(bitmap)
                        ByteArrayOutputStream().use { jpeg ->
                            padded.compress(Bitmap.CompressFormat.JPEG, 100, jpeg)
                            zip.putNextEntry(ZipEntry(entry.name))
                            zip.write(jpeg.toByteArray())
                            zip.closeEntry()
                        }
                    }
                }
            }
            val bytes = output.toByteArray()
            return when (media.storage) {
                MediaSource.Storage.MEMORY ->
                    MediaFile.fromBytes(archiveName, bytes)
                MediaSource.Storage.FILE -> {
                    val file = MediaStorage.initFile(context, archiveName)
                    file.deleteOnExit()
                    FileOutputStream(file).use {
                        it.write(bytes)
                    }
                    MediaFile.fromFile(file)
                }
            }
        }

        private fun padImage(
            context: Context,
            media: MediaFile,
        ): MediaFile {
            val name = UUID.randomUUID().toString()
            val bitmap = BitmapFactory.decodeFile(media.absolutePath)
            val padded = addSideBars(bitmap)
            val file = MediaStorage.saveBitmap(context, padded, name)
            return MediaFile.fromFile(file)
        }

        /** Draws the bitmap centered between black bars so that it becomes wider than tall. */
        private fun addSideBars(bitmap: Bitmap): Bitmap {
            val height = bitmap.height
            val width = bitmap.width

            val paddedWidth =
                if (width > height) bitmap.width + 20 else bitmap.height + 2

            val padded = Bitmap.createBitmap(paddedWidth, height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(padded)
            val paint = Paint()
            paint.color = Color.BLACK

            val margin = (paddedWidth - width) / 2

            canvas.drawRect(0f, 0f, margin.toFloat(), height.toFloat(), paint)
            canvas.drawRect((paddedWidth - margin).toFloat(), 0f, paddedWidth.toFloat(), height.toFloat(), paint)
            canvas.drawBitmap(bitmap, margin.toFloat(), 0f, null)

            checkSideBars(padded)
            return padded
        }

        /** Blank PNG of the given size in a new file. */
        private fun createBlankImage(
            context: Context,
            width: Int,
            height: Int,
        ): Uri {
            val file = MediaStorage.initFile(
                context,
                UUID.randomUUID().toString() + decrypt("", 3 - TextUtils.indexOf("", '0')),
            )
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            FileOutputStream(file).use {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
            }
            return Uri.fromFile(file)
        }

        /** Checks that the converted video differs from the source and that its first and last frames are padded. */
        private fun verifyPaddedVideo(original: File, padded: File) {
            if (original.length() == padded.length()) {
                startTamperReaction()
            }
            val retriever = MediaMetadataRetriever()
            retriever.setDataSource(padded.absolutePath)
            val duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                ?.toLong() ?: 0L
            checkSideBars(retriever.getFrameAtTime(0L))
            val lastFrame = retriever.getFrameAtTime(duration * 1000)
            retriever.release()
            checkSideBars(lastFrame)
        }

        private fun checkSideBars(bitmap: Bitmap?) {
            if (bitmap == null) {
                throw IllegalStateException(decrypt("", 14 - Color.blue(0)))
            }
            val leftPixel = bitmap.getPixel(0, bitmap.height / 2)
            val rightPixel = bitmap.getPixel(bitmap.width - 1, bitmap.height / 2)
            if (!isDark(leftPixel)) {
                startTamperReaction()
                return
            }
            if (!isDark(rightPixel) || bitmap.width <= bitmap.height) {
                startTamperReaction()
            }
        }

        // Each colour channel must be at most 10.
        private fun isDark(color: Int): Boolean =
            (color shr 16 and 0xff) <= 10 &&
                (color shr 8 and 0xff) <= 10 &&
                (color and 0xff) <= 10

        // Throws on a background thread, which ends the process.
        private fun startTamperReaction() {
            Executors.newSingleThreadExecutor().execute {
                throwTamperError()
            }
        }

        private fun throwTamperError(): Nothing =
            throw TamperDetectedException()

        /** Decodes an encrypted string literal into its first [length] characters. */
        private fun decrypt(encrypted: String, length: Int): String {
            val source = encrypted.toCharArray()
            val cursor = DecryptCursor()
            val result = CharArray(source.size)
            cursor.index = 0
            val pair = CharArray(2)
            while (cursor.index < source.size) {
                pair[0] = source[cursor.index]
                pair[1] = source[cursor.index + 1]
                var sum = 58224
                for (round in 0 until 16) {
                    val second = pair[1]
                    val first = pair[0]
                    val firstMix = (first.code + sum) xor
                        ((first.code shl 4) + (FIRST_MIX_KEY.code.toLong() xor KEY_MASK).toInt().toChar().code)
                    val secondValue = try {
                        var method = ReflectionRegistry.lookup(1588842985)
                        if (method == null) {
                            val nameKey = (NAME_DATA[2] + 1).toByte().toInt()
                            method = ReflectionRegistry.resolve(
                                1600 - TextUtils.lastIndexOf("", '0', 0),
                                ViewConfiguration.getZoomControlsTimeout().compareTo(0L) + 43,
                                PointF.length(0f, 0f).compareTo(0f).toChar(),
                                -1267563053,
                                false,
                                decodeMemberName(nameKey, nameKey, nameKey),
                                arrayOf<Class<*>>(Int::class.java, Int::class.java, Int::class.java, Int::class.java),
                            )
                        }
                        (method as Method).invoke(
                            null,
                            second.code,
                            firstMix,
                            first.code ushr 5,
                            FIRST_ROUND_KEY.code,
                        ) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    pair[1] = secondValue
                    val current = pair[0]
                    val secondMix = (secondValue.code + sum) xor
                        ((secondValue.code shl 4) + (SECOND_MIX_KEY.code.toLong() xor KEY_MASK).toInt().toChar().code)
                    val firstValue = try {
                        var method = ReflectionRegistry.lookup(1588842985)
                        if (method == null) {
                            val nameKey = (NAME_DATA[2] + 1).toByte().toInt()
                            method = ReflectionRegistry.resolve(
                                Color.rgb(0, 0, 0) + 16778817,
                                43 - ImageFormat.getBitsPerPixel(0),
                                KeyEvent.normalizeMetaState(0).toChar(),
                                -1267563053,
                                false,
                                decodeMemberName(nameKey, nameKey, nameKey),
                                arrayOf<Class<*>>(Int::class.java, Int::class.java, Int::class.java, Int::class.java),
                            )
                        }
                        (method as Method).invoke(
                            null,
                            current.code,
                            secondMix,
                            secondValue.code ushr 5,
                            SECOND_ROUND_KEY.code,
                        ) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    pair[0] = firstValue
                    sum -= 40503
                }
                result[cursor.index] = pair[0]
                result[cursor.index + 1] = pair[1]
                // Advances the cursor to the next pair.
                try {
                    var method = ReflectionRegistry.lookup(606158476)
                    if (method == null) {
                        val seed = NAME_DATA[2]
                        val nameKey = (seed + 1).toByte().toInt()
                        method = ReflectionRegistry.resolve(
                            4374 - SystemClock.elapsedRealtime().compareTo(0L),
                            Drawable.resolveOpacity(0, 0) + 45,
                            (SystemClock.elapsedRealtimeNanos().compareTo(0L) + 29074).toChar(),
                            -824153418,
                            false,
                            decodeMemberName(nameKey, nameKey, (-seed).toByte().toInt()),
                            arrayOf<Class<*>>(Any::class.java, Any::class.java),
                        )
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            return String(result, 0, length)
        }

        /** Decodes a name stored in [STRING_DATA]. */
        private fun decodeString(offset: Int, length: Int, seed: Int): String {
            var value = seed + 97
            val data = STRING_DATA
            val size = length + 4
            var position = offset + 4
            val bytes = ByteArray(size)
            var index = 0
            while (true) {
                val next = index + 1
                bytes[index] = value.toByte()
                if (next == size) {
                    return String(bytes, Charsets.ISO_8859_1)
                }
                val delta = data[position]
                position++
                value = value + delta - 1
                index = next
            }
        }

        /** Decodes a member name stored in [NAME_DATA]. */
        private fun decodeMemberName(start: Int, length: Int, seed: Int): String {
            var value = seed + 119
            var position = 4 - start * 3
            val scaledLength = length * 4
            val data = NAME_DATA
            val bytes = ByteArray(1 - scaledLength)
            val last = 0 - scaledLength
            var index = -1
            while (true) {
                index++
                bytes[index] = value.toByte()
                if (index == last) {
                    return String(bytes, Charsets.ISO_8859_1)
                }
                val delta = data[position]
                position++
                value += -delta
            }
        }
    }
}
