/*
 * Wires the app's screens (home, picker, editor, export, result and settings) into one navigation
 * host and passes data between them. A single CollageViewModel, created at graph level, is handed
 * to the home callback, the picker, the editor and the export screen, so project state set earlier
 * carries through to editing and export. The layout id travels to the picker as a route argument,
 * and the exported file's URI travels to the result screen as an encoded route argument.
 * initProject must run on home before the picker fills cells.
 */
package com.gartetra.videocollagemaker.ui.navigation

import android.content.Intent
import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.navArgument
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.gartetra.videocollagemaker.domain.model.Layouts
import com.gartetra.videocollagemaker.ui.editor.CollageViewModel
import com.gartetra.videocollagemaker.ui.screens.editor.EditorScreen
import com.gartetra.videocollagemaker.ui.screens.export.ExportScreen
import com.gartetra.videocollagemaker.ui.screens.home.HomeScreen
import com.gartetra.videocollagemaker.ui.screens.picker.PickerScreen
import com.gartetra.videocollagemaker.ui.screens.result.ResultScreen
import com.gartetra.videocollagemaker.ui.screens.settings.SettingsScreen
import java.net.URLDecoder
import java.net.URLEncoder
import java.nio.charset.StandardCharsets

@Composable
fun NavGraph(
    navController: NavHostController = rememberNavController()
) {
    val context = LocalContext.current
    // Obtained outside NavHost, so every destination below shares this one instance rather than
    // getting its own per back-stack entry.
    val collageViewModel: CollageViewModel = hiltViewModel()

    NavHost(
        navController = navController,
        startDestination = Screen.Home.route
    ) {
        composable(Screen.Home.route) {
            // remember keyed on the view model and controller keeps the same lambda across
            // recompositions until one of them changes.
            val onLayoutSelected = remember(collageViewModel, navController) {
                { layoutId: String ->
                    collageViewModel.initProject(Layouts.findById(layoutId))
                    // The project is initialised before navigating, so the picker and editor work
                    // on a project built for this layout.
                    navController.navigate(Screen.Picker.createRoute(layoutId))
                }
            }
            val onSettings = remember(navController) {
                { navController.navigate(Screen.Settings.route) }
            }
            HomeScreen(
                onLayoutSelected = onLayoutSelected,
                onSettingsClick = onSettings
            )
        }

        composable(
            route = Screen.Picker.route,
            arguments = listOf(
                navArgument("layoutId") { type = NavType.StringType }
            )
        ) { backStack ->
            val layoutId = backStack.arguments?.getString("layoutId") ?: "grid_4"
            // A missing argument falls back to "grid_4"; the resolved layout's cellCount tells the
            // picker how many videos to request.
            val layout = Layouts.findById(layoutId)
            val cellCount = layout.cellCount

            val onPicked = remember(context, collageViewModel, navController) {
                { uris: List<Uri> ->
                    uris.forEach { uri ->
                        try {
                            // Asks for a persistable read grant so the videos stay readable after
                            // this process ends; each failure is swallowed, so the remaining URIs
                            // are still granted and every URI is still assigned below.
                            context.contentResolver.takePersistableUriPermission(
                                uri,
                                Intent.FLAG_GRANT_READ_URI_PERMISSION
                            )
                        } catch (e: SecurityException) { }
                    }
                    // Selection order decides placement: the first URI goes to cell 0, the second
                    // to cell 1, and so on. The count is not compared with cellCount here.
                    uris.forEachIndexed { index, uri ->
                        collageViewModel.setCellUri(index, uri)
                    }
                    navController.navigate(Screen.Editor.route) {
                        // Removes the picker entry, so pressing back in the editor returns to home
                        // instead of the picker.
                        popUpTo(Screen.Picker.route) { inclusive = true }
                    }
                }
            }
            val onBack: () -> Unit = remember(navController) {
                { navController.popBackStack() }
            }
            PickerScreen(
                requiredCount = cellCount,
                onVideosSelected = onPicked,
                onBackClick = onBack
            )
        }

        composable(Screen.Editor.route) {
            val onBack: () -> Unit = remember(navController) {
                { navController.popBackStack() }
            }
            val onExport = remember(navController) {
                { navController.navigate(Screen.Export.route) }
            }
            EditorScreen(
                viewModel = collageViewModel,
                onBackClick = onBack,
                onExport = onExport
            )
        }

        composable(Screen.Export.route) {
            val onBack: () -> Unit = remember(navController) {
                { navController.popBackStack() }
            }
            val onOutputUri = remember(navController) {
                { outputUri: Uri ->
                    // URL-encode outputUri before passing as nav arg
                    val encodedUri = URLEncoder.encode(outputUri.toString(), "UTF-8")
                    // Encoding keeps characters such as '/' and ':' in a content URI from being
                    // read as route separators.
                    navController.navigate(Screen.Result.createRoute(encodedUri)) {
                        // Non-inclusive pop drops the export entry and leaves the editor under the
                        // result screen.
                        popUpTo(Screen.Editor.route) { inclusive = false }
                    }
                }
            }
            ExportScreen(
                viewModel = collageViewModel,
                onBackClick = onBack,
                onExportComplete = onOutputUri
            )
        }

        composable(
            route = Screen.Result.route,
            arguments = listOf(
                navArgument("outputUri") { type = NavType.StringType }
            )
        ) { backStack ->
            val encodedUri = backStack.arguments?.getString("outputUri") ?: ""
            // Decoding with UTF-8 reverses the encoding done in the export callback.
            val outputUri = Uri.parse(
                URLDecoder.decode(encodedUri, StandardCharsets.UTF_8.name())
            )
            val onHome = remember(navController) {
                {
                    // The inclusive pop clears the stack down to the old home entry, so the new
                    // home is the only entry and back leaves the graph.
                    navController.navigate(Screen.Home.route) {
                        popUpTo(Screen.Home.route) { inclusive = true }
                    }
                }
            }
            ResultScreen(
                outputUri = outputUri,
                onHomeClick = onHome
            )
        }

        composable(Screen.Settings.route) {
            // Settings has no outgoing routes; back simply pops to whatever opened it.
            val onBack: () -> Unit = remember(navController) {
                { navController.popBackStack() }
            }
            SettingsScreen(
                onBackClick = onBack
            )
        }
    }
}
