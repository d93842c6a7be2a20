package nl.wellevik.kampvuur.data.dm.crypto

import java.io.ByteArrayOutputStream

/**
 * Metadata-schrapper voor versleutelde afbeeldingen. Portabel (geen Android-afhankelijkheid) en werkt op bytes.
 *
 * Verwijdert uitsluitend de **APP1 = Exif**-segmenten. Laat byte-voor-byte staan:
 *  - **APP0 = JFIF** (incl. eventuele extensie);
 *  - **APP2 = ICC-profiel**;
 *  - **COM (0xFE) + DQT + SOF + DHT + DRI**;
 *  - het **SOS-segment + de entropie-geëncodeerde scandata + EOI** tot het einde.
 */
object DmExifStripper {

    /** true als die bytes met de JPEG-magie (0xFF 0xD8) beginnen. */
    fun isJpeg(bytes: ByteArray): Boolean =
        bytes.size >= 2 && (bytes[0].toInt() and 0xFF) == 0xFF && (bytes[1].toInt() and 0xFF) == 0xD8

    /**
     * Geeft [bytes] terug **zonder** de APP1=Exif-segmenten. Werpt [IllegalArgumentException] als het geen
     * geldige JPEG is (geen 0xFF 0xD8).
     */
    fun stripJpegExif(bytes: ByteArray): ByteArray {
        // Fails fast before any output is built, so callers never get a partial copy of a
        // non-JPEG.
        require(isJpeg(bytes)) { "Geen geldige JPEG (mist de SOI-marker)" }
        val out = ByteArrayOutputStream(bytes.size)
        // SOI (2 bytes, geen lengte) kopiëren.
        out.write(bytes, 0, 2)
        // Scanning starts right after SOI; every iteration either advances i past one marker or
        // segment, or copies the tail and breaks.
        var i = 2
        while (i < bytes.size) {
            // Geen marker op deze positie (of alleen nog één byte over): de rest ongewijzigd kopiëren en stoppen.
            if (i + 1 >= bytes.size || (bytes[i].toInt() and 0xFF) != 0xFF) {
                out.write(bytes, i, bytes.size - i)
                break
            }
            val kind = bytes[i + 1].toInt() and 0xFF

            // EOI -> alles resterende kopiëren en stoppen.
            if (kind == 0xD9) {
                out.write(bytes, i, bytes.size - i)
                break
            }
            // SOS -> segment + de entropie-geëncodeerde scandata t/m EOI ongemoeid; hierna stopt de metadata.
            if (kind == 0xDA) {
                // Scan data may contain FF bytes that are not markers, so parsing stops here and
                // the whole tail is copied verbatim.
                out.write(bytes, i, bytes.size - i)
                break
            }
            // Standalone markers zonder lengte: RST0–RST7 (0xD0–0xD7), SOI (0xD8), TEM (0x01). Ongemoeid.
            if (kind == 0x01 || (kind in 0xD0..0xD7) || kind == 0xD8) {
                // These markers carry no length field; treating them as segments would misread the
                // following bytes as a length.
                out.write(bytes, i, 2)
                i += 2
                continue
            }

            // Segment met lengteveld (big-endian) incl. de 2 lengte-bytes: marker = FF kind, len = lengte.
            if (i + 4 > bytes.size) {   // afgekapt lengteveld: kopieer de rest en stop
                out.write(bytes, i, bytes.size - i)
                break
            }
            // The length counts its own two bytes but not the FF kind marker, so a segment spans 2
            // + len bytes from i.
            val len = ((bytes[i + 2].toInt() and 0xFF) shl 8) or (bytes[i + 3].toInt() and 0xFF)
            // A length running past the buffer is clamped, so a truncated final segment ends the
            // loop instead of reading out of range.
            val segmentEnd = (i + 2 + len).coerceAtMost(bytes.size)   // voorbij de lengte-bytes
            // Every APP1 segment is dropped, whatever its payload; all other length-bearing
            // segments are copied unchanged.
            if (kind != 0xE1) {     // APP1 = Exif -> alléén dit droppen; APP0/ICC/COM/DQT/SOF/… blijven
                out.write(bytes, i, segmentEnd - i)
            }
            i = segmentEnd
        }
        return out.toByteArray()
    }
}
