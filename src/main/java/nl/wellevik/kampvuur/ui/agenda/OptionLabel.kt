/*
 * Renders a small bold caption in the theme's onSurfaceVariant colour as a lazy-list item, with 8
 * dp of padding above and 2 dp below so the label sits close to the rows that follow it.
 */
package nl.wellevik.kampvuur.ui.agenda

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class OptionLabel(
    private val label: String,
) {
  @Composable
  public operator fun invoke(
    scope: LazyItemScope,
  ) {
        Text(
            text = label,
            fontSize = 10.5.sp,
            fontWeight = FontWeight.Bold,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.padding(top = 8.dp, bottom = 2.dp),
        )
    }
}
