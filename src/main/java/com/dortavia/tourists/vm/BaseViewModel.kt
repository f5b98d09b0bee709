/*
 * Root view model whose init hook does nothing until subclasses override it.
 */
package com.dortavia.tourists.vm

import androidx.lifecycle.ViewModel

open class BaseViewModel : ViewModel() {
    open fun init() {

    }
}
