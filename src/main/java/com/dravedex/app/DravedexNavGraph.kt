package com.dravedex.app

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.dravedex.app.core.nav.BottomBar
import com.dravedex.app.core.nav.DeepLinks
import com.dravedex.app.core.nav.Routes
import com.dravedex.app.core.nav.tabsFor
import com.dravedex.app.core.net.SessionEvents
import com.dravedex.app.core.ui.WebScreen
import com.dravedex.app.core.ui.motion.LocalReducedMotion
import com.dravedex.app.core.ui.motion.NavMotion
import com.dravedex.app.debug.DemoMode
import com.dravedex.app.feature.ai.AiBenchScreen
import com.dravedex.app.feature.ai.AiScreen
import com.dravedex.app.feature.auth.LoginScreen
import com.dravedex.app.feature.auth.ParentPendingScreen
import com.dravedex.app.feature.auth.SplashScreen
import com.dravedex.app.feature.auth.StudentSignupScreen
import com.dravedex.app.feature.battles.BattlesScreen
import com.dravedex.app.feature.chat.ChatScreen
import com.dravedex.app.feature.coderland.CoderlandGradeScreen
import com.dravedex.app.feature.home.HomeScreen
import com.dravedex.app.feature.home.ProgressScreen
import com.dravedex.app.feature.lab.BuildScreen
import com.dravedex.app.feature.learn.LearnGradeScreen
import com.dravedex.app.feature.learn.LearnScreen
import com.dravedex.app.feature.lms.LmsAddStudentsScreen
import com.dravedex.app.feature.lms.LmsClassScreen
import com.dravedex.app.feature.lms.LmsClassesScreen
import com.dravedex.app.feature.lms.LmsOverviewScreen
import com.dravedex.app.feature.lms.LmsStudentScreen
import com.dravedex.app.feature.lms.LmsTeachersScreen
import com.dravedex.app.feature.privacy.ConsentScreen
import com.dravedex.app.feature.privacy.ExportScreen
import com.dravedex.app.feature.privacy.GrievanceScreen
import com.dravedex.app.feature.privacy.ProfileDetailsScreen
import com.dravedex.app.feature.profile.ProfileScreen
import com.dravedex.app.feature.settings.AboutScreen
import com.dravedex.app.feature.settings.DeleteAccountScreen
import com.dravedex.app.feature.settings.SettingsScreen
import com.dravedex.app.feature.yourspace.YourSpaceScreen

