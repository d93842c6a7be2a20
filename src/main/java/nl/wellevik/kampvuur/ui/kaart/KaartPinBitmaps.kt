/*
 * Builds Android bitmaps for map pins: a photo pin that frames a thumbnail in a rounded border
 * with an optional count badge, and a teardrop place pin with an optional name label.
 * laadMiniatuur fetches the thumbnail through Coil, crops it to a centred square and returns null
 * on failure, which matches bouwFotoPin's nullable miniatuur parameter. Both builders take a
 * Compose Density to turn dp and sp into pixels, and each call allocates a fresh ARGB_8888 bitmap.
 */
package nl.wellevik.kampvuur.ui.kaart

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable

import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil.Coil
import coil.request.ImageRequest

import nl.wellevik.kampvuur.data.util.absoluteUrl

// Palet.
private const val PLEK_KLEUR = "#4FC3F7"
private const val FOTO_RAND = "#F5EDE6"
private const val HERINNERING_KLEUR = "#CE93D8"
private const val TEKST_LICHT = "#F5EDE6"
private const val TEKST_DONKER = "#1C1512"

/** Haalt een miniatuur op (relatieve URL) en snijdt 'm vierkant bij vanuit het midden. */
suspend fun laadMiniatuur(context: Context, miniatuurUrl: String, sizePx: Int): Bitmap? {
    val request = ImageRequest.Builder(context)
        .data(absoluteUrl(miniatuurUrl))
        .size(sizePx)
        .allowHardware(false) // nodig om er naderhand Bitmap-pixels uit te kunnen lezen.
        .build()
    // Any failure while loading, including a non-Exception Throwable, becomes null, the same
    // result a non-bitmap drawable gives on the next line.
    val drawable = try { Coil.imageLoader(context).execute(request).drawable } catch (_: Throwable) { null }
    val bm = (drawable as? BitmapDrawable)?.bitmap ?: return null
    val zijde = minOf(bm.width, bm.height)
    // Crops the centre square. For example, a 300x200 image gives zijde 200 and a left offset of
    // 50.
    val gesneden = Bitmap.createBitmap(bm, (bm.width - zijde) / 2, (bm.height - zijde) / 2, zijde, zijde)
    return Bitmap.createScaledBitmap(gesneden, sizePx, sizePx, true)
}

/** Tekent een (foto/herinnering-)pin: miniatuur (of pictogram) in een afgeronde rand, + badge. */
fun bouwFotoPin(miniatuur: Bitmap?, herinnering: Boolean, aantal: Int, density: Density): Bitmap = with(density) {
    // At density 2 this gives pinPx 80. With a badge, badgeRuimte is 16, so the canvas is 96
    // square.
    val pinPx = FotoPinDp.dp.roundToPx()
    val badgeRuimte = if (aantal > 1) 8.dp.roundToPx() else 0
    val canvasGrootte = pinPx + badgeRuimte
    val bitmap = Bitmap.createBitmap(canvasGrootte, canvasGrootte, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    val randPx = 2.5f.dp.toPx()
    val hoekPx = 8.dp.toPx()

    // The pin sits in the bottom-left corner, leaving a badgeRuimte strip above and to the right
    // for the badge.
    val pinRect = RectF(0f, badgeRuimte.toFloat(), pinPx.toFloat(), badgeRuimte.toFloat() + pinPx.toFloat())
    canvas.drawRoundRect(pinRect, hoekPx, hoekPx, Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor(if (herinnering) HERINNERING_KLEUR else FOTO_RAND)
    })
    val binnen = RectF(pinRect.left + randPx, pinRect.top + randPx, pinRect.right - randPx, pinRect.bottom - randPx)
    if (miniatuur != null) {
        canvas.save()
        // The inner radius is reduced by the border width so the inner corners stay concentric
        // with the outer ones.
        val pad = Path().apply { addRoundRect(binnen, hoekPx - randPx, hoekPx - randPx, Path.Direction.CW) }
        canvas.clipPath(pad)
        canvas.drawBitmap(miniatuur, null, binnen, Paint(Paint.FILTER_BITMAP_FLAG))
        canvas.restore()
    } else {
        canvas.drawRoundRect(binnen, hoekPx - randPx, hoekPx - randPx, Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#3A2E27") })
        val iconPint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 16.sp.toPx(); textAlign = Paint.Align.CENTER }
        // Ascent is negative, so subtracting half of descent plus ascent moves the baseline until
        // the glyph is vertically centred.
        canvas.drawText("📷", binnen.centerX(), binnen.centerY() - (iconPint.descent() + iconPint.ascent()) / 2, iconPint)
    }
    if (aantal > 1) {
        val badgePx = 10.dp.toPx()
        // The circle touches the top and right edges. Its 10dp radius exceeds the 8dp reserved, so
        // it overlaps the pin corner.
        val cx = bitmap.width - badgePx
        val cy = badgePx
        canvas.drawCircle(cx, cy, badgePx, Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#FF8A50") })
        val teksPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.parseColor(TEKST_DONKER)
            textSize = 10.sp.toPx()
            textAlign = Paint.Align.CENTER
            typeface = Typeface.DEFAULT_BOLD
        }
        // Limits the label to at most three characters.
        val label = if (aantal > 99) "99+" else aantal.toString()
        canvas.drawText(label, cx, cy - (teksPaint.descent() + teksPaint.ascent()) / 2, teksPaint)
    }
    bitmap
}

