/*
 * Declares an empty BaseViewModel subclass with no members of its own.
 */
package com.dortavia.tourists.activity.order.detail.fragment

import com.dortavia.tourists.vm.BaseViewModel

class OrderDetailWithoutVM:BaseViewModel()
