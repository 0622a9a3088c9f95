/*
 * Click handler that passes the bound channel's id to the play callback.
 */
package com.belmetix.iptv.unified

class LiveBrowserChannelPlayClick(
    private val onChannelPlay: (String) -> Unit,
    private val channel: LiveChannel
) : () -> Unit {
    override fun invoke() {
        onChannelPlay(channel.id)
    }
}
