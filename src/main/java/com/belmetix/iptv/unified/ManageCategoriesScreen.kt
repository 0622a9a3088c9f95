package com.belmetix.iptv.unified

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Each slot is held in a top-level val, so the same lambda instance is passed on every
 * recomposition instead of a new one being built each time.
 */
private val manageCategoriesTitle: @Composable () -> Unit = { Text("Manage Categories", color = Color.White) }
private val backIcon: @Composable () -> Unit = { Icon(Icons.Default.ArrowBack, "Back", tint = Color.White) }
private val searchPlaceholder: @Composable () -> Unit = { Text("Search categories…", color = Color.Gray) }
/**
 * A null content description leaves the icon out of accessibility services, since the search field
 * itself carries the meaning.
 */
private val searchIcon: @Composable () -> Unit = { Icon(Icons.Default.Search, null, tint = Color.Gray) }
private val clearSearchIcon: @Composable () -> Unit = { Icon(Icons.Default.Close, null, tint = Color.Gray) }
/**
 * Draws the same icon as clearSearchIcon but is kept as its own val so the two slots can change on
 * their own.
 */
private val closeIcon: @Composable () -> Unit = { Icon(Icons.Default.Close, null, tint = Color.Gray) }
