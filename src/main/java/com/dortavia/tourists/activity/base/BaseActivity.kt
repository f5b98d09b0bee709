/*
 * Base activity that sets the layout and transparent status bar in onCreate, then calls its init
 * hooks in a fixed order for subclasses to override. A PermissionViewModel holds the pending
 * request code, photo count and phone number while the permission page is open. requestPermission
 * either opens that page or calls onPermissionRequestCallBack at once, and onActivityResult sends
 * the page's answer back to the same callback. The photo picker and phone calls both go through
 * this permission path.
 */
package com.dortavia.tourists.activity.base

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.google.android.material.appbar.AppBarLayout
import com.gyf.barlibrary.ImmersionBar
import com.dortavia.tourists.R
import com.dortavia.tourists.TouristsApplication
import com.dortavia.tourists.activity.PermissionActivity
import com.dortavia.tourists.delegate.HttpDelegate
import com.dortavia.tourists.ui.dialog.ConfirmDialog
import com.dortavia.tourists.ui.dialog.DialogUtil
import com.dortavia.tourists.utils.PermissionUtil
import com.dortavia.tourists.vm.ApplicationViewModel
import com.dortavia.tourists.vm.PermissionViewModel
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.engine.impl.GlideEngine
import com.zhihu.matisse.internal.entity.CaptureStrategy

import java.io.File

open class BaseActivity : AppCompatActivity(), HttpDelegate {
    /**
     * Starts null, and nothing in this class assigns it, because an activity has no fragment scope
     * of its own.
     */
    override var mFragmentProvider: ViewModelProvider? = null
    override val mActivityProvider by lazy { ViewModelProvider(this) }
    override val mApplicationProvider by lazy {
        // The application object is the store owner, so view models from this provider are shared
        // by every activity that uses it rather than tied to this one.
        ViewModelProvider(applicationContext as TouristsApplication, getAppFactory(this))
    }
    override val applicationVM: ApplicationViewModel by lazy {
        getApplicationScopeViewModel(ApplicationViewModel::class.java)
    }
    private var mImmersionBar: ImmersionBar? = null
    /**
     * Built on first use, so a dismiss before any show still creates the dialog.
     */
    private val progressDialog: Dialog by lazy { DialogUtil.createProgressDialog(this) }
    /**
     * Activity-scoped, so the stored request code, photo count and phone number survive a
     * configuration change while the permission page is in front.
     */
    private val permissionVM: PermissionViewModel by lazy { getActivityScopeViewModel(PermissionViewModel::class.java) }
    private val permissionUtil: PermissionUtil by lazy { PermissionUtil(this) }
    protected open fun initView() {}
    protected open fun initListener() {}

    /**
     * setContentView runs before initView so that views can be found there. After that the order
     * is initView, onDelegateInit, initObserver, initListener, requestPageInfo, and subclasses
     * should override these hooks rather than onCreate.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The default of -1 skips setContentView, leaving the subclass to set its own view.
        if (getContentViewRes() > 0) {
            setContentView(getContentViewRes())
        }

        // A non-null margin view takes priority, and only when there is none is the
        // fitsSystemWindows setting used.
        if (isTransparentStatusBar()) {
            val marginView = getMarginView()
            if (marginView != null) {
                initImmersionBar(marginView)
            } else {
                initImmersionBar(getFitSystemWindows())
            }
        }
        initView()
        onDelegateInit()
        initObserver()
        initListener()
        requestPageInfo()
    }

    protected open fun getContentViewRes(): Int = -1

    protected open fun requestPageInfo() {}

    override val ownerActivity: BaseActivity
        get() = this
    override val ownerFragment: BaseFragment?
        get() = null

    protected open fun initObserver() {
        // By default any value posted to pageFinishLiveData finishes this activity, whatever code
        // it carries.
        applicationVM.pageFinishLiveData.observeInActivity(this, Observer<String?> { code ->
            run {
                onPageFinishCommandFromLiveData(
                    code
                )
            }
        })
    }

    /**
     * Resolves the string resources and hands them to the String overload. A null description or
     * menu becomes an empty string.
     */
    protected fun initTitle(
        titleRes: Int, decsRes: Int? = null, menuStrRes: Int? = null,
        bgRes: Int? = null, menuClick: (() -> Unit)? = null, backClick: (() -> Unit)? = null
    ) {
        val title = getString(titleRes)
        val decs = decsRes?.let { getString(it) } ?: ""
        val menuStr = menuStrRes?.let { getString(it) } ?: ""
        initTitle(title, decs, menuStr, bgRes, menuClick, backClick)
    }

    /**
     * The layout must contain tvTitle, tvDecs and ivBack, plus btnMenu when menuStr is not empty
     * and appBar when bgRes is given.
     */
    protected fun initTitle(
        title: String, decs: String = "", menuStr: String = "",
        bgRes: Int? = null, menuClick: (() -> Unit)? = null, backClick: (() -> Unit)? = null
    ) {
        findViewById<TextView>(R.id.tvTitle).text = title
        // With an empty menuStr, btnMenu keeps its own text and gets no listener.
        if (menuStr.isNotEmpty()) {
            findViewById<TextView>(R.id.btnMenu).text = menuStr
            findViewById<TextView>(R.id.btnMenu).setOnClickListener { menuClick?.invoke() }
        }
        findViewById<TextView>(R.id.tvDecs).text = decs
        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            // With no backClick, null ?: finish() finishes the activity. With a backClick, invoke
            // returns Unit, which is not null, so finish is skipped.
            backClick?.invoke() ?: finish()
        }

