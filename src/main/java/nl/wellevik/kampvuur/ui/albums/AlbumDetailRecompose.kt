/*
 * Wraps the arguments of albumDetailRecompose in a function object of composer and changed flags,
 * so the same call can be made again later with the same captured values.
 */
package nl.wellevik.kampvuur.ui.albums

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import nl.wellevik.kampvuur.network.dto.AlbumOut
import okhttp3.OkHttpClient

class AlbumDetailRecompose(
    private val viewModel: AlbumDetailViewModel,
    private val currentMemberId: Int,
    private val role: String,
    private val client: OkHttpClient,
    private val callback: (AlbumOut) -> Unit,
    private val modifier: Modifier,
    private val changedBits: Int,
    private val defaultBits: Int,
) : Function2<Composer, Int, Unit> {
  override fun invoke(composer: Composer, changed: Int) {
    // The stored flags go first, then the composer and changed value given to this call.
    albumDetailRecompose(viewModel, currentMemberId, role, client, callback, modifier,
    changedBits, defaultBits, composer, changed)
  }
}
