package com.zenmebex.internal

import android.util.Base64
import com.zenmebex.liveness.sdk.core.model.OzAbstractMedia

// The signed payload of a list of media, as the JSON of a SignedPayload: the payload is the JSON of the
// media, and its Base64 form is signed as a JWS with the SDK's built-in key.
internal fun signedPayloadOf(media: List<OzAbstractMedia>): String {
    val gson = GsonProvider.gson()
    val payload = Base64.encodeToString(gson.toJson(media).toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
    return gson.toJson(SignedPayload(payload, JwsTokenBuilder.build(payload), builtInPublicKey()))
}

// The public half of the built-in signing key is hidden data that is not in the project.
private fun builtInPublicKey(): String = throw UnsupportedOperationException("hidden step is not part of the project")
