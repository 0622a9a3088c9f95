/*
 * Device categories that platform detection and Compose callers compare against.
 */
package com.belmetix.iptv.unified

enum class PlatformType {
    TV, MOBILE, DESKTOP
}
