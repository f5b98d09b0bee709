/*
 * Fills an order detail screen that has no map, using the BaseUIHandler values that the shared
 * activity view model emits. initObserver subscribes to that handler stream and to a timer stream.
 * Each handler emission runs initViewByUIHandler, which sets the header, the verification-code
 * block, the keeper, service, fee, photo, voucher and refund sections, and the bottom buttons, in
 * that order. Click listeners read activityVM.order when tapped, not when attached, and pass it to
 * base-class actions. Every view lookup goes through requireView, so these methods throw if called
 * before the view exists or after it is destroyed.
 */
package com.dortavia.tourists.activity.order.detail.fragment

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isGone
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.gyf.barlibrary.ImmersionBar
import com.dortavia.tourists.R
import com.dortavia.tourists.activity.keeper.HouseKeeperDetailActivity
import com.dortavia.tourists.activity.order.detail.fragment.handler.BaseUIHandler
import com.dortavia.tourists.adapter.base.BaseAdapter
import com.dortavia.tourists.repository.bean.OrderDetail
import com.dortavia.tourists.ui.decorator.LinearDecorator
import com.dortavia.tourists.ui.dialog.OrderPicViewerDialog
import com.dortavia.tourists.utils.ImageLoadUtils
import com.dortavia.tourists.utils.OrderStatus

import java.math.BigDecimal

class OrderDetailWithoutMapFragment : BaseOrderDetailFragment() {

    /**
     * Created on the first photo tap and then reused for later taps.
     */
    private val picDialog: OrderPicViewerDialog by lazy {
        OrderPicViewerDialog(requireActivity())
    }

    /**
     * The click listener can refer to picAdapter inside its own lazy block because it only runs on
     * a tap, after initialisation has finished.
     */
    private val picAdapter: OrderPicAdapter by lazy {
        OrderPicAdapter(requireContext(), object : BaseAdapter.ItemClickListener {
            override fun onItemClick(itemView: View, dataPos: Int) {
                // A null item for the tapped position opens nothing; otherwise the viewer is shown
                // and then given the picture URL.
                val item = picAdapter.getItem(dataPos)
                if (item != null) {
                    picDialog.show()
                    picDialog.setPicUrl(item)
                }
            }
        })
    }


    override fun getContentViewRes(): Int = R.layout.fragment_order_detail_without_map


    /**
     * Grows the toolbar background by the status bar height, so a 144px bar with a 72px status bar
     * becomes 216px. Assigning layoutParams back is what requests a new layout, because changing
     * the height field alone does not.
     */
    override fun initView() {
        super.initView()
        //工具栏背景加上状态栏高度
        val lp = requireView().findViewById<View>(R.id.vToolbarBg).layoutParams
        if (lp != null){
            lp.height += ImmersionBar.getStatusBarHeight(requireActivity())
            requireView().findViewById<View>(R.id.vToolbarBg).layoutParams = lp
        }

    }

    override fun initObserver() {
        super.initObserver()

        // Updates the start timer text on every tick, even when the handler is in map mode,
        // because this observer has no isShowMap check.
        activityVM.timerLiveData.observeInFragment(this, Observer { timerStr ->
            //TODO 在是否显示地图是否更新？
            requireView().findViewById<TextView>(R.id.tvStartTimer).text = timerStr
        })


        // Every handler emission redraws the whole screen through initViewByUIHandler.
        activityVM.uiHandlerLiveData.observe(this, Observer {
            initViewByUIHandler(it)
        })
    }

    override fun initListener() {
        super.initListener()
        // All three bottom buttons share one listener and pass their current label, so onBtnClick
        // tells the actions apart by the text that initViewByUIHandler set.
        val listener = View.OnClickListener { v ->
            onBtnClick(v, activityVM.order, (v as? TextView)?.text.toString())
        }
        requireView().findViewById<TextView>(R.id.btnFirst).setOnClickListener(listener)
        requireView().findViewById<TextView>(R.id.btnSecond).setOnClickListener(listener)
        requireView().findViewById<TextView>(R.id.btnMain).setOnClickListener(listener)

        // The phone number is read from the order when tapped, so it reflects the latest order
        // loaded.
        requireView().findViewById<TextView>(R.id.tvKeeperPhone).setOnClickListener { v ->
            callPhone(v,activityVM.order?.buterPhone)
        }

        requireView().findViewById<TextView>(R.id.btnOrderService).setOnClickListener {
            // Only the emission matters here; the posted value is an empty string.
            activityVM.showServiceLiveData.value = ""
        }

        // Does nothing when there is no order or no merchantId.
        requireView().findViewById<ConstraintLayout>(R.id.groupKeeperInfoRoot).setOnClickListener {
            activityVM.order?.merchantId?.let {
                HouseKeeperDetailActivity.open(requireContext(), it)
            }
        }

        requireView().findViewById<ImageView>(R.id.btnShare).setOnClickListener {
            onShare(it)
        }
    }

