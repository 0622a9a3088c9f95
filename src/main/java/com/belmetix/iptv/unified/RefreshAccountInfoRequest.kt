/*
 * Fetches account info for one provider through the model's repository, and any error reaches the
 * caller.
 */
package com.belmetix.iptv.unified

internal class RefreshAccountInfoRequest(
    private val model: MainViewModel,
    private val provider: ProviderConfig,
) {
    suspend operator fun invoke(): AccountInfo = model.repository.loadAccountInfo(provider)
}
