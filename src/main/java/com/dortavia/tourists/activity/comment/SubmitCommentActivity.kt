/*
 * Collects a review for one order, whose id comes from the launching intent. It loads the order
 * detail to fill a read-only header card and builds toggleable quick-comment chips from the
 * dictionary. On submit it sends the order id, two star ratings, the free text and the selected
 * chip labels. Chip selection lives only in each chip view's selected flag. A successful submit
 * shows a toast, passes the order id to applicationVM and closes the screen.
 */
package com.dortavia.tourists.activity.comment

import android.content.Context
import android.content.Intent
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import com.dortavia.tourists.R
import com.dortavia.tourists.activity.base.BaseActivity
import com.dortavia.tourists.repository.bean.AppDictionary
import com.dortavia.tourists.repository.request.OrderDetailRequest
import com.dortavia.tourists.repository.request.SubmitCommentRequest
import com.dortavia.tourists.utils.DictionaryUtils
import com.dortavia.tourists.utils.ImageLoadUtils
import com.dortavia.tourists.utils.toSplitString
import com.nex3z.flowlayout.FlowLayout

class SubmitCommentActivity : BaseActivity(), View.OnClickListener{

    companion object{
        @JvmStatic
        fun open(context: Context, orderId: String){
            // The "orderId" extra key must match the one read by the orderId property.
            context.startActivity(Intent(context, SubmitCommentActivity::class.java).putExtra("orderId",orderId))
        }
    }

    private val submitCommentRequest by lazy { SubmitCommentRequest() }

    private val orderDetailRequest by lazy { OrderDetailRequest() }

    private val orderId :String by lazy {
        // A missing extra becomes an empty string, which is still passed to both the detail and
        // submit requests.
        intent.getStringExtra("orderId")?:""
    }

    override fun initView() {
        super.initView()
        initTitle(R.string.title_submit_comment)
        initQuickCommentLabel()
    }

    override fun requestPageInfo() {
        super.requestPageInfo()
        showProgressDialog()
        orderDetailRequest.getOrderDetail(orderId)
    }

    override fun initObserver() {
        super.initObserver()
        observerHttpLiveData(submitCommentRequest.liveData, true){
            showToast(R.string.success)
            applicationVM.onOrderStatusChange(orderId)
            finish()
        }

        observerHttpLiveData(orderDetailRequest.liveData, true){
            // A null payload leaves the header views as the layout defines them.
            it?.also {
                ImageLoadUtils.loadCenterCropHttpUrl(this@SubmitCommentActivity,it.headUrl,findViewById<ImageView>(R.id.ivKeeperAvatar))
                findViewById<TextView>(R.id.tvKeeperName).text = it.buterName
                // An unknown sex and an empty age give a sex/age text of a single space.
                val sex = if (it.isMaleKeeper()) getString(R.string.male) else if (it.isFemaleKeeper()) getString(R.string.female) else ""
                val age = if (it.buterAge.isNullOrEmpty()) "" else getString(R.string.user_age,it.buterAge)
                findViewById<TextView>(R.id.tvKeeperSexAge).text = "$sex $age"
                // A null service count is shown as "0".
                findViewById<TextView>(R.id.tvServiceCount).text = getString(R.string.keeper_service_total, it.buterServPeopleNum ?: "0")
                findViewById<RatingBar>(R.id.rbKeeper).rating = it.buterserviceScore?:0.0f
                // The grade is the float's default text, so 4.5f shows "4.5" and a null score
                // shows "0.0".
                findViewById<TextView>(R.id.tvGrade).text = "${it.buterserviceScore?:0.0f}"
                findViewById<TextView>(R.id.tvServiceDecs).text = it.buterTag?:""
            }
        }
    }

