/*
 * Click handler that passes the bound channel's id to the selection callback.
 */
package com.belmetix.iptv.unified

class LiveBrowserChannelSelectClick(
    private val onChannelSelected: (String) -> Unit,
    private val channel: LiveChannel
) : () -> Unit {
    override fun invoke() {
        onChannelSelected(channel.id)
    }
}
