/*
 * Hosts the Compose UI and tracks how long the app spent in the background. onStop records a
 * timestamp. The next onResume turns it into awayMs and bumps resumeTick. Both are Compose state
 * passed to ExpenseApp, so it recomposes on every resume.
 */
package com.ixvonex.expensemanager

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.setValue
import com.ixvonex.expensemanager.ui.ExpenseApp
import com.ixvonex.expensemanager.ui.ExpenseTheme

class MainActivity : ComponentActivity() {
    /**
     * 0 means no stop has been recorded since the last resume.
     */
    private var stoppedAt = 0L
    // How long the app was in the background before the latest resume, and how many resumes there were.
    private var awayMs by mutableLongStateOf(0L)
    private var resumeTick by mutableIntStateOf(0)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { ExpenseTheme { ExpenseApp(this, awayMs, resumeTick) } }
    }

    override fun onStop() {
        super.onStop()
        stoppedAt = System.currentTimeMillis()
    }

    override fun onResume() {
        super.onResume()
        // Stopped at 1000 and resumed at 6000 gives 5000. A resume with no earlier stop, such as
        // first launch, gives 0.
        awayMs = if (stoppedAt > 0) System.currentTimeMillis() - stoppedAt else 0L
        stoppedAt = 0L
        // This changes on every resume, even when awayMs repeats.
        resumeTick++
    }
}
