package com.zenmebex.internal

import org.jose4j.jws.JsonWebSignature

/** JWS signing is [JwsTokenBuilder]'s `build`. */
internal typealias TokenSigner = JwsTokenBuilder

internal typealias JwsSignature = JsonWebSignature
