/*
 * Renders the About screen as a scrolling column inside a scaffold whose top bar pops the
 * navigation back stack. Content runs top to bottom: a centered brand header with a version pill,
 * a card describing the service with a button that opens its website, the shared legal links card,
 * and a contact card showing the support address. Both outbound buttons pass a URL string and the
 * composition's context to openInCustomTab.
 */
package com.dravedex.app.feature.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

import com.dravedex.app.core.ui.components.CwButton
import com.dravedex.app.core.ui.components.CwButtonStyle
import com.dravedex.app.core.ui.components.CwIcons
import com.dravedex.app.core.ui.components.CwTopBar
import com.dravedex.app.core.ui.components.Mascot
import com.dravedex.app.core.ui.components.MascotMood
import com.dravedex.app.core.ui.components.NoticeCard
import com.dravedex.app.core.ui.components.Pill
import com.dravedex.app.core.ui.components.SectionCard
import com.dravedex.app.core.ui.openInCustomTab
import com.dravedex.app.core.ui.theme.CwTheme
import com.dravedex.app.feature.auth.BrandWordmark
import com.dravedex.app.feature.privacy.LegalLinksCard

/**
 * About — version, brand, contact and the legal links.
 */
@Composable
fun AboutScreen(nav: NavController) {
    // Read during composition so that the click lambdas below can pass a Context to
    // openInCustomTab, because composition locals cannot be read inside a plain onClick lambda.
    val context = LocalContext.current
    // Scaffold padding is applied before verticalScroll, so the content stays clear of the top
    // bar. The 16/8 dp padding comes after the scroll, so it scrolls along with the content.
    Scaffold(topBar = { CwTopBar(title = "About", onBack = { nav.popBackStack() }) }) { pad ->
        Column(
            modifier = Modifier.fillMaxSize().padding(pad).verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // The header centers its children with 6 dp gaps, tighter than the 16 dp spacing
            // between the outer sections.
            Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Mascot(size = 120.dp, mood = MascotMood.Happy)
                BrandWordmark()
                // The version text is a string literal here and is not read from build
                // configuration.
                Pill("Version 2.1.1 (8)", CwTheme.palette.neutral)
            }

            SectionCard(title = "LearnApp") {
                Text(
                    "Learn to code, build with AI and battle in daily contests. Your account and progress are " +
                        "shared with learnapp.example.",
                    style = MaterialTheme.typography.bodyMedium,
                )
                NoticeCard(
                    "We never show ads to children, never track them and never sell data.",
                    tone = CwTheme.palette.success,
                    icon = CwIcons.Shield,
                )
                // The label shows the bare domain, while the click handler adds the https scheme
                // before opening it.
                CwButton(
                    "learnapp.example",
                    onClick = { openInCustomTab(context, "https://learnapp.example") },
                    style = CwButtonStyle.Secondary,
                    leadingIcon = CwIcons.Globe,
                    height = 48.dp,
                )
            }

            // Receives this screen's NavController, so the legal links can navigate from here.
            LegalLinksCard(nav)

            SectionCard(title = "Contact") {
                Text("Questions, parental concerns or content issues:", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                Text(
                    SUPPORT_EMAIL,
                    style = MaterialTheme.typography.bodyLarge,
                    fontWeight = FontWeight.SemiBold,
                    color = MaterialTheme.colorScheme.primary,
                )
                // Prefixes SUPPORT_EMAIL with mailto, so the address displayed above and the one
                // this button opens both come from the same constant.
                CwButton(
                    "Email support",
                    onClick = { openInCustomTab(context, "mailto:$SUPPORT_EMAIL") },
                    style = CwButtonStyle.Secondary,
                    leadingIcon = CwIcons.Mail,
                )
            }
        }
    }
}