    private fun initQuickCommentLabel(){
        // This single params object is shared by every chip added below, so all chips get the same
        // margins.
        val layoutParams = ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.WRAP_CONTENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT)
        // Converts dp to pixels and truncates the result; at density 2.0, 10dp gives 20px and 8dp
        // gives 16px.
        layoutParams.topMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, resources.displayMetrics).toInt()
        layoutParams.marginStart = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, resources.displayMetrics).toInt()
        // A null dictionary list adds no chips.
        DictionaryUtils.getQuickCommentLabel()?.forEach {label->
            findViewById<FlowLayout>(R.id.flKeeper).addView(createQuickCommentLabel(label), layoutParams)
        }

    }

    private fun createQuickCommentLabel(label: AppDictionary): View{
        // The view is inflated without a parent, so the margins passed to addView are the ones
        // that take effect.
        val view = layoutInflater.inflate(R.layout.list_hot_service_label, null)
        view.findViewById<TextView>(R.id.tvServiceLabel).text = label.dictLabel
        view.setOnClickListener(this)
        // The tag carries the dictionary entry back to getSelectedQuickCommentLabels at submit
        // time.
        view.tag = label
        return view
    }

    override fun initListener() {
        super.initListener()
        // ratings below one star are reset to one
        findViewById<RatingBar>(R.id.rbKeeperRating).setOnRatingBarChangeListener { ratingBar, rating, fromUser ->
            if (fromUser){
                // The label is chosen from the raw rating before any reset. A sub-one rating falls
                // to rating1, which is also the label for the reset value of 1.
                findViewById<TextView>(R.id.tvRatingLabel).setText(getRatingLabel(rating))
                if(rating<1){
                    findViewById<RatingBar>(R.id.rbKeeperRating).rating = 1f
                }
            }
        }

        findViewById<RatingBar>(R.id.rbServiceRating).setOnRatingBarChangeListener { ratingBar, rating, fromUser ->
            if (fromUser){
                findViewById<TextView>(R.id.tvServiceRatingLabel).setText(getRatingLabel(rating))
                if(rating<1){
                    findViewById<RatingBar>(R.id.rbServiceRating).rating = 1f
                }
            }
        }

        // Ratings are sent as Float text, so four stars becomes "4.0".
        findViewById<TextView>(R.id.btnSubmit).setOnClickListener{
            showProgressDialog()
            submitCommentRequest.submit(
                orderId,
                findViewById<RatingBar>(R.id.rbKeeperRating).rating.toString(),
                findViewById<RatingBar>(R.id.rbServiceRating).rating.toString(),
                findViewById<EditText>(R.id.etServiceDecs).text.toString(),
                getSelectedQuickCommentLabels())
        }
    }

    /**
     * Joins the dictLabel of each selected chip, not an id, in child order with "," between them.
     * The request sends them as its tagId. Children whose tag is not an AppDictionary are dropped.
     */
    private fun getSelectedQuickCommentLabels(): String{
        return (0 until findViewById<FlowLayout>(R.id.flKeeper).childCount)
            .map { findViewById<FlowLayout>(R.id.flKeeper).getChildAt(it) }
            .filter { it.isSelected }
            .map { it.tag as? AppDictionary }
            .map { it?.dictLabel }
            .filterNotNull()
            .toSplitString(",")
    }

    /**
     * The selected flag is the only selection state; getSelectedQuickCommentLabels reads it back
     * at submit time.
     */
    override fun onClick(v: View) {
        v.isSelected = !v.isSelected
    }

    /**
     * The lower bounds are strict except for five stars. For example, 4.5 maps to rating4, 4.0 to
     * rating3, 2.0 to rating1 and 5.0 to rating5.
     */
    private fun getRatingLabel(rating: Float): Int{
        return when{
            rating >= 5 -> R.string.rating5
            rating > 4 -> R.string.rating4
            rating > 3 -> R.string.rating3
            rating > 2 -> R.string.rating2
            else -> R.string.rating1
        }
    }

    override fun getContentViewRes(): Int {
        // This layout must contain every view id looked up above, including both rating bars and
        // the flKeeper chip container.
        return R.layout.activity_submit_comment
    }
}