    /**
     * Lays out every section from one handler snapshot. It returns without touching any view when
     * the handler asks for the map layout.
     */
    private fun initViewByUIHandler(uiHandler: BaseUIHandler) {
        if (uiHandler.isShowMap)
            return


        //---------HEADER START----------
        if (uiHandler.order.needCountdown(System.currentTimeMillis())) {
            requireView().findViewById<TextView>(R.id.tvStartTimer).isVisible = true
        } else {
            if (uiHandler.serviceTime.isNullOrEmpty()) {
                //不显示开始时间
                requireView().findViewById<TextView>(R.id.tvStartTimer).isInvisible = true
            } else {
                requireView().findViewById<TextView>(R.id.tvStartTimer).isVisible = true
                requireView().findViewById<TextView>(R.id.tvStartTimer).text =
                    uiHandler.serviceTime
            }
        }

        // timerOrCountdownDecs is a string resource id, and zero or less removes the status line.
        if (uiHandler.timerOrCountdownDecs > 0) {
            requireView().findViewById<TextView>(R.id.tvKeeperStatus).isVisible = true
            requireView().findViewById<TextView>(R.id.tvKeeperStatus).setText(uiHandler.timerOrCountdownDecs)
        } else {
            requireView().findViewById<TextView>(R.id.tvKeeperStatus).isGone = true
        }

        //---------Verify Code START----------
        requireView().findViewById<FrameLayout>(R.id.groupServiceCode).isVisible = if (uiHandler.isShowVerifyCode) {
            requireView().findViewById<FrameLayout>(R.id.groupServiceCode).post {
                setHeaderBgHeight(
                    requireView().findViewById<FrameLayout>(R.id.groupServiceCode).bottom - requireView()
                        .findViewById<FrameLayout>(R.id.groupServiceCode).height / 2
                )
            }
            true
        } else {
            //不显示验证码入口
            requireView().findViewById<FrameLayout>(R.id.groupServiceCode).post {

                // Without the code block, the height is half the avatar height plus two tops, for
                // example 100/2 + 200 + 300 = 550.
                setHeaderBgHeight(
                    requireView().findViewById<ImageView>(R.id.ivKeeperAvatar).height / 2 +
                            requireView().findViewById<ConstraintLayout>(R.id.groupKeeperInfoRoot).top +
                            requireView().findViewById<LinearLayout>(R.id.groupOrderInfo).top
                )
            }
            false
        }
        // The code text is set even when its group is hidden.
        requireView().findViewById<TextView>(R.id.tvVerifyCode).text = uiHandler.verifyCode


        //---------Onder Keeper Info START----------
        initKeeperInfo(uiHandler.order)


        //---------Service Info START----------
        initServiceInfo(uiHandler.order,uiHandler.keeperStatus)


        //---------Pay Fee Info START----------
        initFeeInfo(uiHandler.order)


        //---------Order Finish pic Info START----------
        if (uiHandler.isShowOrderPic) {
            initFinishPic(uiHandler.order)
        }


        //---------Order Voucher Info START----------
        if (uiHandler.isShowVoucher) {
            initVoucherInfo(uiHandler.order)
        }

        //---------Order Refuse START----------
        if (uiHandler.isShowRejectInfo) {
            initRefuseInfo(uiHandler.order)
        } else {
            requireView().findViewById<LinearLayout>(R.id.groupRefuseInfo).isGone = true
        }


        // A positive bottomBtnRes shows the single main button. Otherwise the main button is
        // removed and the button pair is used.
        if (uiHandler.bottomBtnRes > 0) {
            requireView().findViewById<TextView>(R.id.btnMain).isVisible = true
            requireView().findViewById<TextView>(R.id.btnMain).setText(uiHandler.bottomBtnRes)
        } else {
            requireView().findViewById<TextView>(R.id.btnMain).isGone = true

            // Each half of the pair is shown only if its id is positive, so Pair(idA, 0) shows
            // btnFirst labelled idA and removes btnSecond. A null pair hides both.
            val btnRes = uiHandler.bottomGroupBtnRes
            if (btnRes != null){
                requireView().findViewById<TextView>(R.id.btnFirst).isVisible = true
                requireView().findViewById<TextView>(R.id.btnSecond).isVisible = true
                if (btnRes.first > 0){
                    requireView().findViewById<TextView>(R.id.btnFirst).setText(btnRes.first)
                }else{
                    requireView().findViewById<TextView>(R.id.btnFirst).isGone = true
                }

                if (btnRes.second > 0){
                    requireView().findViewById<TextView>(R.id.btnSecond).setText(btnRes.second)
                }else{
                    requireView().findViewById<TextView>(R.id.btnSecond).isGone = true
                }
            }else{
                hideButtons()
            }
        }
    }


