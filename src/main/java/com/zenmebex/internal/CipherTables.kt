package com.zenmebex.internal

/** The AES tables and key schedule, under the name the asset decryption uses. */
typealias CipherTables = AesTables

/** The asset stream cipher: the 16-byte block [DecryptingInputStream]. */
typealias AssetCipherStream = DecryptingInputStream

/** The buffered stream the decrypted asset is read through. */
typealias DecryptedAssetStream = BufferedNoMarkInputStream
