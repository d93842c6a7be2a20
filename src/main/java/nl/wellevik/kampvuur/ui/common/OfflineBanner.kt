package nl.wellevik.kampvuur.ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import nl.wellevik.kampvuur.R
import nl.wellevik.kampvuur.ui.theme.BannerBackground
import nl.wellevik.kampvuur.ui.theme.BannerText

/** Strook over de volle breedte zolang de app offline is. */
@Composable
fun OfflineBanner(modifier: Modifier = Modifier) {
    Text(
        stringResource(R.string.offline_banner),
        modifier = modifier
            .fillMaxWidth()
            .background(BannerBackground)
            .padding(horizontal = 16.dp, vertical = 8.dp),
        color = BannerText,
        fontSize = 13.sp,
    )
}
