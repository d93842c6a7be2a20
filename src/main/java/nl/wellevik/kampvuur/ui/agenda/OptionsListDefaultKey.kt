/*
 * Key function that returns null for every option, so it supplies no key.
 */
package nl.wellevik.kampvuur.ui.agenda

import nl.wellevik.kampvuur.network.dto.DatePollOptionDto

object OptionsListDefaultKey : Function1<DatePollOptionDto, Nothing?> {
  override fun invoke(item: DatePollOptionDto): Nothing? = null
}
