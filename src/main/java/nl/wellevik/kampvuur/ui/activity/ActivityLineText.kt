/*
 * Turns an activity event into clickable styled text. activitySegments splits the event into plain
 * text, person and subject segments. activityAnnotatedString maps each segment to a plain, linked
 * or semi-bold span. ActivityLineText renders the result and uses the theme's primary colour for
 * links, while clicks go back to the caller through the two callbacks.
 */
package nl.wellevik.kampvuur.ui.activity

import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withLink
import androidx.compose.ui.text.withStyle
import nl.wellevik.kampvuur.data.activity.ActivityTarget
import nl.wellevik.kampvuur.data.util.ActivitySegment
import nl.wellevik.kampvuur.data.util.activitySegments
import nl.wellevik.kampvuur.network.dto.ActivityEventDto

/**
 * Eén activiteitregel als tekst met links: tik op een lid roept [onMemberClick] aan,
 * tik op een onderwerp met doel roept [onTargetClick] aan.
 */
@Composable
fun ActivityLineText(
    event: ActivityEventDto,
    onMemberClick: (memberId: Int, naam: String) -> Unit,
    onTargetClick: (ActivityTarget) -> Unit,
    modifier: Modifier = Modifier,
    style: TextStyle = LocalTextStyle.current,
    color: Color = Color.Unspecified,
) {
    val scheme = MaterialTheme.colorScheme
    Text(
        text = activityAnnotatedString(event, scheme.primary, onMemberClick, onTargetClick),
        modifier = modifier,
        style = style,
        color = color,
    )
}

/**
 * Segments are appended in the order activitySegments returns them. The function is not
 * composable, so the link colour is passed in rather than read from the theme.
 */
fun activityAnnotatedString(
    event: ActivityEventDto,
    linkKleur: Color,
    onMemberClick: (memberId: Int, naam: String) -> Unit,
    onTargetClick: (ActivityTarget) -> Unit,
): AnnotatedString = buildAnnotatedString {
    activitySegments(event).forEach { seg ->
        when (seg) {
            is ActivitySegment.Tekst -> append(seg.text)
            is ActivitySegment.Persoon -> {
                // A person becomes a clickable link tagged with its member id, for example
                // "lid:42". A click passes that id and the segment's naam to onMemberClick.
                withLink(
                    LinkAnnotation.Clickable(
                        tag = "lid:${seg.memberId}",
                        styles = TextLinkStyles(SpanStyle(color = linkKleur)),
                        linkInteractionListener = { onMemberClick(seg.memberId, seg.naam) },
                    ),
                ) {
                    append(seg.text)
                }
            }
            is ActivitySegment.Onderwerp -> {
                val target = seg.target
                // A subject without a target is only shown in semi-bold, with no link, so it
                // cannot be clicked.
                if (target == null) {
                    withStyle(SpanStyle(fontWeight = FontWeight.SemiBold)) {
                        append(seg.text)
                    }
                } else {
                    // A subject with a target is semi-bold and link-coloured. Its tag holds only
                    // the target's class name, so targets of the same class share a tag, and the
                    // listener captures the target itself.
                    withLink(
                        LinkAnnotation.Clickable(
                            tag = "doel:${target::class.simpleName}",
                            styles = TextLinkStyles(
                                SpanStyle(color = linkKleur, fontWeight = FontWeight.SemiBold),
                            ),
                            linkInteractionListener = { onTargetClick(target) },
                        ),
                    ) {
                        append(seg.text)
                    }
                }
            }
        }
    }
}
