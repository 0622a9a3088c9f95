/*
 * Click handler that passes the bound channel's id to the external-play callback.
 */
package com.belmetix.iptv.unified

class LiveBrowserChannelPlayExternalClick(
    private val onChannelPlayExternal: (String) -> Unit,
    private val channel: LiveChannel
) : () -> Unit {
    override fun invoke() {
        onChannelPlayExternal(channel.id)
    }
}
