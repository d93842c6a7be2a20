/*
 * Fills ProfileUiState for one member by fetching badge data and member details at the same time
 * when the view model is created. Only the badge result decides success or failure. Details are
 * added only when their own request succeeded, and are otherwise left null.
 */
package nl.wellevik.kampvuur.ui.profile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import nl.wellevik.kampvuur.data.badges.BadgesRepository
import nl.wellevik.kampvuur.data.members.MembersRepository

/**
 * Loads the member's badges and details in parallel.
 */
class MemberProfileViewModel(
    private val badgesRepository: BadgesRepository,
    private val membersRepository: MembersRepository,
    private val memberId: Int,
) : ViewModel() {

    private val _uiState = MutableStateFlow(ProfileUiState())
    val uiState: StateFlow<ProfileUiState> = _uiState.asStateFlow()

    init {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true)
            // coroutineScope returns only when both requests finish. If either one throws, the
            // other is cancelled and the exception is rethrown.
            val (badgesResult, detailsResult) = coroutineScope {
                val b = async { badgesRepository.getMember(memberId) }
                val d = async { membersRepository.getMemberDetails(memberId) }
                b.await() to d.await()
            }
            // A failed details request alone still gives a loaded profile with null details. A
            // badge failure sets the error and discards the details.
            when (badgesResult) {
                is nl.wellevik.kampvuur.data.util.ApiResult.Success -> {
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        data = badgesResult.value,
                        details = (detailsResult as? nl.wellevik.kampvuur.data.util.ApiResult.Success)?.value,
                    )
                }
                is nl.wellevik.kampvuur.data.util.ApiResult.Failure -> {
                    _uiState.value = _uiState.value.copy(
                        isLoading = false, error = badgesResult.detail ?: "Kon profiel niet laden",
                    )
                }
            }
        }
    }
}
