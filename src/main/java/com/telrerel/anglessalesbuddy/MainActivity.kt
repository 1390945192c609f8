/*
 * Shows the app's Compose UI full-screen inside its theme and gives it a callback that shares a
 * plain-text visit report through the system share chooser.
 */
package com.telrerel.anglessalesbuddy

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.enableEdgeToEdge
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.telrerel.anglessalesbuddy.ui.theme.AnglesSalesBuddyTheme

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContent {
            AnglesSalesBuddyTheme {
                Surface(modifier = Modifier.fillMaxSize()) {
                    // The share lambda is remembered with the activity as its key, so
                    // recompositions pass SalesBuddyApp the same callback instance instead of a
                    // new one each time.
                    val onShare = remember(this@MainActivity) {
                        { report: String ->
                            val sendIntent = Intent(Intent.ACTION_SEND).apply {
                                type = "text/plain"
                                putExtra(Intent.EXTRA_TEXT, report)
                                putExtra(Intent.EXTRA_SUBJECT, "Northwind Sales Buddy visit report")
                            }
                            // The chooser lets the user pick any app that accepts plain text each
                            // time.
                            startActivity(Intent.createChooser(sendIntent, "Share visit report"))
                        }
                    }

                    SalesBuddyApp(onShare)
                }
            }
        }
    }
}