/** The app's screens, with the role's tabs in the bottom bar. */
@Composable
fun DravedexNavGraph() {
    val nav = rememberNavController()
    val me by AppContainer.session.me.collectAsStateWithLifecycle()
    val tabs = tabsFor(me?.user?.role)
    val tabRoutes = tabs.map { it.route }.toSet()
    val reduced = LocalReducedMotion.current
    val entry by nav.currentBackStackEntryAsState()
    val destination = entry?.destination

    LaunchedEffect(Unit) {
        // The event is sent from OkHttp's thread; navigation runs on the main thread.
        withContext(Dispatchers.Main) {
            SessionEvents.expired.collect {
                AppContainer.session.clearLocal()
                nav.navigate(Routes.login()) { popUpTo(0) { inclusive = true } }
            }
        }
    }
    val deepLink by DeepLinks.pending.collectAsStateWithLifecycle()
    val demoRoute by DemoMode.pendingRoute.collectAsStateWithLifecycle()
    LaunchedEffect(deepLink, me, destination) {
        val link = deepLink ?: return@LaunchedEffect
        // Waits for the graph, and for the splash or sign-in to send the user home (their navigation would drop the link).
        if (me?.user == null || destination?.route in setOf(null, "splash", Routes.LOGIN)) return@LaunchedEffect
        DeepLinks.consume()
        nav.navigate(Routes.web(link, ""))
    }
    LaunchedEffect(demoRoute) {
        val route = demoRoute ?: return@LaunchedEffect
        DemoMode.consumeRoute()
        nav.navigate(route)
    }

    Scaffold(
        bottomBar = { if (destination?.route in tabRoutes) BottomBar(nav, tabs, destination) },
    ) { padding ->
        Box(Modifier.fillMaxSize().padding(padding)) {
            NavHost(
                nav, startDestination = "splash",
                enterTransition = NavMotion.enter(tabRoutes, reduced),
                exitTransition = NavMotion.exit(tabRoutes, reduced),
                popEnterTransition = NavMotion.popEnter(reduced),
                popExitTransition = NavMotion.popExit(reduced),
            ) {
                composable("splash") { SplashScreen(nav) }
                composable(
                    Routes.LOGIN,
                    listOf(navArgument("pinGuide") { type = NavType.BoolType; defaultValue = false },
                        navArgument("startTab") { type = NavType.IntType; defaultValue = -1 }),
                ) { e -> LoginScreen(nav, e.arguments!!.getBoolean("pinGuide"), e.arguments!!.getInt("startTab")) }
                composable("signup/student") { StudentSignupScreen(nav) }
                composable(
                    Routes.PARENT_PENDING,
                    listOf(navArgument("email") { defaultValue = "" }, navArgument("parentEmail") { defaultValue = "" },
                        navArgument("sendFailed") { type = NavType.BoolType; defaultValue = false }),
                ) { e ->
                    ParentPendingScreen(nav, e.arguments?.getString("email").orEmpty(), e.arguments?.getString("parentEmail"),
                        e.arguments!!.getBoolean("sendFailed"))
                }
                composable("battles") { BattlesScreen(nav) }
                composable("settings") { SettingsScreen(nav) }
                composable("settings/about") { AboutScreen(nav) }
                composable("settings/delete-account") { DeleteAccountScreen(nav) }
                composable("privacy/consent") { ConsentScreen(nav) }
                composable("privacy/profile") { ProfileDetailsScreen(nav) }
                composable("privacy/export") { ExportScreen(nav) }
                composable(Routes.GRIEVANCE) { e -> GrievanceScreen(nav, e.arguments?.getString("topic").orEmpty()) }
                composable("ai") { AiScreen(nav) }
                composable("ai/bench") { AiBenchScreen(nav) }
                composable("chat") { ChatScreen(nav) }
                composable(Routes.WEB) { e ->
                    WebScreen(nav, e.arguments?.getString("url").orEmpty(), e.arguments?.getString("title").orEmpty())
                }
                composable("home") { HomeScreen(nav) }
                composable("learn") { LearnScreen(nav) }
                composable(Routes.LEARN_GRADE, listOf(navArgument("grade") { type = NavType.IntType })) { e ->
                    LearnGradeScreen(nav, e.arguments!!.getInt("grade"))
                }
                composable(Routes.CODERLAND_GRADE, listOf(navArgument("grade") { type = NavType.IntType })) { e ->
                    CoderlandGradeScreen(nav, e.arguments!!.getInt("grade"))
                }
                composable("build") { BuildScreen(nav) }
                composable("progress") { ProgressScreen(nav) }
                composable("me") { ProfileScreen(nav) }
                composable("yourspace") { YourSpaceScreen(nav) }
                composable("lms/overview") { LmsOverviewScreen(nav) }
                composable("lms/teachers") { LmsTeachersScreen(nav) }
                composable("lms/classes") { LmsClassesScreen(nav) }
                composable(Routes.LMS_CLASS) { e -> LmsClassScreen(nav, e.arguments?.getString("classId").orEmpty()) }
                composable("lms/class/{classId}/add") { e -> LmsAddStudentsScreen(nav, e.arguments?.getString("classId").orEmpty()) }
                composable(
                    "lms/student/{userId}?classId={classId}",
                    listOf(navArgument("classId") { type = NavType.StringType; nullable = true; defaultValue = null }),
                ) { e -> LmsStudentScreen(nav, e.arguments?.getString("userId").orEmpty(), e.arguments?.getString("classId")) }
            }
        }
    }
}
