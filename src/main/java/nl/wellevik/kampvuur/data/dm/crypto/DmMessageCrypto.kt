package nl.wellevik.kampvuur.data.dm.crypto

import java.security.PrivateKey

/**
 * Orkestreert het versleutelen/ontsleutelen van één DM-bericht: leidt de gespreks-sleutel af
 * (ECDH + HKDF), bouwt de AAD van het bericht, en seal/opent de payload met AES-GCM.
 */
object DmMessageCrypto {

    /**
     * Both fields must be kept together; decryption needs the same nonce that sealed the
     * ciphertext.
     */
    data class SealedMessage(val ciphertext: ByteArray, val nonce: ByteArray)

    /**
     * Versleutelt de cleartext-[payloadPlaintext] voor het gesprek tussen jou ([myMemberId]) en je
     * partner ([theirMemberId]), verstuurd door [senderMemberId] onder [clientMessageId].
     *
     * @param myPrivateKey jouw ECDH-private key.
     * @param theirPublicKeyRaw de rauwe publieke key van je partner.
     * @param theirMemberId het member_id van je partner.
     */
    fun encrypt(
        myPrivateKey: PrivateKey,
        myMemberId: Int,
        theirPublicKeyRaw: ByteArray,
        theirMemberId: Int,
        senderMemberId: Int,
        clientMessageId: String,
        payloadPlaintext: ByteArray,
    ): SealedMessage {
        /**
         * The key is derived anew on every call from ECDH plus both member IDs, nothing is cached.
         */
        val key = conversationKey(myPrivateKey, myMemberId, theirPublicKeyRaw, theirMemberId)
        /**
         * A fresh random nonce per message keeps AES-GCM from reusing a nonce under the same
         * conversation key.
         */
        val nonce = DmCrypto.randomNonce()
        /**
         * Binding members, sender and client message ID in the AAD makes decryption fail if any of
         * them is altered.
         */
        val aad = DmCrypto.buildMessageAad(myMemberId, theirMemberId, senderMemberId, clientMessageId)
        val ciphertext = DmCrypto.aesGcmEncrypt(key, nonce, payloadPlaintext, aad)
        return SealedMessage(ciphertext, nonce)
    }

    /**
     * Ontsleutelt een ontvangen DM-bericht. Faalt bij een verkeerde sleutel, gemuteerde
     * ciphertext/nonce, of als de AAD (leden/zender/client_message_id) anders is dan waarmee
     * het is verzegeld.
     */
    fun decrypt(
        myPrivateKey: PrivateKey,
        myMemberId: Int,
        theirPublicKeyRaw: ByteArray,
        theirMemberId: Int,
        senderMemberId: Int,
        clientMessageId: String,
        ciphertext: ByteArray,
        nonce: ByteArray,
    ): ByteArray {
        val key = conversationKey(myPrivateKey, myMemberId, theirPublicKeyRaw, theirMemberId)
        // The AAD must be rebuilt from exactly the values used when sealing, or authentication
        // fails.
        val aad = DmCrypto.buildMessageAad(myMemberId, theirMemberId, senderMemberId, clientMessageId)
        return DmCrypto.aesGcmDecrypt(key, nonce, ciphertext, aad)
    }

    /**
     * Duplicated in the reaction crypto; both must derive the same key for the same conversation.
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