        // Tapping the title does the same as tapping the back arrow.
        findViewById<TextView>(R.id.tvTitle).setOnClickListener {
            backClick?.invoke() ?: finish()
        }

        if (bgRes != null) {
            // bgRes is a color resource id, resolved through ContextCompat before it is applied.
            findViewById<AppBarLayout>(R.id.appBar).setBackgroundColor(
                ContextCompat.getColor(this, bgRes)
            )
        }
    }

    /**
     * The code is ignored here, and subclasses can override this to react only to certain codes.
     */
    protected open fun onPageFinishCommandFromLiveData(code: String?) {
        finish()
    }

    override fun showProgressDialog() {
        progressDialog.show()
    }

    override fun dismissProgressDialog() {
        progressDialog.dismiss()
    }

    protected open fun initImmersionBar(marginView: View) {
        initImmersionBar(marginView, true)
    }

    protected open fun initImmersionBar(marginView: View, isDarkFont: Boolean) {
        val immersionBar = ImmersionBar.with(this)
        immersionBar.transparentStatusBar().barAlpha(0f)
            .statusBarDarkFont(isDarkFont, 0.2f)
            .keyboardEnable(true)
            .fullScreen(false)
            .titleBarMarginTop(marginView)
            .init()
        // Kept so that onDestroy can release it.
        mImmersionBar = immersionBar
    }

    protected open fun initImmersionBar(fitSystemWindow: Boolean) {
        // Uses the overridable isDarkFont property, so subclasses can change the font color
        // without overriding this method.
        initImmersionBar(fitSystemWindow, isDarkFont)
    }

    protected open fun initImmersionBar(fitSystemWindow: Boolean, isDarkFont: Boolean) {
        initImmersionBar(fitSystemWindow, -1, isDarkFont)
    }

    protected open fun initImmersionBar(
        fitSystemWindow: Boolean, statusBarColorRes: Int,
        isDarkFont: Boolean
    ) {
        val immersionBar = ImmersionBar.with(this)
        // A positive resource id also sets a status bar color. The two-argument overload passes
        // -1, which takes the branch without a color.
        if (statusBarColorRes > 0) {
            immersionBar.transparentStatusBar().barAlpha(0f)
                .statusBarColor(statusBarColorRes)
                .statusBarDarkFont(isDarkFont, 0.2f)
                .keyboardEnable(true)
                .fullScreen(false)
                .fitsSystemWindows(fitSystemWindow)
                .init()
        } else {
            immersionBar.transparentStatusBar().barAlpha(0f)
                .statusBarDarkFont(isDarkFont, 0.2f)
                .keyboardEnable(true)
                .fullScreen(false)
                .fitsSystemWindows(fitSystemWindow)
                .init()
        }
        mImmersionBar = immersionBar
    }

    protected open fun getFitSystemWindows(): Boolean = true

    protected open fun getMarginView(): View? = null

    protected open val isDarkFont: Boolean
        get() = true

    protected open fun isTransparentStatusBar(): Boolean = true

    /**
     * The bar is destroyed after super.onDestroy, and the delegate teardown runs last.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (mImmersionBar != null) {
            mImmersionBar!!.destroy()
        }
        onDelegateDestroy()
    }

    /**
     * Every launch through this activity gets the slide animation, including the phone intents.
     */
    override fun startActivity(intent: Intent) {
        super.startActivity(intent)
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
    }

    override fun startActivityForResult(intent: Intent, requestCode: Int) {
        super.startActivityForResult(intent, requestCode)
        // Covers the launch of the permission page as well.
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
    }

    /**
     * 隐藏软键盘
     */
    open fun hideSoftInput(v: View) {
        val imm =
            getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(v.windowToken, 0)
    }

    /**
     * 显示或者隐藏键盘
     */
    protected open fun showSoftInput(v: View) {
        val imm =
            getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        // toggleSoftInput flips the keyboard state instead of forcing it to show, so it is only
        // called when the view is not already the active input target.
        if (!imm.isActive(v)) {
            imm.toggleSoftInput(
                0,
                InputMethodManager.HIDE_NOT_ALWAYS
            )
        }
    }

    /**
     * 请求权限
     */
    protected open fun requestPermission(
        requestCode: Int,
        vararg permissionArray: String
    ) {
        // The code is kept in the view model because the answer may arrive later through
        // onActivityResult from the permission page, which has to route it back to the right caller.
        permissionVM.permissionRequestCode = requestCode
        // Below API 23, or with no permissions asked for, the request is reported as granted
        // straight away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissionArray.isNotEmpty()) {
            // When permissionSet returns true the permission page opens. When it returns false the
            // request is reported as granted without the page.
            if (permissionUtil.permissionSet(permissionArray)) {
                startPermissionActivity(*permissionArray)
            } else {
                onPermissionRequestCallBack(requestCode, true)
            }
        } else {
            onPermissionRequestCallBack(requestCode, true)
        }
    }

    /**
     * 启动权限申请页
     */
    private fun startPermissionActivity(vararg permissionArray: String) {
        // The page's answer comes back under PERMISSION_REQUEST_CODE, not the caller's code, which
        // is why the caller's code is kept in the view model.
        val intent = Intent(this, PermissionActivity::class.java)
        intent.putExtra(PermissionActivity.EXTRA_PERMISSIONS, permissionArray)
        startActivityForResult(intent, PermissionViewModel.PERMISSION_REQUEST_CODE)
    }

    /**
     * 权限请求回调
     */
    protected open fun onPermissionRequestCallBack(
        requestCode: Int,
        hasPermission: Boolean
    ) {
        // The photo and phone codes are handled here, so an override must call super for the photo
        // picker and calling to keep working.
        when (requestCode) {
            PermissionViewModel.PHOTO_REQUEST_PERMISSION_CODE -> {
                if (hasPermission) {
                    // Captured photos are stored under the cache directory's img folder, which is
                    // created on demand, and are handed out through the given provider authority.
                    val photoDir = File(cacheDir, "img")
                    if (!photoDir.exists()) {
                        photoDir.mkdirs()
                    }
                    // Picked paths come back under PHOTO_REQUEST_CODE and reach onPhotoSelect only
                    // with RESULT_OK. A cancel calls nothing.
                    Matisse.from(this)
                        .choose(MimeType.ofImage())//只显示图片
                        .countable(true)//true:选中后显示数字;false:选中后显示对号
                        .maxSelectable(permissionVM.photoNum)//最大选择数量
                        .capture(true)
                        .captureStrategy(
                            CaptureStrategy(
                                true,
                                "com.dortavia.tourists.ImageProvider",
                                photoDir.absolutePath
                            )
                        )
                        .thumbnailScale(0.6f)//缩放比例
                        .imageEngine(GlideEngine())//图片加载引擎
                        .forResult(PermissionViewModel.PHOTO_REQUEST_CODE)//请求码，用于区分不同的返回结果
                } else {
                    // On denial only a toast is shown, and onPhotoSelect is not called.
                    showToast("缺少权限！")
                }
            }
            // If permission is granted, ACTION_CALL dials at once. If it is denied, ACTION_DIAL
            // opens the dialer with the number filled in, so the user can still call by hand.
            PermissionViewModel.PHONE_REQUEST_CODE -> {
                val intent = Intent(
                    if (hasPermission) Intent.ACTION_CALL else Intent.ACTION_DIAL
                )
                // The number comes from the view model set by callPhone, so 123 becomes tel:123.
                intent.data = Uri.parse("tel:${permissionVM.phone}")
                startActivity(intent)
            }
        }
    }

    /**
     * 相册选择
     * @param num 选择照片最大数量
     */
    open fun showPhotoPicker(num: Int) {
        // Stored before the request because the picker reads it in the callback, possibly only
        // after the permission page returns.
        permissionVM.photoNum = num
        requestPermission(
            PermissionViewModel.PHOTO_REQUEST_PERMISSION_CODE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            PermissionViewModel.PERMISSION_REQUEST_CODE -> {
                // Only RESULT_OK from the permission page means granted; result code 1 (denied) and
                // a closed page count as denied. The original request code comes back from the
                // view model, not from this result.
                if (resultCode != Activity.RESULT_OK) {
                    onPermissionRequestCallBack(permissionVM.permissionRequestCode, false)
                } else {
                    onPermissionRequestCallBack(permissionVM.permissionRequestCode, true)
                }
            }

            PermissionViewModel.PHOTO_REQUEST_CODE -> {
                if (resultCode == Activity.RESULT_OK) {
                    // Gives the picked file paths to the subclass hook.
                    onPhotoSelect(Matisse.obtainPathResult(data))
                }
            }
        }
    }

    /**
     * Empty by default. Subclasses override it to receive the chosen paths.
     */
    protected open fun onPhotoSelect(paths: List<String>?) {}

    /**
     * 拨打电话
     */
    protected open fun callPhone(
        v: View,
        phone: String?
    ) {
        // A null or empty number shows an error toast, and no dialog appears.
        if (phone.isNullOrEmpty()) {
            showToast(R.string.phone_error)
            return
        }
        ConfirmDialog(this, getString(R.string.confirm_call_phone, phone),
            object :
                ConfirmDialog.OnConfirmListener() {
                override fun onConfirm() {
                    // Confirming goes through the permission-checked callPhone below rather than
                    // calling directly.
                    callPhone(phone)
                }

            }, true
        ).show(v)
    }

    /**
     * 拨打电话
     */
    open fun callPhone(phone: String) {
        // Stored before the request so the callback can build the tel URI after the permission
        // page returns.
        permissionVM.phone = phone
        requestPermission(
            PermissionViewModel.PHONE_REQUEST_CODE, Manifest.permission.CALL_PHONE
        )
    }
}
