/*
 * Closed set of navigation destinations. Object cases need no arguments, while data-class cases
 * carry the string id of the item they open, so two destinations are equal when both their type
 * and their id match.
 */
package com.belmetix.iptv.unified

sealed interface AppScreen {
    data object Startup : AppScreen
    data object Search : AppScreen
    data object Settings : AppScreen
    data object Downloads : AppScreen
    data class SeriesEpisodes(val seriesId: String) : AppScreen
    data class SeriesPlayer(val episodeId: String) : AppScreen
    data object EpgBrowser : AppScreen
    data class SeriesDetails(val seriesId: String) : AppScreen
    data class VodPlayer(val vodId: String) : AppScreen
    data class VodDetails(val vodId: String) : AppScreen
    data object VodBrowser : AppScreen
    data object SeriesBrowser : AppScreen
    data object LiveBrowser : AppScreen
    data class LivePlayer(val channelId: String) : AppScreen
    data object Paywall : AppScreen
    data object TrialSplash : AppScreen
    data object AccessGate : AppScreen
    data object ProviderSetup : AppScreen
    data object ManageCategories : AppScreen
}