    /**
     * Reassigns the params so that the new height is laid out.
     */
    private fun setHeaderBgHeight(height: Int) {
        val lp = requireView().findViewById<View>(R.id.vHeaderBg).layoutParams
        lp.height = height
        requireView().findViewById<View>(R.id.vHeaderBg).layoutParams = lp
    }

    private fun hideButtons() {
        requireView().findViewById<TextView>(R.id.btnFirst).isGone = true
        requireView().findViewById<TextView>(R.id.btnSecond).isGone = true
    }

    /**
     * Loads the avatar as a circle, falling back to the default avatar image.
     */
    private fun initKeeperInfo(orderDetail: OrderDetail) {
        ImageLoadUtils.loadCircleCenterCropHttpUrl(
            requireContext(),
            orderDetail.headUrl,
            requireView().findViewById<ImageView>(R.id.ivKeeperAvatar),
            R.mipmap.ic_avatar_default
        )
        requireView().findViewById<TextView>(R.id.tvKeeperName).text = orderDetail.buterName
        val sex = when{
            orderDetail.isMaleKeeper -> getString(R.string.male)
            orderDetail.isFemaleKeeper -> getString(R.string.female)
            else -> ""
        }

        // Sex and age are joined by a space, so when only the age is present the text starts with
        // a space.
        val age = if (orderDetail.buterAge.isNullOrEmpty()) "" else getString(R.string.user_age,orderDetail.buterAge)
        requireView().findViewById<TextView>(R.id.tvKeeperSexAge).text = "$sex $age"
        requireView().findViewById<TextView>(R.id.tvKeeperPhone).text = orderDetail.buterPhone

        // A missing served-people count shows as "0".
        requireView().findViewById<TextView>(R.id.tvServiceCount).text = getString(
            R.string.keeper_service_total,
            orderDetail.buterServPeopleNum?: "0"
        )
        // A null score becomes 0, shown as an empty bar and as the text "0.0".
        requireView().findViewById<RatingBar>(R.id.rbKeeper).rating = orderDetail.buterserviceScore ?: 0f
        requireView().findViewById<TextView>(R.id.tvGrade).text = (orderDetail.buterserviceScore ?: 0f).toString()

        requireView().findViewById<TextView>(R.id.tvServiceDecs).text = orderDetail.buterTag ?: ""
    }

    /**
     * Sets the service title and status text, then hides the person-count and extra-time rows when
     * their values are null or empty.
     */
    private fun initServiceInfo(orderDetail: OrderDetail, keeperStatusRes:Int) {
        requireView().findViewById<TextView>(R.id.tvServiceName).text = orderDetail.serviceTitle

        if (keeperStatusRes > 0){
            requireView().findViewById<TextView>(R.id.tvServiceStatus).setText(keeperStatusRes)
        }else{
            requireView().findViewById<TextView>(R.id.tvServiceStatus).text = ""
        }

        if (orderDetail.servicePersonNum.isNullOrEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.groupServicePerson).isGone = true
        } else {
            requireView().findViewById<LinearLayout>(R.id.groupServicePerson).isVisible = true
            requireView().findViewById<TextView>(R.id.tvServicePerson).text = getString(
                R.string.person_count,
                orderDetail.servicePersonNum
            )
        }

