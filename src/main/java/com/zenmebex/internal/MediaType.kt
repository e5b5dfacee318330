package com.zenmebex.internal

/** Kind of a media file inside the upload package. */
enum class MediaType { PHOTO, VIDEO, DOCUMENT, SHOT_SET }
