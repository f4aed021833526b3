// The start of the app on this machine, where Robolectric is the Android host: prepares the stand-in device, starts
// MainActivity as the launcher would, lets it draw, saves the screen to target/screen.png and prints the texts on it.
// Run by the README's start command (mvn test -Dtest=Launch).
package standin

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.test.core.app.ActivityScenario
import com.ixvonex.expensemanager.MainActivity
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class Launch {
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun start() {
        Device.prepare(System.getProperty("launch.email") ?: "someone@gmail.com")
        lateinit var root: View
        ActivityScenario.launch(MainActivity::class.java).onActivity { root = it.window.decorView }
        compose.waitForIdle()
        val shot = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(shot))
        File("target/screen.png").outputStream().use { shot.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen saved to target/screen.png. Texts on it:")
        fun texts(n: SemanticsNode): List<String> =
            n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + n.children.flatMap { texts(it) }
        texts(compose.onRoot(useUnmergedTree = true).fetchSemanticsNode()).forEach { println("  $it") }
    }
}
