/*
 * Carries one news item as immutable data, compared by value across all fields.
 */
package com.daldevel.colorreference.preview

/**
 * Only announcedAt and imageUrl may be null; saved defaults to false.
 */
data class NewsEntity(
    val id: String,
    val title: String,
    val summary: String,
    val language: String,
    val category: String,
    val publisher: String,
    val publishedAt: Long,
    val announcedAt: Long?,
    val sourceUrl: String,
    val imageUrl: String?,
    val colorCodes: String,
    val contentType: String,
    val isOfficialAnnouncement: Boolean,
    val lastVerifiedAt: Long,
    val saved: Boolean = false,
)
