/*
 * Handles broadcasts from the push service by reading an integer "event_type" from the intent
 * extras and branching on its value. Event 1 stores the push id locally and then asks the
 * application-scoped ApplicationViewModel to register it. Events 3 and 4 parse the "extra" JSON
 * into PushInfo and pass its order id to that same view model. Other values are only logged.
 */
package com.dortavia.tourists.push

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.lifecycle.ViewModelProvider
import com.google.gson.Gson
import com.dortavia.tourists.TouristsApplication
import com.dortavia.tourists.repository.local.LocalRepo
import com.dortavia.tourists.vm.ApplicationViewModel
import com.syretro.httplib.utils.LogUtils

class JYBroadcastReceiver : BroadcastReceiver() {

    /**
     * Shape of the notification's "extra" JSON, which Gson fills in.
     */
    data class PushInfo(val messageType: String, val orderId: String)

    /**
     * Gets the view model from a provider built on the application object, so every broadcast
     * reaches the same instance held in the application's store.
     */
    private fun getApplicationVM(
        context: Context
    ): ApplicationViewModel {
        val app = context.applicationContext as TouristsApplication
        return ViewModelProvider(
            app,
            ViewModelProvider.AndroidViewModelFactory.getInstance(app)
        ).get(ApplicationViewModel::class.java)
    }

    override fun onReceive(context: Context, intent: Intent) {
        val bundle = intent.extras
        // This is null when the intent has no extras, and Bundle.getInt gives 0 for a missing key;
        // both cases fall through to the else branch.
        val pushEventType = bundle?.getInt("event_type")
        LogUtils.getInstance().logPushInfo("receive event -> $pushEventType")
        // 事件类型: 1 pushId, 2 连接状态, 3/4 收到推送, 5 点击通知
        when (pushEventType) {
            1 -> {
                // 当前 pushId
                val pushId = bundle!!.getString("push_uid")
                LogUtils.getInstance().logPushInfo("pushId -> $pushId")
                // 保存 pushId 到本地
                LocalRepo.savePushId(pushId)
                // The id is saved to LocalRepo before registration is requested.
                getApplicationVM(context).registerPushId()
            }
            2 -> {
                // 当前推送链接状态
                val status = if (bundle!!.getBoolean("conn_status"))
                    "在线" else "离线"
                LogUtils.getInstance().logPushInfo("push status -> $status")
            }
            3, 4 -> {
                // 接收到通知
                LogUtils.getInstance().logPushInfo("receive notification push -> $bundle")
                // 有订单状态更新
                bundle!!.getString("extra")
                    ?.let { text ->
                        text.takeIf { it.isNotEmpty() }
                            ?.let { json ->
                                val pushInfo = Gson().fromJson(json, PushInfo::class.java)
                                // Gson can leave orderId null when the key is absent, despite its
                                // non-null type, so the safe calls skip that case; for example,
                                // {"orderId":"42"} leads to onOrderStatusChange("42"), and an
                                // empty extra is skipped by takeIf.
                                pushInfo?.orderId?.let {
                                    getApplicationVM(context).onOrderStatusChange(it)
                                }
                            }
                    }
            }
            5 -> {
                //点击通知
                LogUtils.getInstance().logPushInfo("on notification click -> $bundle")
            }
            else -> LogUtils.getInstance().logPushInfo("unknown push type -> $pushEventType")
        }
    }
}
