// Stand-in device for the app under Robolectric: does what a phone does before the app starts. It starts the app's
// process afresh (its static state), removes the framework "credential" service (Robolectric's never answers, so Credential Manager
// takes the provider named in the manifest), puts a Google account on the device, initialises WorkManager (its
// startup provider does not run here) and points Drive.kt at a stand-in Drive server on this machine.
package standin

import android.accounts.Account
import android.accounts.AccountManager
import android.app.Application
import android.content.ContextWrapper
import androidx.core.content.FileProvider
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.ixvonex.expensemanager.Drive
import com.ixvonex.expensemanager.Store
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowContextImpl

object Device {
    private var server: DriveServer? = null

    /** Prepares the device with [email] as its Google account (none when null); returns its Drive server. */
    fun prepare(email: String?): DriveServer {
        val app = ApplicationProvider.getApplicationContext<Application>()
        freshProcess()
        Shadow.extract<ShadowContextImpl>((app as ContextWrapper).baseContext).removeSystemService("credential")
        if (email != null) shadowOf(AccountManager.get(app)).addAccount(Account(email, "com.google"))
        WorkManagerTestInitHelper.initializeTestWorkManager(app, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        server?.stop()
        return DriveServer().also { server = it; Drive.server = it.address }
    }

    /** What a new process of the app starts with: no Store loaded yet, no file paths kept from an earlier run. */
    fun freshProcess() {
        Store::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
    }
}
