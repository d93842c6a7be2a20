/*
 * Wraps KampvuurShell so callers can pass the session, container and logout callback without using
 * the shell's own parameter names.
 */
package nl.wellevik.kampvuur.ui.main

import androidx.compose.runtime.Composable
import nl.wellevik.kampvuur.di.AppContainer
import nl.wellevik.kampvuur.network.dto.SessionDto
import nl.wellevik.kampvuur.ui.navigatie.KampvuurShell

/** Naar de navigatieschil. */
@Composable
fun MainScaffold(container: AppContainer, member: SessionDto, onLogout: () -> Unit) {
    // onLogout is forwarded unchanged as the shell's onUitloggen callback.
    KampvuurShell(container = container, member = member, onUitloggen = onLogout)
}
