/*
 * Checks runtime permissions against the Context given at construction, using ContextCompat.
 */
package com.dortavia.tourists.utils

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

class PermissionUtil(private val context: Context) {

    /**
     * 检查权限，任一权限未授予时返回true，表示还需要申请
     */
    fun permissionSet(permissions: Array<out String>): Boolean {
        for (permission in permissions) {
            // Stops at the first missing permission. An empty array returns false, meaning there
            // is nothing to request.
            if (lacksPermission(permission)) {
                return true
            }
        }
        return false
    }

    private fun lacksPermission(permission: String): Boolean {
        // A permission counts as missing only when the result equals PERMISSION_DENIED.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED
    }
}
