/*
 * Shows one keeper's profile: it reads the keeper id from the launching intent, asks
 * HouseKeeperDetailVM for the detail, services and comments, and fills the views as each LiveData
 * delivers its result. Collecting, sharing and reporting all go through the same view model, and
 * the loaded detail is kept there for later clicks. Reporting is a round trip: the report dialog
 * opens a description screen with request code 16, onActivityResult stores the returned pictures
 * and text on the view model, and submitting uploads the pictures before calling reportKeeper. As
 * the app bar collapses, the toolbar fades in while the header fades out.
 */
package com.dortavia.tourists.activity.keeper

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.dortavia.tourists.R
import com.dortavia.tourists.activity.base.BaseActivity
import com.dortavia.tourists.activity.comment.CommentListActivity
import com.dortavia.tourists.activity.keeper.report.ReportDecsActivity
import com.dortavia.tourists.repository.bean.KeeperInfo
import com.dortavia.tourists.adapter.base.BaseAdapter
import com.dortavia.tourists.ui.decorator.GridDecorator
import com.dortavia.tourists.ui.decorator.LinearDecorator
import com.dortavia.tourists.ui.dialog.KeeperMenuDialog
import com.dortavia.tourists.ui.dialog.KeeperReportDialog
import com.dortavia.tourists.ui.dialog.ServiceDecsDialog
import com.dortavia.tourists.ui.dialog.ShareDialog
import com.dortavia.tourists.ui.widget.NoneClickToolbar
import com.dortavia.tourists.ui.widget.TagGroup
import com.dortavia.tourists.utils.CarouseViewPagerHelper
import com.dortavia.tourists.utils.ImageLoadUtils
import com.dortavia.tourists.utils.KeeperAppBarStateListener
import com.dortavia.tourists.utils.OssManager
import com.dortavia.tourists.utils.ShareUtils
import com.ym.ultraviewpager.UltraViewPager
import java.math.BigDecimal

class HouseKeeperDetailActivity : BaseActivity() {

    companion object{
        @JvmStatic
        fun open(context:Context,id:String){
            // The id travels as the "id" extra. initView reads it back and uses an empty string
            // when the extra is missing.
            context.startActivity(Intent(context, HouseKeeperDetailActivity::class.java).putExtra("id",id))
        }
    }

    private val detailVM by lazy { getActivityScopeViewModel(HouseKeeperDetailVM::class.java) }

    private val serviceAdapter: KeeperServiceAdapter by lazy {
        KeeperServiceAdapter(this,false,object : BaseAdapter.ItemClickListener{
            override fun onItemClick(itemView: View, dataPos: Int) {
                // Only services with a non-empty description open the dialog, so taps on other
                // items do nothing. The dialog is anchored to the service list and centered.
                serviceAdapter.getItem(dataPos)?.takeIf { !it.serviceDesc.isNullOrEmpty() }?.apply {
                    ServiceDecsDialog(this@HouseKeeperDetailActivity,this).show(findViewById(R.id.rvService), Gravity.CENTER)
                }
            }

        })
    }

    private val commentAdapter by lazy {
        CommentAdapter(this)
    }

    private val shareDialog by lazy {
        // The dialog is built lazily on the first share click, so it captures keeperId as initView
        // set it.
        ShareDialog(this, ShareUtils.getShareKeeperReq(this,detailVM.keeperId))
    }

    private val menuDialog by lazy {
        // Choosing report clears the description and pictures from any earlier report, so each new
        // report dialog starts empty.
        KeeperMenuDialog(this){
            detailVM.reportDecs =null
            detailVM.reportPics =null
            reportDialog.show(findViewById(R.id.btnMore), Gravity.BOTTOM)
        }
    }

    private val reportDialog: KeeperReportDialog by lazy {
        // This callback gets the chosen reason. If pictures exist, they are uploaded first and
        // reportKeeper receives the uploaded list; otherwise reportKeeper gets null pictures. The
        // reportLiveData observer shows the success toast.
        KeeperReportDialog(this,{ appDictionary ->
            reportDialog.dismiss()
            showProgressDialog()
            detailVM.reportPics?.takeIf { it.isNotEmpty() }
                ?.apply {
                    observerHttpLiveData(OssManager.uploadImages(this),true,false){ pics ->
                        detailVM.reportKeeper(appDictionary,pics)
                    }
                }
                ?:kotlin.run {
                    detailVM.reportKeeper(appDictionary,null)
                }
        }){
            // This second callback opens the description screen with request code 16, which is the
            // code onActivityResult matches.
            ReportDecsActivity.open(this,16)
        }
    }

    override fun getContentViewRes() = R.layout.activity_house_keeper_detail

    override fun getFitSystemWindows() = false

