/*
 * Gives Compose a composition local for the detected platform, and gives other code a direct
 * mobile check.
 */
package com.belmetix.iptv.unified

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf

val LocalPlatformType: ProvidableCompositionLocal<PlatformType> = compositionLocalOf { PlatformUtils.getPlatformType() }

fun isMobile() = PlatformUtils.getPlatformType() == PlatformType.MOBILE
