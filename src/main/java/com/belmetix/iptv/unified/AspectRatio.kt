/*
 * Aspect modes with display labels; next() cycles in declaration order, and STRETCH wraps back to
 * ORIGINAL because (3+1)%4 = 0.
 */
package com.belmetix.iptv.unified

enum class AspectRatio(val label: String) {
    ORIGINAL("Original"), SIXTEEN_NINE("16:9"), FOUR_THREE("4:3"), STRETCH("Stretch");
    fun next(): AspectRatio = entries[(ordinal + 1) % entries.size]
}