        if (orderDetail.extendTime.isNullOrEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.groupServiceInputTime).isGone = true
        } else {
            requireView().findViewById<LinearLayout>(R.id.groupServiceInputTime).isVisible = true
            requireView().findViewById<TextView>(R.id.tvServiceTime).text = orderDetail.extendTime
        }
    }

    /**
     * The total fee is shown as given, while the service, insurance and voucher fees go through
     * the rmb_amount format.
     */
    private fun initFeeInfo(orderDetail: OrderDetail) {
        requireView().findViewById<TextView>(R.id.tvTotalFee).text = orderDetail.totalFee
        requireView().findViewById<TextView>(R.id.tvServicePrice).text = getString(
            R.string.rmb_amount,
            orderDetail.serviceFee
        )
        requireView().findViewById<TextView>(R.id.tvInsurancePrice).text = getString(
            R.string.rmb_amount,
            orderDetail.insuranceFee
        )
        requireView().findViewById<TextView>(R.id.tvVoucherAmount).text = getString(
            R.string.rmb_amount,
            orderDetail.ticketFee
        )
    }

    /**
     * This runs after initFeeInfo, so when a ticket exists its plain price replaces the formatted
     * voucher amount in tvVoucherAmount.
     */
    private fun initVoucherInfo(orderDetail: OrderDetail){
        orderDetail.ticket?.let {ticket ->
            requireView().findViewById<ConstraintLayout>(R.id.groupVoucher).isVisible = true
            // BigDecimal drops trailing zeros, so 20.00 shows as 20 and 12.50 as 12.5, and
            // toPlainString avoids exponent notation.
            requireView().findViewById<TextView>(R.id.tvVoucherAmount).text = BigDecimal(ticket.price).stripTrailingZeros().toPlainString()
            requireView().findViewById<TextView>(R.id.tvTitle).text = ticket.name
            requireView().findViewById<TextView>(R.id.tvDecs).text = ticket.getDesc(requireContext())
        }?: kotlin.run {
            requireView().findViewById<ConstraintLayout>(R.id.groupVoucher).isGone = true
        }
    }

    /**
     * Returns early once the photo group is visible, so the layout manager, adapter and item
     * decoration are attached only once. As a result, later emissions do not refresh the photo
     * list or the message.
     */
    private fun initFinishPic(orderDetail: OrderDetail) {
        if (requireView().findViewById<LinearLayout>(R.id.groupOrderPic).isVisible) return

        requireView().findViewById<LinearLayout>(R.id.groupOrderPic).isVisible = true
        requireView().findViewById<RecyclerView>(R.id.rvOrderPic).layoutManager =
            LinearLayoutManager(
                requireContext(),
                RecyclerView.HORIZONTAL,
                false
            )
        requireView().findViewById<RecyclerView>(R.id.rvOrderPic).adapter = picAdapter
        picAdapter.setEntities(orderDetail.confirmPictureList)
        // The decoration is built with 5f as its spacing argument.
        requireView().findViewById<RecyclerView>(R.id.rvOrderPic).addItemDecoration(
            LinearDecorator(
                requireContext(),
                5f
            )
        )
        requireView().findViewById<TextView>(R.id.tvOrderFinishDecs).text = orderDetail.confirmMessage
            ?: ""
    }

    /**
     * Shows the refund group, with empty text for a missing refund or missing refund fields, and a
     * status label looked up from the order's status code.
     */
    private fun initRefuseInfo(orderDetail: OrderDetail) {
        requireView().findViewById<LinearLayout>(R.id.groupRefuseInfo).isVisible = true
        requireView().findViewById<TextView>(R.id.tvRefuseAmount).text = orderDetail.refund?.refundFee?: ""
        requireView().findViewById<TextView>(R.id.tvRefuseReason).text = orderDetail.refund?.refundReason?: ""
        requireView().findViewById<TextView>(R.id.tvRefuseStatus).text = OrderStatus.getStatusNameByCode(requireContext(),orderDetail.status)
    }


}
