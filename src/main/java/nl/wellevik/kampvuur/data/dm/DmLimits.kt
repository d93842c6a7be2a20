package nl.wellevik.kampvuur.data.dm

/**
 * Centrale kleine-limit-discipline. Alle drempelwaarden en
 * crypto-parameters die de DM-laag samen hanteert staan hier bij elkaar.
 */
object DmLimits {
    /** HKDF info-string (per envelope-versie); een versie-bump = nieuwe info-waarde. */
    const val HKDF_INFO_PREFIX = "kampvuur-dm-v1|"

    /** AAD-prefix van de envelope (met envelopversie). */
    const val AAD_VERSION_PREFIX = "v1|"

    /** Maximale ciphertext-grootte van één bericht. */
    const val MESSAGE_MAX_CIPHERTEXT_BYTES = 64 * 1024

    /** Versie van de bericht-envelope. */
    const val MESSAGE_ENVELOPE_VERSION = 1

    /** Versie van het payload-formaat van berichten. */
    const val MESSAGE_PAYLOAD_VERSION = 1

    /** Kleine, korte, volledig afgeschermde reacties op DM-berichten. */
    const val REACTIE_MAX_CIPHERTEXT_BYTES = 2 * 1024
    /**
     * Upper bound on reactions one member may place on one message.
     */
    const val REACTIE_MAX_PER_MESSAGE_PER_MEMBER = 20
    const val REACTIE_ENVELOPE_VERSION = 1
    /**
     * Distinct AAD prefix keeps reaction ciphertexts from being accepted as messages and the
     * reverse.
     */
    const val REACTIE_AAD_PREFIX = "r1|"

    /** Maximale bijlagegrootte en chunkgrootte. */
    const val ATTACHMENT_MAX_BYTES = 50 * 1024 * 1024L
    /**
     * 50 MiB at 1 MiB per chunk gives at most 50 chunks per attachment.
     */
    const val ATTACHMENT_CHUNK_BYTES = 1024 * 1024

    /**
     * 32 bytes is an AES-256 key per attachment file.
     */
    const val ATTACHMENT_FILE_KEY_BYTES = 32
    /** Chunk-nonce: 4 random bytes gevolgd door een teller van 8 bytes. */
    const val ATTACHMENT_CHUNK_NONCE_RANDOM_BYTES = 4
    /**
     * 4 random plus 8 counter bytes equals the 12-byte AES_GCM_NONCE_BYTES, so chunk nonces fit
     * the GCM nonce exactly.
     */
    const val ATTACHMENT_CHUNK_NONCE_COUNTER_BYTES = 8

    /** Maximale ciphertext-grootte van de vault. */
    const val VAULT_MAX_CIPHERTEXT_BYTES = 8 * 1024

    /** Minimaal aantal PBKDF2-iteraties en sleutelmateriaal van de vault. */
    const val VAULT_MIN_PBKDF2_ITERATIONS = 600_000
    /**
     * Salt and derived key sizes for the vault PBKDF2 step; 32 bytes gives an AES-256 key.
     */
    const val VAULT_SALT_BYTES = 16
    const val VAULT_KEY_BYTES = 32

    /** AES-GCM-nonce-grootte; we kiezen 12 bytes (standaard en NIST-aanbevolen). */
    const val AES_GCM_NONCE_BYTES = 12

    /** Authentication-tag-grootte; we kiezen de volledige 128 bit (maximum). */
    const val AES_GCM_TAG_BITS = 128

    /** Curve van v1: secp256r1 (P-256). */
    const val EC_CURVE_NAME = "secp256r1"

    /** 32 bytes per EC-coördinaat op P-256 (256-bit veld). */
    const val EC_COORDINATE_BYTES = 32

    /** 1 byte uncompressed prefix 0x04 + 64 bytes coördinaten. */
    const val PUBLIC_KEY_RAW_BYTES = 1 + 2 * EC_COORDINATE_BYTES

    /** Herstelcode: 130 bit, 26 tekens van elk 5 bit. */
    const val RECOVERY_CODE_BITS = 130
    /**
     * 26 characters at 5 bits each gives 130 bits, matching RECOVERY_CODE_BITS.
     */
    const val RECOVERY_CODE_LENGTH = 26

    /** Conversatie-sleutel (AES-256 voor de message-payloads). */
    const val CONVERSATION_KEY_BYTES = 32

    /** Formaatversie van de vault. */
    const val VAULT_FORMAT = 1

    /** Pairing-sessie geldt standaard 2 minuten. */
    const val PAIRING_DEFAULT_VALID_SECONDS = 120
    /** Live-pairing pollt elke seconde. */
    const val PAIRING_POLL_INTERVAL_MS = 1_000L
}
