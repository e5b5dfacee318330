package com.zenmebex.internal

/** Handed to LicenseLoader, which keeps it without using it. */
class MediaSetHandler
