/*
 * Serializable installer manifest: an optional version string and a list of builds, empty when
 * absent.
 */
package com.belmetix.iptv.unified

import kotlinx.serialization.Serializable

@Serializable
data class InstallerManifest(
    val version: String? = null,
    val builds: List<InstallerBuild> = emptyList(),
)
