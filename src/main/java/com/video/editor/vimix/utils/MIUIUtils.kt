/*
 * Detects MIUI by reading a system property through reflection, and checks the app's float-window
 * op through the hidden AppOpsManager.checkOp, also by reflection. Both turn any reflection
 * failure into a negative answer: a null property, or false.
 */
package com.video.editor.vimix.utils

import android.app.AppOpsManager
import android.content.Context
import android.os.Binder
import android.text.TextUtils

/**
 * MIUI keeps its own "display pop-up windows" permission outside Settings.canDrawOverlays; it is
 * read from AppOps op 24 (SYSTEM_ALERT_WINDOW).
 */
object MIUIUtils {
    private const val OP_SYSTEM_ALERT_WINDOW = 24

    fun isMiUi(): Boolean = !TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name"))

    fun isFloatWindowOptionAllowed(context: Context): Boolean = runCatching {
        val manager = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        val checkOp = AppOpsManager::class.java.getMethod("checkOp", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, String::class.java)
        // Outside a binder call, Binder.getCallingUid() returns this process's own uid, so the op
        // is checked for the app itself.
        checkOp.invoke(manager, OP_SYSTEM_ALERT_WINDOW, Binder.getCallingUid(), context.packageName) == AppOpsManager.MODE_ALLOWED
    }.getOrDefault(false)

    private fun getSystemProperty(name: String): String? = runCatching {
        Class.forName("android.os.SystemProperties").getMethod("get", String::class.java).invoke(null, name) as String
    }.getOrNull()
}
