/*
 * Builds two fixed Material 3 color schemes from the palette and chooses one on each composition
 * of AnglesSalesBuddyTheme, which passes it with the shared Typography into MaterialTheme around
 * its content.
 */
package com.telrerel.anglessalesbuddy.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Color roles not named here keep the darkColorScheme defaults, so only these ones differ from
 * stock Material 3.
 */
private val DarkColorScheme: ColorScheme = darkColorScheme(
    primary = Blue80,
    onPrimary = Color(0xFF06213D),
    primaryContainer = Color(0xFF12395F),
    onPrimaryContainer = Color(0xFFE5F1FF),
    secondary = BlueGrey80,
    tertiary = Steel80,
    background = AppDarkBackground,
    onBackground = Color(0xFFE7EDF3),
    surface = AppDarkSurface,
    onSurface = Color(0xFFE7EDF3),
    surfaceVariant = AppDarkSurfaceVariant,
    onSurfaceVariant = Color(0xFFB9C6D3),
    outline = Color(0xFF7D8B99)
)

/**
 * Same roles as the dark scheme, over lightColorScheme defaults.
 */
private val LightColorScheme: ColorScheme = lightColorScheme(
    primary = Blue40,
    onPrimary = Color.White,
    primaryContainer = Color(0xFFD7E8FF),
    onPrimaryContainer = Color(0xFF0B3158),
    secondary = BlueGrey40,
    tertiary = Steel40,
    background = AppLightBackground,
    onBackground = Color(0xFF16212B),
    surface = AppLightSurface,
    onSurface = Color(0xFF16212B),
    surfaceVariant = AppLightSurfaceVariant,
    onSurfaceVariant = Color(0xFF526170),
    outline = Color(0xFF93A3B5)
)

/**
 * darkTheme defaults to the system setting, read while composing, so callers can force either
 * scheme.
 */
@Composable
fun AnglesSalesBuddyTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    dynamicColor: Boolean = false,
    content: @Composable () -> Unit
) {
    // Every branch chooses by darkTheme alone: dynamicColor=true with darkTheme=false gives
    // LightColorScheme, the same as dynamicColor=false.
    val colorScheme = when {
        dynamicColor -> {
            if (darkTheme) DarkColorScheme else LightColorScheme
        }
        darkTheme -> DarkColorScheme
        else -> LightColorScheme
    }

    // Content reads the chosen colors through MaterialTheme.colorScheme.
    MaterialTheme(
        colorScheme = colorScheme,
        typography = Typography,
        content = content
    )
}