    override fun initView() {
        super.initView()

        detailVM.keeperId = intent.getStringExtra("id")?:""

        // post waits until after layout, so groupParallaxHeader.bottom gives its measured position
        // rather than an unmeasured value.
        findViewById<AppBarLayout>(R.id.appBarHeader).post {
            findViewById<AppBarLayout>(R.id.appBarHeader).addOnOffsetChangedListener(object : KeeperAppBarStateListener(findViewById<LinearLayout>(R.id.groupParallaxHeader).bottom){
                override fun onStateChanged(
                        appBarLayout: AppBarLayout,
                        state: CollapsingToolbarLayoutState,
                        percentage: Float
                ) {
                    // The toolbar takes the percentage, and the header and buttons take its
                    // complement, so one fades in as the other fades out. For example, 0.25 gives
                    // the toolbar 0.25 and the header 0.75.
                    findViewById<NoneClickToolbar>(R.id.toolbar).alpha = percentage
                    findViewById<LinearLayout>(R.id.groupParallaxHeader).alpha = 1-percentage
                    findViewById<LinearLayout>(R.id.groupBtn).alpha = 1-percentage
                }

            })
        }

        initServiceLabelRecyclerView()

        initCommentRecyclerView()
    }

    override fun requestPageInfo() {
        super.requestPageInfo()
        showProgressDialog()
        // Without a known location, both coordinates are passed as null.
        detailVM.requestDetail(applicationVM.userLatLng?.latitude?.toString(),applicationVM.userLatLng?.longitude?.toString())
        detailVM.requestKeeperService()
        detailVM.requestKeeperComment()
    }

