package com.evrovan.scannersdk

import android.app.Application
import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

val app: Application get() = RuntimeEnvironment.getApplication()

/**
 * Creates the service and hands its binder to whoever binds it, as Android would.
 */
fun <S : Service> bindableService(serviceClass: Class<S>): S {
    val service = Robolectric.buildService(serviceClass).create().get()
    val intent = Intent(app, serviceClass)
    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
        intent, ComponentName(app, serviceClass), service.onBind(intent))
    return service
}

fun idleMain() {
    shadowOf(Looper.getMainLooper()).idle()
}

/**
 * Runs the main looper until the condition holds; background threads keep running meanwhile.
 */
fun waitFor(what: String, timeoutMs: Long = 5000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (System.currentTimeMillis() < end) {
        idleMain()
        if (condition()) return
        Thread.sleep(10)
    }
    fail("Timed out waiting for $what")
}
