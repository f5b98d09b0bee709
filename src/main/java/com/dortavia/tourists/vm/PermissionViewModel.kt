/*
 * Holds shared request codes and mutable phone, photo-count and pending-permission state for
 * screens that ask for permissions.
 */
package com.dortavia.tourists.vm

open class PermissionViewModel : BaseViewModel() {
    //相机相册
    companion object {
        //权限请求 code
        const val PERMISSION_REQUEST_CODE = 0x500
        // 选则图片请求 code
        const val PHOTO_REQUEST_CODE = PERMISSION_REQUEST_CODE + 1
        const val PHOTO_REQUEST_PERMISSION_CODE = PERMISSION_REQUEST_CODE + 2
        const val PHONE_REQUEST_CODE = PERMISSION_REQUEST_CODE + 3
    }

    var phone = ""
    var photoNum = 1
    /**
     * Starts at -1, which matches none of the companion's request codes.
     */
    var permissionRequestCode = -1
}
