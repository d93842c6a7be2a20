/*
 * Wraps each game-library endpoint of RetrofitApi in apiCall, so every method suspends and hands
 * back an ApiResult. Write methods build request DTOs from plain arguments. Changes to ownership
 * return the updated game entry rather than a bare acknowledgement.
 */
package nl.wellevik.kampvuur.data.gamelibrary

import nl.wellevik.kampvuur.data.util.ApiResult
import nl.wellevik.kampvuur.data.util.apiCall
import nl.wellevik.kampvuur.network.RetrofitApi
import nl.wellevik.kampvuur.network.dto.GameLibraryCreateRequest
import nl.wellevik.kampvuur.network.dto.GameLibraryDto
import nl.wellevik.kampvuur.network.dto.GameLibraryOwnershipRequest
import nl.wellevik.kampvuur.network.dto.GameLibraryPlatformsDto
import nl.wellevik.kampvuur.network.dto.OkResponse

/**
 * Leden-spel-bibliotheek.
 *
 * Deze repository biedt lees-, toevoeg-, verwijder- en bezitsoperaties.
 */
class GameLibraryRepository(private val api: RetrofitApi) {

    suspend fun getGames(): ApiResult<List<GameLibraryDto>> =
        apiCall { api.getGameLibrary() }

    suspend fun getPlatforms(): ApiResult<GameLibraryPlatformsDto> =
        apiCall { api.getGameLibraryPlatforms() }

    /**
     * The arguments go into GameLibraryCreateRequest in this order, without checks here on the
     * player counts.
     */
    suspend fun create(
        name: String,
        infoUrl: String?,
        minPlayers: Int?,
        maxPlayers: Int?,
        notes: String?,
    ): ApiResult<GameLibraryDto> =
        apiCall { api.createGameLibraryEntry(GameLibraryCreateRequest(name, infoUrl, minPlayers, maxPlayers, notes)) }

    /**
     * Deleting yields only an OkResponse, not the removed entry.
     */
    suspend fun delete(id: Int): ApiResult<OkResponse> =
        apiCall { api.deleteGameLibraryEntry(id) }

    /**
     * Adding wraps the platform in a request body.
     */
    suspend fun addOwnership(id: Int, platform: String): ApiResult<GameLibraryDto> =
        apiCall { api.addGameLibraryOwnership(id, GameLibraryOwnershipRequest(platform)) }

    /**
     * Removing passes the platform as a plain argument instead.
     */
    suspend fun removeOwnership(id: Int, platform: String): ApiResult<GameLibraryDto> =
        apiCall { api.removeGameLibraryOwnership(id, platform) }
}
