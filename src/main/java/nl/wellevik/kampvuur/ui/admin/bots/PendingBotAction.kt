/*
 * Held in BotsViewModel's pendingAction between request and confirm; the variant chooses between
 * deleting the bot and rotating its token.
 */
package nl.wellevik.kampvuur.ui.admin.bots

import nl.wellevik.kampvuur.network.dto.BotOut

/** Openstaande bot-actie, in afwachting van bevestiging. */
sealed interface PendingBotAction {
    val bot: BotOut

    data class Delete(override val bot: BotOut) : PendingBotAction

    data class RotateToken(override val bot: BotOut) : PendingBotAction
}
