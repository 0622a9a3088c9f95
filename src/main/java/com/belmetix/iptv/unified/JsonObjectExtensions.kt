/*
 * Tolerant readers for fields of a parsed JSON object: each looks up the key, takes its primitive
 * content, and falls back to a default, "" or null when the key is missing, is JSON null or cannot
 * be read as the wanted type. A value that is an object or array makes jsonPrimitive throw instead
 * of falling back.
 */
package com.belmetix.iptv.unified

import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull

// JSON extension helpers
fun kotlinx.serialization.json.JsonObject.optString(key: String): String {
    return this[key]?.jsonPrimitive?.contentOrNull ?: ""
}

fun kotlinx.serialization.json.JsonObject.optStringOrNull(key: String): String? {
    return this[key]?.jsonPrimitive?.contentOrNull
}

fun kotlinx.serialization.json.JsonObject.optInt(key: String, default: Int = 0): Int {
    val element = this[key] ?: return default
    // Numbers and quoted numbers both work, so 42 and "42" give 42, while "4.5" or "abc" fail both
    // attempts and give default.
    return element.jsonPrimitive.intOrNull ?: element.jsonPrimitive.contentOrNull?.toIntOrNull() ?: default
}

fun kotlinx.serialization.json.JsonObject.optIntOrNull(key: String): Int? {
    val element = this[key] ?: return null
    return element.jsonPrimitive.intOrNull ?: element.jsonPrimitive.contentOrNull?.toIntOrNull()
}

fun kotlinx.serialization.json.JsonObject.optLong(key: String, default: Long = 0L): Long {
    val element = this[key] ?: return default
    return element.jsonPrimitive.longOrNull ?: element.jsonPrimitive.contentOrNull?.toLongOrNull() ?: default
}

fun kotlinx.serialization.json.JsonObject.optBoolean(key: String, default: Boolean = false): Boolean {
    val element = this[key] ?: return default
    // Only true and false are read, so a 1 or "yes" gives default.
    return element.jsonPrimitive.booleanOrNull ?: default
}
