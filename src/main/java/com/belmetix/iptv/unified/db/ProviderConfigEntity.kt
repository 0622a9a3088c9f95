/*
 * A Room table row for one provider's server URL, login and type.
 */
package com.belmetix.iptv.unified.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * type is free-form text. isActive defaults to false, and the entity itself does not limit how
 * many rows are active.
 */
@Entity(tableName = "provider_config")
data class ProviderConfigEntity(
    @PrimaryKey val id: String,
    val name: String,
    val serverUrl: String,
    val username: String,
    val password: String,
    val type: String,
    val isActive: Boolean = false
)
