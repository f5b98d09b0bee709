package com.dortavia.tourists.activity

import android.app.Activity
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat

/**
 * 权限申请页：申请 "jy.project.permission.request" 中的权限，全部授予返回 RESULT_OK，
 * 否则返回 RESULT_FIRST_USER(1)，然后关闭。调用方以请求码 1280 等待结果。
 */
class PermissionActivity : AppCompatActivity() {

    companion object {
        const val EXTRA_PERMISSIONS = "jy.project.permission.request"
        private const val REQUEST_CODE = 1280
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val permissions = intent.getStringArrayExtra(EXTRA_PERMISSIONS)
        if (permissions.isNullOrEmpty()) {
            setResult(Activity.RESULT_OK)
            finish()
            return
        }
        // A recreated page is still waiting for the first request's answer.
        if (savedInstanceState == null) {
            ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode != REQUEST_CODE) return
        // An interrupted request comes back with no results and counts as denied.
        val granted = grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }
        setResult(if (granted) Activity.RESULT_OK else Activity.RESULT_FIRST_USER)
        finish()
        overridePendingTransition(0, 0)
    }
}
