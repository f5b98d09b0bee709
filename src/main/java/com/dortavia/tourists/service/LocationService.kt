/*
 * A bare Service with no binding interface, because onBind returns null.
 */
package com.dortavia.tourists.service

import android.app.Service
import android.content.Intent
import android.os.IBinder

class LocationService : Service() {
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }
}