    override fun initObserver() {
        super.initObserver()
        observerHttpLiveData(detailVM.detailLiveData,true){
            // The detail is stored so that collect toggling, the comment list button and
            // initCollectStatus can read it later.
            detailVM.keeperDetail = it
            it?.apply {
                initKeeperInfo(this)
                initCollectStatus()
            }
        }
        observerHttpLiveData(detailVM.serviceLiveData,false){
            // Prices are normalized for display: "12.50" becomes "12.5", and "100.00" becomes
            // "100" because toPlainString avoids the "1E+2" form. Empty or null prices are left as
            // they are.
            it?.forEach { service -> service.servicePrice?.takeIf { price -> price.isNotEmpty() }?.let { price ->
                service.servicePrice = BigDecimal(price).stripTrailingZeros().toPlainString()
            } }
            serviceAdapter.setEntities(it)
            // The title, list and divider are hidden or shown together, depending on whether any
            // services came back.
            if (it.isNullOrEmpty()) {
                findViewById<RecyclerView>(R.id.rvService).visibility = View.GONE
                findViewById<TextView>(R.id.tvService).visibility = View.GONE
                findViewById<View>(R.id.vService).visibility = View.GONE
            } else {
                findViewById<RecyclerView>(R.id.rvService).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvService).visibility = View.VISIBLE
                findViewById<View>(R.id.vService).visibility = View.VISIBLE
            }

        }
        observerHttpLiveData(detailVM.commentLiveData,false){
            commentAdapter.setEntities(it?.rows)
            // A null response shows a count of 0.
            findViewById<TextView>(R.id.tvCommentCount).text = getString(R.string.keeper_comment,it?.total ?: 0)
        }
        observerHttpLiveData(detailVM.collectLiveData,true){
            detailVM.keeperDetail?.apply {
                // The response body is not read. The local flag is simply flipped, and both heart
                // icons are redrawn.
                isCollect = !isCollect
            }
            initCollectStatus()
        }
        observerHttpLiveData(detailVM.reportLiveData,true){
            showToast(R.string.success)
        }
    }

    private fun initCollectStatus(){
        // Both heart icons mirror the same flag. With no detail loaded, they show as unselected.
        findViewById<ImageView>(R.id.btnLike).isSelected = detailVM.keeperDetail?.isCollect ?: false
        findViewById<ImageView>(R.id.btnLikeToolbar).isSelected = detailVM.keeperDetail?.isCollect?: false
    }

    private fun initKeeperInfo(keeperInfo :KeeperInfo){
        //头像、banner
        val picArray = keeperInfo.photo_wall?.split(",")?.filter { s -> s.isNotEmpty() }
        CarouseViewPagerHelper.bindIndicatorAndViewPager(findViewById<UltraViewPager>(R.id.vpBanner),picArray,60f)
        ImageLoadUtils.loadCircleCenterCropHttpUrl(this,keeperInfo.headUrl,findViewById(R.id.ivAvatar),R.mipmap.ic_avatar_default)
        //昵称/性别年龄
        findViewById<TextView>(R.id.tvUserName).text = keeperInfo.realName
        // Sex falls back to an empty string when neither male nor female applies, and a null age
        // also becomes empty.
        findViewById<TextView>(R.id.tvUserSexAge).text = getString(R.string.sex_age,when{
            keeperInfo.isMale ->getString(R.string.male)
            keeperInfo.isFemale ->getString(R.string.female)
            else ->""
        },keeperInfo.age?:"")
        //距离
        keeperInfo.distance?.apply {
            // Only values strictly above 1000 switch to kilometres, rounded half-up to two places,
            // so "1536" shows 1.54 while "1000" stays in metres as the raw string.
            val currDistance = BigDecimal(this)
            if(currDistance > BigDecimal(1000)){
                findViewById<TextView>(R.id.tvLocation).text = (getString(R.string.kilometer,currDistance.divide(BigDecimal(1000)).setScale(2,BigDecimal.ROUND_HALF_UP).toPlainString()))
            }else{
                findViewById<TextView>(R.id.tvLocation).text = (getString(R.string.meter,this))
            }
        }?:kotlin.run {
            // With no distance, the location line is hidden entirely.
            findViewById<TextView>(R.id.tvLocation).visibility = View.GONE
        }
        //介绍
        findViewById<TextView>(R.id.tvDecs).text = keeperInfo.autograph ?:""
        //标签
        findViewById<TagGroup>(R.id.tgLabels).setTags(keeperInfo.tags)
        //从业统计
        findViewById<TextView>(R.id.tvServiceCount).text = keeperInfo.servePeopleCount ?:"0"
        findViewById<TextView>(R.id.tvGrade).text = keeperInfo.score ?:"0"
        findViewById<TextView>(R.id.tvActivityDay).text = keeperInfo.activeDays ?:"0"
    }

    /**
     * 服务标签列表
     * */
    private fun initServiceLabelRecyclerView(){
        findViewById<RecyclerView>(R.id.rvService).apply {
            adapter = serviceAdapter
            // Services are laid out three per row with 12f spacing from GridDecorator.
            layoutManager = GridLayoutManager(this@HouseKeeperDetailActivity,3)
        }
        findViewById<RecyclerView>(R.id.rvService).addItemDecoration(GridDecorator(this,12f))
    }

    /**
     * 评论列表
     * */
    private fun initCommentRecyclerView(){
        findViewById<RecyclerView>(R.id.rvComment).apply {
            adapter = commentAdapter
            layoutManager = LinearLayoutManager(this@HouseKeeperDetailActivity)
        }
        findViewById<RecyclerView>(R.id.rvComment).addItemDecoration(LinearDecorator(this,12f))
    }

    override fun initListener() {
        super.initListener()
        //返回
        findViewById<ImageView>(R.id.ivBack).setOnClickListener { finish() }
        findViewById<ImageView>(R.id.ivBackToolbar).setOnClickListener { finish() }
        //查看全部往期评论
        findViewById<TextView>(R.id.btnAllComment).setOnClickListener{
            // Before the detail has loaded, this button does nothing, because CommentListActivity
            // needs the keeper info.
            detailVM.keeperDetail?.apply {
                CommentListActivity.open(this@HouseKeeperDetailActivity,this)
            }
        }
        //收藏
        val collectClickListener = View.OnClickListener {
            // The progress dialog appears only when keeperCollectStatusChange returns true. The
            // result then arrives through collectLiveData.
            if(detailVM.keeperCollectStatusChange()){
                showProgressDialog()
            }
        }
        findViewById<ImageView>(R.id.btnLike).setOnClickListener(collectClickListener)
        findViewById<ImageView>(R.id.btnLikeToolbar).setOnClickListener(collectClickListener)
        //分享
        val shareClickListener = View.OnClickListener {
            // The dialog anchors to whichever share button was clicked, in the header or the
            // toolbar.
            shareDialog.show(it, Gravity.BOTTOM)
        }
        findViewById<ImageView>(R.id.btnShare).setOnClickListener(shareClickListener)
        findViewById<ImageView>(R.id.btnShareToolbar).setOnClickListener(shareClickListener)
        //更多
        val menuClickListener = View.OnClickListener {
            menuDialog.show(it, Gravity.BOTTOM)
        }
        findViewById<ImageView>(R.id.btnMoreToolbar).setOnClickListener(menuClickListener)
        findViewById<ImageView>(R.id.btnMore).setOnClickListener(menuClickListener)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only request code 16 is handled here, and all other codes go to the base class. A
        // cancelled result leaves the stored report values untouched.
        if(requestCode == 16){
            if(resultCode == Activity.RESULT_OK){
                detailVM.reportPics = data?.getStringArrayListExtra("pics")
                detailVM.reportDecs = data?.getStringExtra("decs")

                // The dialog counts as having input when either pictures or a description came
                // back.
                reportDialog.setDecsInputSuccess(!detailVM.reportPics.isNullOrEmpty()||!detailVM.reportDecs.isNullOrEmpty())
            }
        }else{
            super.onActivityResult(requestCode, resultCode, data)
        }
    }
}
