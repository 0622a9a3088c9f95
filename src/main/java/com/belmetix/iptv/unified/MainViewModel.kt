package com.belmetix.iptv.unified

fun formatRemaining(stopMillis: Long): String {
    val diff = stopMillis - PlatformUtils.currentTimeMillis()
    if (diff <= 0) return "Ending now"
    // Whole minutes, truncated: 150000 ms left shows "2m left", and 3900000 ms shows "1h 5m left".
    val minutes = diff / 60000
    return if (minutes < 60) "${minutes}m left" else "${minutes / 60}h ${minutes % 60}m left"
}
