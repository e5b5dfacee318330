package com.zenmebex.internal

import com.zenmebex.liveness.sdk.core.model.DataContainer
import com.zenmebex.liveness.sdk.core.model.OzAbstractMedia
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.ByteBuffer
import java.util.UUID
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

// The container builder: collects the captured media, their metadata and the session events in one
// package; build() encrypts it, keeps the bytes in FileStore and returns the DataContainer that names them.
internal class MediaPackageWriter {

    private var output = ByteArrayOutputStream()
    private var zip = ZipOutputStream(output)
    private var initTime = System.currentTimeMillis()
    private val timestamps = mutableMapOf<String, MutableList<Long>>()
    private val mediaNames = mutableListOf<String>()
    private val events = linkedMapOf<String, MutableList<String>>()

    // Add times (ms) of each media, by media name without extension.
    fun mediaTimestamps(): MutableMap<String, MutableList<Long>> = timestamps

    @Synchronized
    fun sendEvent(sessionId: String, eventJson: String) {
        events.getOrPut(sessionId) { mutableListOf() }.add(eventJson)
    }

    @Synchronized
    private fun writeEntry(name: String, write: (ZipOutputStream) -> Unit) {
        zip.putNextEntry(ZipEntry(name))
        write(zip)
        zip.closeEntry()
    }

    @Synchronized
    fun build(): DataContainer {
        events.forEach { (sessionId, list) ->
            writeEntry(sessionId) { it.write(list.joinToString("\n").toByteArray(Charsets.UTF_8)) }
        }
        zip.close()
        val plain = output.toByteArray()
        // The cipher works on the data padded to 16 bytes, followed by 80 bytes of key material
        val aligned = plain.size + (16 - plain.size % 16)
        val data = ByteBuffer.allocate(aligned + 80)
        putKeyMaterial(data, aligned)
        ContainerCipher.encryptInPlace(data, plain)
        val id = UUID.randomUUID().toString()
        FileStore.put(id, data.array())
        val container = DataContainer.create(
            id,
            initTime,
            System.currentTimeMillis(),
            timestamps.mapValues { it.value.toList() },
            mediaNames.toList(),
        )
        output = ByteArrayOutputStream()
        zip = ZipOutputStream(output)
        initTime = System.currentTimeMillis()
        timestamps.clear()
        mediaNames.clear()
        events.clear()
        return container
    }

    // The container key is hidden data that is not in the project.
    private fun putKeyMaterial(data: ByteBuffer, offset: Int): Unit =
        throw UnsupportedOperationException("hidden step is not part of the project")

    companion object {

        // The Int argument is a call-site constant with no use here.
        @JvmStatic
        fun writeFileEntry(writer: MediaPackageWriter, flags: Int, name: String, file: File) {
            writer.writeEntry(name) { zip -> file.inputStream().use { it.copyTo(zip) } }
        }

        @JvmStatic
        fun writeBytesEntry(writer: MediaPackageWriter, flags: Int, name: String, bytes: ByteArray) {
            writer.writeEntry(name) { it.write(bytes) }
        }

        // Names of the media captured for this container.
        @JvmStatic
        fun addedMediaNames(writer: MediaPackageWriter): MutableList<String> = writer.mediaNames

        // The lossless frame of a media goes in next to it.
        @JvmStatic
        fun addFrame(writer: MediaPackageWriter, name: String, frame: OzAbstractMedia?) {
            frame ?: return
            writeFileEntry(writer, 0, name + "_" + frame.mediaName, frame.mediaSource.file)
        }

        // The container request is a hidden call.
        @JvmStatic
        fun dispatch(seed0: Int, seed1: Int, seed2: Int, selector: Int, args: Array<Any?>, seed3: Int, selectorKey: Int): Any? =
            throw NoSuchMethodException(selector.toString())
    }
}
