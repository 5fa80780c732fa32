/*
 * Forwards only the palette's id to the DAO's favorite operation.
 */
package com.daldevel.colorreference.preview

suspend fun favoritePalette(dao: StudioDao, entity: PaletteEntity) {
    dao.favorite(entity.id)
}
