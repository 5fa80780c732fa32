/*
 * Holds one palette record.
 */
package com.daldevel.colorreference.preview

import java.util.UUID

/**
 * An omitted id gets a random UUID; an omitted createdAt gets the current epoch milliseconds.
 */
data class PaletteEntity(
    val id: String = UUID.randomUUID().toString(),
    val colors: String,
    val createdAt: Long = System.currentTimeMillis(),
    val favorite: Boolean = false,
)
