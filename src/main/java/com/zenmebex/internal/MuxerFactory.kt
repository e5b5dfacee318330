/*
 * Gives Transformer Media3's default muxer, but always writes to one fixed output file, and
 * reports the default muxer's supported sample types unchanged.
 */
package com.zenmebex.internal

import androidx.media3.muxer.Muxer
import androidx.media3.muxer.MuxerException
import androidx.media3.transformer.DefaultMuxer
import com.google.common.collect.ImmutableList
import java.io.File

internal class MuxerFactory(
    private val output: File,
) : Muxer.Factory {
    /**
     * Ignores the path Transformer passes and writes to output instead.
     */
    @Throws(MuxerException::class)
    override fun create(path: String): Muxer = DefaultMuxer.Factory().create(output.absolutePath)

    override fun getSupportedSampleMimeTypes(trackType: Int): ImmutableList<String> =
        DefaultMuxer.Factory().getSupportedSampleMimeTypes(trackType)
}
