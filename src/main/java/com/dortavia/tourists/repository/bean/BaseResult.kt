/*
 * Wraps a server or local result. It holds a string code, an optional payload and optional error
 * details: a string-resource id with format arguments. The data constructor sets SUCCESS_CODE, and
 * success is judged by the code alone.
 */
package com.dortavia.tourists.repository.bean

class BaseResult<T> {
    var success: Boolean = false
    var code: String? = null
    var data: T? = null
    var msg: String? = null
    var url: String? = null
    var requestKey: String = ""
    /**
     * A value of -1 means no error resource was given.
     */
    var errorRes: Int = -1
    var errorArgs: Array<out Any>? = null

    constructor()
    constructor(code: String) {
        this.code = code
    }

    constructor(code: String, errorRes: Int, vararg args: Any) {
        this.code = code
        this.errorRes = errorRes
        this.errorArgs = args
    }

    constructor(data: T) {
        this.code = SUCCESS_CODE     // 成功代码
        this.data = data
    }

    /**
     * The `success` field and `data` are ignored here; a null code gives false.
     */
    val isSuccessResult: Boolean
        get() = SUCCESS_CODE == code

    companion object {
        const val SUCCESS_CODE = "0"
        const val USER_LOGOUT_CODE = "USER_LOGOUT"

        const val CUSTOM_ERROR_CODE = "-1"


        // token EXPIRE 代码
        const val TOKEN_EXP_CODE = "3001"
    }
}
