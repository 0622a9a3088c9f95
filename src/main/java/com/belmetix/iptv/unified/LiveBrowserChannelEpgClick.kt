/*
 * Click handler that passes the bound channel's id to the EPG callback.
 */
package com.belmetix.iptv.unified

class LiveBrowserChannelEpgClick(
    private val onShowEpg: (String) -> Unit,
    private val channel: LiveChannel
) : () -> Unit {
    override fun invoke() {
        onShowEpg(channel.id)
    }
}
