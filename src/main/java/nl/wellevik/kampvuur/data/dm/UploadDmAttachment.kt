/*
 * Posts one multipart attachment part to the API and returns its response.
 */
package nl.wellevik.kampvuur.data.dm

import nl.wellevik.kampvuur.network.dto.DmBijlageOut

import okhttp3.MultipartBody

suspend fun DmRepository.uploadDmAttachment(part: MultipartBody.Part): DmBijlageOut =
    api.postDmBijlage(part)
