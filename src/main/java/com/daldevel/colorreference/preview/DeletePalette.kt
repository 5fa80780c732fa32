/*
 * Deletes a stored palette by passing only its id to the DAO.
 */
package com.daldevel.colorreference.preview

suspend fun deletePalette(dao: StudioDao, entity: PaletteEntity) {
    dao.delete(entity.id)
}
