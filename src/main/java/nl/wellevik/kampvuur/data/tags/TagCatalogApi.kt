/*
 * Wraps the tag catalog and tag revision requests of RetrofitApi in apiCall, so each returns an
 * ApiResult.
 */
package nl.wellevik.kampvuur.data.tags

import nl.wellevik.kampvuur.data.util.ApiResult
import nl.wellevik.kampvuur.data.util.apiCall
import nl.wellevik.kampvuur.network.RetrofitApi
import nl.wellevik.kampvuur.network.dto.TagCatalogDto
import nl.wellevik.kampvuur.network.dto.TagRevisionDto

/** Roept de tagcatalogus-endpoints aan. */
class TagCatalogApi(private val api: RetrofitApi) {

    suspend fun getCatalog(): ApiResult<TagCatalogDto> = apiCall { api.getTagCatalog() }

    /**
     * TagCatalogCache compares this revision with its stored one to decide whether the full
     * getCatalog fetch is needed.
     */
    suspend fun getRevision(): ApiResult<TagRevisionDto> = apiCall { api.getTagRevision() }
}
