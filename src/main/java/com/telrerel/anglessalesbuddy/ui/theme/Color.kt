/*
 * Fixed ARGB palette for the theme: the 80-suffixed and AppDark values feed the dark scheme in
 * Theme.kt, the 40-suffixed and AppLight values the light one.
 */
package com.telrerel.anglessalesbuddy.ui.theme

import androidx.compose.ui.graphics.Color

val Blue80 = Color(0xFF9CCAFF)
val BlueGrey80 = Color(0xFFB8C7D9)
val Steel80 = Color(0xFFD6E4F5)

val Blue40 = Color(0xFF1565C0)
val BlueGrey40 = Color(0xFF607D8B)
val Steel40 = Color(0xFF455A64)

val AppLightBackground = Color(0xFFF4F7FA)
val AppLightSurface = Color(0xFFFFFFFF)
val AppLightSurfaceVariant = Color(0xFFE8EEF5)
val AppDarkBackground = Color(0xFF101820)
val AppDarkSurface = Color(0xFF17212B)
val AppDarkSurfaceVariant = Color(0xFF233241)
