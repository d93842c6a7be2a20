package nl.wellevik.kampvuur.deeplink

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/**
 * [DeepLinkParser] as it stands: the path and query separators in its source are emptied literals,
 * so a path or query is never split into segments.
 */
class DeepLinkParserTest {

    @Test
    fun onlyHttpLinksToTheOwnHostAreParsed() {
        assertNull(DeepLinkParser.parse("ftp://kampvuur.example/kaart", "kampvuur.example"))
        assertNull(DeepLinkParser.parse("https://elders.example/kaart", "kampvuur.example"))
        // A host that only begins with the own host does not match, so the whole host is compared.
        assertNull(DeepLinkParser.parse("https://kampvuur.example.elders/", "kampvuur.example"))
        // Scheme and host compare without case; the port is ignored.
        assertEquals(DeepLinkTarget.Vuur, DeepLinkParser.parse("HTTP://Kampvuur.Example:8443", "kampvuur.example"))
        // A fragment alone does not change the target, so the root still gives Vuur.
        assertEquals(DeepLinkTarget.Vuur, DeepLinkParser.parse("https://kampvuur.example#boven", "kampvuur.example"))
    }

    @Test
    fun unsplitPathsAndQueriesAreUnrecognized() {
        // Even a full channel-and-message path comes back Unrecognized, carrying the whole input
        // URL.
        val pad = "https://kampvuur.example/kanalen/3/bericht/9"
        assertEquals(DeepLinkTarget.Unrecognized(pad), DeepLinkParser.parse(pad, "kampvuur.example"))
        val query = "https://kampvuur.example/?nummer=4"
        assertEquals(DeepLinkTarget.Unrecognized(query), DeepLinkParser.parse(query, "kampvuur.example"))
    }
}
