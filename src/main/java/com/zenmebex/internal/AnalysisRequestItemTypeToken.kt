/*
 * Gson type token that keeps the element type List<AnalysisItem> at runtime for deserialisation.
 */
package com.zenmebex.internal

import com.google.gson.reflect.TypeToken

class AnalysisRequestItemTypeToken internal constructor() : TypeToken<List<AnalysisItem>>()
