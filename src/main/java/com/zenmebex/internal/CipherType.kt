package com.zenmebex.internal

/** A JCA cipher choice for Encryption; the project names none. */
internal interface CipherType {
    val transformation: String
}
