/*
 * Defines navigation destinations, each with a route string; Picker and Result have a path
 * placeholder that their createRoute fills in.
 */
package com.gartetra.videocollagemaker.ui.navigation

sealed class Screen(val route: String) {
  data object Home     : Screen("home")
  data object Picker   : Screen("picker/{layoutId}") {
    fun createRoute(layoutId: String) = "picker/$layoutId"
  }
  data object Editor   : Screen("editor")
  data object Export   : Screen("export")
  data object Result   : Screen("result/{outputUri}") {
    /**
     * The Uri must already be encoded, because unencoded slashes would split it across extra path
     * segments.
     */
    fun createRoute(encodedUri: String) = "result/$encodedUri"
  }
  data object Settings : Screen("settings")
}
