package com.dortavia.tourists.activity.order.detail.fragment.handler

import com.dortavia.tourists.repository.bean.OrderDetail

/**
 * Description: 呼叫中订单详情处理
 */
class CallingUIHandler(order:OrderDetail):BaseUIHandler(order){
}
