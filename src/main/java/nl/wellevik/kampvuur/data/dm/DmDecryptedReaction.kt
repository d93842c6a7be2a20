package nl.wellevik.kampvuur.data.dm

/** Een ontsleutelde reactie op een DM-bericht. */
data class DmDecryptedReaction(
    val id: Int,
    val memberId: Int,
    val clientReactieId: String,
    val emoji: String,
    val gezetOp: String,
)

/** Groepeert reacties per emoji, in de volgorde waarin elke emoji voor het eerst voorkomt. */
fun List<DmDecryptedReaction>.grouped(myMemberId: Int): List<DmReactionGroup> =
    groupBy { it.emoji }.map { (emoji, reacties) ->
        DmReactionGroup(
            emoji = emoji,
            count = reacties.size,
            mine = reacties.any { it.memberId == myMemberId },
            memberIds = reacties.map { it.memberId },
        )
    }
