package com.dortavia.tourists.repository.net

import androidx.lifecycle.Observer

import com.dortavia.tourists.repository.bean.BaseResult
import com.dortavia.tourists.vm.ApplicationViewModel

/**
 * 观察请求结果LiveData的包装类
 * 子类重点去实现onRequestDataSuccess(T, String)方法
 */
abstract class HttpObserver<T>(
    private val mApplicationVM: ApplicationViewModel,
    private val onSuccessDismissDialog: Boolean,
    private val closeProgressDialog: (() -> Unit)? = null) : Observer<BaseResult<T>> {

    override fun onChanged(result: BaseResult<T>) {
        // A failure always closes the dialog; a success closes it only when onSuccessDismissDialog
        // is true, so chained calls can keep it open.
        if (!result.isSuccessResult || onSuccessDismissDialog) closeProgressDialog?.invoke()
        if (result.isSuccessResult) {
            onRequestDataSuccess(result.data, result.requestKey)
        } else if ((!mApplicationVM.handlerCommonError(result)) && (!handlerErrorResult(result)) ) {
            // The shared common-error handler is asked first, then this subclass; generic HTTP
            // error handling runs only if neither returns true.
            mApplicationVM.handlerHttpError(result)
        }
    }

    /**
     * 处理请求成功的结果
     */
    abstract fun onRequestDataSuccess(data: T?, requestKey: String?)

    /**
     * 处理请求失败的结果，常规异常Code码的处理，不用特殊处理
     */
    open fun handlerErrorResult(result: BaseResult<*>): Boolean {
        // Returning true marks the failure as handled and suppresses handlerHttpError.
        return false
    }


}
