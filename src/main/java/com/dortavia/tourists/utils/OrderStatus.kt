/*
 * Turns the integer order status codes into display text and list-row action labels.
 * getStatusNameByCode goes through getStatusResByCode and gives an empty string when no resource
 * matches. getListOperationBtn picks a pair of button labels for each status and also uses whether
 * the order has been commented. The string STATUS_* constants are a separate set of codes from the
 * integer ones.
 */
package com.dortavia.tourists.utils

import android.content.Context
import com.dortavia.tourists.R

object OrderStatus {

    /**
     * Integer codes are not contiguous: 6, 8, 10 and 11 have no constant, so they fall into the
     * else branches below.
     */
    const val ORDER_STATUS_CALLING = 0
    const val ORDER_STATUS_UN_PAY = 1
    const val ORDER_STATUS_PAY = 2
    const val ORDER_STATUS_SERVICING = 3
    const val ORDER_STATUS_KEEPER_FINISH = 4

    const val ORDER_STATUS_REJECTING = 5
    const val ORDER_STATUS_FAILED = 7
    const val ORDER_STATUS_REJECTED = 9

    const val ORDER_STATUS_FINISH = 12
    const val ORDER_STATUS_CLOSE = 13



    /**
     * String codes whose digits overlap the integer ones ("2" here, ORDER_STATUS_PAY = 2 above)
     * but are not interchangeable with them.
     */
    const val STATUS_ALL = "0"
    const val STATUS_NOT_START = "1"
    const val STATUS_SERVICING = "2"
    const val STATUS_NOT_COMMENT = "3"
    const val STATUS_REJECT = "4"

    /**
     * Returns -1 for null or any unmatched code, for example 6, so callers must check the result
     * before passing it to getString.
     */
    fun getStatusResByCode(status: Int?): Int {
        return when (status) {
            ORDER_STATUS_CALLING -> R.string.status_calling
            ORDER_STATUS_UN_PAY -> R.string.status_un_pay
            ORDER_STATUS_PAY -> R.string.status_pay
            ORDER_STATUS_SERVICING -> R.string.status_servicing
            ORDER_STATUS_KEEPER_FINISH -> R.string.status_keeper_finish
            ORDER_STATUS_REJECTING -> R.string.status_rejecting
            ORDER_STATUS_REJECTED -> R.string.status_rejected
            ORDER_STATUS_FAILED -> R.string.status_failed
            ORDER_STATUS_FINISH -> R.string.status_finish
            ORDER_STATUS_CLOSE -> R.string.status_close
            else -> -1
        }
    }

    fun getStatusNameByCode(context: Context, status: Int?): String {
        val resId = getStatusResByCode(status)
        // Generated resource ids are positive, so this test separates a real id from the -1
        // returned for unknown codes.
        return if (resId > 0) {
            context.getString(resId)
        } else {
            ""
        }
    }

    /**
     * The first label is cancel or delete and the second is confirm-finish or comment; null means
     * that slot has no label. For example, status 12 with isComment = true gives (delete, null),
     * and with false gives (delete, comment).
     */
    fun getListOperationBtn(context: Context, status: Int?, isComment: Boolean): Pair<String?, String?> {
        return when (status) {
            ORDER_STATUS_CALLING
                , ORDER_STATUS_PAY -> Pair(context.getString(R.string.cancel_order), null)
            ORDER_STATUS_UN_PAY -> Pair(context.getString(R.string.cancel_order), null)
            ORDER_STATUS_KEEPER_FINISH,
            ORDER_STATUS_SERVICING -> Pair(null, context.getString(R.string.confirm_finish))
            ORDER_STATUS_CLOSE,
            ORDER_STATUS_FINISH -> Pair(context.getString(R.string.delete_order), if (isComment) null else context.getString(R.string.btn_comment))
            else -> Pair(null, null)
        }
    }

}
