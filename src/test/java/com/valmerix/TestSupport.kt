package com.valmerix

import android.os.Looper
import com.valmerix.util.UserCacheManager
import org.junit.Assert.fail
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Stores the signed-in user's token where UserCacheManager reads it, as the sign-in would. */
fun signIn(token: String?) {
    RuntimeEnvironment.getApplication().getSharedPreferences(UserCacheManager.PREFS, 0)
        .edit().putString("token", token).commit()
}

/** Idles the main looper until the condition holds, failing after the deadline. */
fun waitFor(what: String = "the screen", millis: Long = 10_000, condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + millis
    while (true) {
        // Runs posted main-thread work, such as Retrofit callbacks, before each check.
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        // Checked after the condition, so a condition true at the deadline still passes.
        if (System.currentTimeMillis() > deadline) fail("timed out waiting for $what")
        Thread.sleep(10)
    }
}