/** De plek-druppelpin, met naam-label eronder als er een naam is. */
fun bouwPlekPin(naam: String?, gekozen: Boolean, concept: Boolean, density: Density): Bitmap = with(density) {
    val raw = naam ?: ""
    val lengte = if (gekozen || concept) 34 else 28
    val pinPx = lengte.dp.toPx()
    val hoogte = pinPx * 1.3f

    val labelHoogte = if (naam.isNullOrBlank()) 0f else 20.dp.toPx()
    val labelExtraMarge = if (labelHoogte > 0f) 3.dp.toPx() else 0f
    // Names longer than 22 characters are cut to 21 plus an ellipsis, so the label text is never
    // longer than 22 characters.
    val gekortteNaam = if (raw.length > 22) raw.take(21) + "…" else raw
    val labelPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor(TEKST_LICHT); textSize = 11.sp.toPx(); textAlign = Paint.Align.CENTER
    }
    val labelBreedte = if (labelHoogte > 0f) labelPaint.measureText(gekortteNaam) + 18.dp.toPx() else 0f

    val canvasBreedte = maxOf(pinPx, labelBreedte).toInt() + 2
    // The height is doubled so the pin tip lands exactly at the canvas centre, with the label in
    // the lower half. For example, 28dp at density 2 gives pinPx 56, hoogte 72.8 and a canvas
    // height of 147.
    val canvasHoogte = (maxOf(hoogte, labelExtraMarge + labelHoogte) * 2).toInt() + 2
    val bitmap = Bitmap.createBitmap(canvasBreedte, canvasHoogte, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)

    val pinCx = canvasBreedte / 2f
    val pinCy = canvasHoogte / 2f
    val ronde = pinPx / 2f
    // cyKnop is the centre of the round head: the tip, minus the full height, plus the radius.
    val cyKnop = pinCy - hoogte + ronde

    // The path starts at the tip, curves up to the left of the head, arcs 180 degrees over the
    // top, and curves back down to the tip.
    val druppel = Path().apply {
        moveTo(pinCx, pinCy)
        cubicTo(pinCx - ronde * 0.6f, pinCy - ronde * 0.9f, pinCx - ronde, cyKnop + ronde * 0.5f, pinCx - ronde, cyKnop)
        arcTo(RectF(pinCx - ronde, cyKnop - ronde, pinCx + ronde, cyKnop + ronde), 180f, 180f)
        cubicTo(pinCx + ronde, cyKnop + ronde * 0.5f, pinCx + ronde * 0.6f, pinCy - ronde * 0.9f, pinCx, pinCy)
        close()
    }
    canvas.drawPath(druppel, Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor(if (concept) "#FF8A50" else PLEK_KLEUR)
    })
    // The outline is drawn after the fill so that it stays visible on top.
    canvas.drawPath(druppel, Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE; strokeWidth = (if (gekozen) 3 else 2).dp.toPx(); color = Color.parseColor(TEKST_DONKER)
    })
    canvas.drawCircle(pinCx, cyKnop, ronde * 0.38f, Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor(TEKST_DONKER) })

    if (labelHoogte > 0f) {
        // The label begins just below the pin tip, because the tip sits on the canvas's vertical
        // centre.
        val labelTop = canvasHoogte / 2f + labelExtraMarge
        val labelRect = RectF(pinCx - labelBreedte / 2, labelTop, pinCx + labelBreedte / 2, labelTop + labelHoogte)
        canvas.drawRoundRect(labelRect, labelHoogte / 2, labelHoogte / 2, Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.parseColor(TEKST_DONKER)
        })
        canvas.drawText(gekortteNaam, pinCx, labelTop + labelHoogte / 2 - (labelPaint.descent() + labelPaint.ascent()) / 2, labelPaint)
    }
    bitmap
}

/**
 * This is the photo pin's side in dp before any badge room is added.
 */
const val FotoPinDp = 40
