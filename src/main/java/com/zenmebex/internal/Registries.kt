package com.zenmebex.internal

/**
 * The runtime registry that the (uncalled) reporters reach reflectively by hidden member names.
 * It declares none of those members, so every such reflective access fails.
 */
object RuntimeRegistry
typealias SemanticProperties = RuntimeRegistry
typealias InternalBridge = RuntimeRegistry
typealias Registry = RuntimeRegistry
typealias HookRegistry = RuntimeRegistry

/** An entry that the registry reporters build reflectively from an id and a value. */
class RegistryEntry(val id: Int, val value: Long?)

/** The index cursor that the request-cipher helper passes to the hidden cursor step. */
typealias AnalysisRequestAnalysisListener = IndexHolder
