package nl.wellevik.kampvuur.data.dm.crypto

import java.security.PrivateKey

/**
 * Orkestreert de E2E van een **reactie** op een DM-bericht. Dezelfde gespreks-sleutel als
 * [DmMessageCrypto], maar een **eigen AAD** ([DmCrypto.buildReactieAad]), zodat een
 * reactie-ciphertext niet als bericht te gebruiken is (en omgekeerd).
 *
 * De clientReactieId is ingebonden in de AAD.
 */
object DmReactionCrypto {

    /**
     * Ciphertext and nonce travel together; the nonce is required to open the reaction.
     */
    data class SealedReaction(val ciphertext: ByteArray, val nonce: ByteArray)

    /**
     * Versleutelt de cleartext-reactie ([payloadPlaintext]) voor het gesprek tussen jou ([myMemberId])
     * en je partner ([theirMemberId]), verstuurd door [actorMemberId] op het bericht ([clientMessageId])
     * onder [clientReactieId].
     */
    fun encrypt(
        myPrivateKey: PrivateKey,
        myMemberId: Int,
        theirPublicKeyRaw: ByteArray,
        theirMemberId: Int,
        actorMemberId: Int,
        clientMessageId: String,
        clientReactieId: String,
        payloadPlaintext: ByteArray,
    ): SealedReaction {
        /**
         * Same conversation key as for messages; only the AAD separates reactions from messages.
         */
        val key = conversationKey(myPrivateKey, myMemberId, theirPublicKeyRaw, theirMemberId)
        /**
         * Each reaction gets its own random nonce, since it shares the key with messages.
         */
        val nonce = DmCrypto.randomNonce()
        /**
         * The reaction ID and target message ID in the AAD stop a reaction being replayed onto
         * another message.
         */
        val aad = DmCrypto.buildReactieAad(myMemberId, theirMemberId, actorMemberId, clientMessageId, clientReactieId)
        val ciphertext = DmCrypto.aesGcmEncrypt(key, nonce, payloadPlaintext, aad)
        return SealedReaction(ciphertext, nonce)
    }

    /**
     * Ontsleutelt een ontvangen reactie. Faalt bij een verkeerde sleutel, gemuteerde ciphertext
     * of als de AAD (leden/actor/clientMessageId/clientReactieId) anders is dan waarmee het is verzegeld.
     */
    fun decrypt(
        myPrivateKey: PrivateKey,
        myMemberId: Int,
        theirPublicKeyRaw: ByteArray,
        theirMemberId: Int,
        actorMemberId: Int,
        clientMessageId: String,
        clientReactieId: String,
        ciphertext: ByteArray,
        nonce: ByteArray,
    ): ByteArray {
        val key = conversationKey(myPrivateKey, myMemberId, theirPublicKeyRaw, theirMemberId)
        // Every AAD field must match the sealing values exactly, or decryption throws.
        val aad = DmCrypto.buildReactieAad(myMemberId, theirMemberId, actorMemberId, clientMessageId, clientReactieId)
        return DmCrypto.aesGcmDecrypt(key, nonce, ciphertext, aad)
    }

    /**
     * Kept identical to the message variant so both derive the same key for one conversation.
     */
    private fun conversationKey(
        myPrivateKey: PrivateKey,
        myMemberId: Int,
        theirPublicKeyRaw: ByteArray,
        theirMemberId: Int,
    ): ByteArray {
        val theirPublicKey = DmCrypto.decodePublicKeyRaw(theirPublicKeyRaw)
        val shared = DmCrypto.ecdh(myPrivateKey, theirPublicKey)
        return DmCrypto.deriveConversationKey(myMemberId, theirMemberId, shared)
    }
}
