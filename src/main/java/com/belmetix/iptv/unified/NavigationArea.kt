/*
 * Defines three navigation areas: sidebar, categories and content.
 */
package com.belmetix.iptv.unified

enum class NavigationArea { SIDEBAR, CATEGORIES, CONTENT }
