/*
 * A base fragment that inflates a layout, runs setup hooks in a fixed order, and gives subclasses
 * view-model providers, a progress dialog, a toolbar setup, and flows for permissions, photo
 * picking and phone calls. The permission flow starts in requestPermission. It stores the request
 * code in the activity-scoped PermissionViewModel, then either opens PermissionActivity or reports
 * the permission as granted straight away. onActivityResult turns the page's result into
 * onPermissionRequestCallBack. For the photo code that callback opens the Matisse picker, and for
 * the phone code it starts a call or the dialer. Subclasses supply getContentViewRes and override
 * the init hooks they need.
 */
package com.dortavia.tourists.activity.base

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.appbar.AppBarLayout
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

open class BaseFragment : Fragment(), HttpDelegate {

    /**
     * The three providers scope view models to this fragment, its host activity and the
     * application. They are lazy, so the fragment must be attached before first use.
     */
    override val mFragmentProvider: ViewModelProvider by lazy { ViewModelProvider(this) }
    override val mActivityProvider: ViewModelProvider by lazy { ViewModelProvider(requireActivity()) }
    override val mApplicationProvider: ViewModelProvider by lazy {
        ViewModelProvider(
            requireContext().applicationContext as TouristsApplication,
            getAppFactory(requireActivity())
        )
    }
    /**
     * A fragment has no owning BaseActivity here, so this is always null. Code that needs an owner
     * should use ownerFragment.
     */
    override val ownerActivity: BaseActivity?
        get() = null
    override val ownerFragment: BaseFragment get() = this
    /**
     * The dialog is built on first show or dismiss, so it needs an attached context at that
     * moment.
     */
    private val progressDialog: Dialog by lazy {
        DialogUtil.createProgressDialog(requireContext())
    }
    override val applicationVM: ApplicationViewModel by lazy { getApplicationScopeViewModel(ApplicationViewModel::class.java) }

    /**
     * This is activity-scoped so the request code, photo count and phone number survive the
     * PermissionActivity round trip. Other fragments of the same activity share them.
     */
    private val permissionVM by lazy { getActivityScopeViewModel(PermissionViewModel::class.java) }

    private val permissionUtil by lazy { PermissionUtil(requireContext()) }

    protected open fun hideSoftInput(v: View) {
        val manager = requireActivity().getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        manager.hideSoftInputFromWindow(v.windowToken, 0)
    }

    protected open fun showSoftInput(v: View?) {
        val manager = requireActivity().getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        // The soft input is toggled only when the view is not already the active input target.
        if (!manager.isActive(v)) {
            manager.toggleSoftInput(0, InputMethodManager.SHOW_FORCED)
        }
    }

    protected fun initEnterListener(editText: EditText, doAfter: (text: String) -> Unit) {
        // The listener returns true for every action, so actions other than search or send, such
        // as Done, are consumed and do nothing.
        editText.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_SEND) {
                doAfter.invoke(v.text.toString())
            }
            true
        }
    }

    /**
     * 添加顶部工具条
     */
    protected fun initTitle(titleRes: Int, decsRes: Int? = null, menuStrRes: Int? = null, bgRes:Int? = null, menuClick: (() -> Unit)? = null, backClick: (() -> Unit)? = null) {
        // A null description or menu resource becomes an empty string, which leaves the menu
        // button unset in the string overload.
        val title = getString(titleRes)
        val decs = decsRes?.let { getString(it) } ?: ""
        val menuStr = menuStrRes?.let { getString(it) } ?: ""
        initTitle(title, decs, menuStr, bgRes, menuClick, backClick)
    }

    protected fun initTitle(title: String, decs: String = "", menuStr: String = "", bgRes: Int? = null, menuClick: (() -> Unit)? = null, backClick: (() -> Unit)? = null) {
        requireView().findViewById<TextView>(R.id.tvTitle).text = title
        // With an empty menu string, btnMenu keeps its layout text and gets no click listener.
        if (menuStr.isNotEmpty()) {
            requireView().findViewById<TextView>(R.id.btnMenu).text = menuStr
            requireView().findViewById<TextView>(R.id.btnMenu).setOnClickListener {
                menuClick?.invoke()
            }
        }
        // The nullable lookup lets layouts without tvDecs still use this toolbar setup.
        requireView().findViewById<TextView?>(R.id.tvDecs)?.text = decs
        requireView().findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            // When backClick is null, the safe call yields null and the activity is finished. A
            // supplied backClick replaces finishing entirely.
            backClick?.invoke() ?: run {
                requireActivity().finish()
            }
        }
        // Tapping the title behaves exactly like the back icon.
        requireView().findViewById<TextView>(R.id.tvTitle).setOnClickListener {
            backClick?.invoke() ?: run {
                requireActivity().finish()
            }
        }
        // bgRes is resolved as a color resource, not a drawable.
        bgRes?.let {
            requireView().findViewById<AppBarLayout>(R.id.appBar).setBackgroundColor(ContextCompat.getColor(requireContext(), it))
        }
    }

    fun copyToBoard(text: String, toastHint: Int) {
        val cmb = requireActivity().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        cmb.setPrimaryClip(ClipData.newPlainText("text", text))
        showToast(getString(toastHint))
    }

    override fun showProgressDialog() {
        progressDialog.show()
    }

    override fun dismissProgressDialog() {
        progressDialog.dismiss()
    }

    /**
     * A value of -1 means the subclass has no layout, and onCreateView then falls back to
     * Fragment's own behavior.
     */
    protected open fun getContentViewRes(): Int {
        return -1
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Any positive id is inflated with attachToRoot false, because the fragment manager
        // attaches the view itself.
        return if (getContentViewRes() > 0) {
            inflater.inflate(getContentViewRes(), container, false)
        } else {
            super.onCreateView(inflater, container, savedInstanceState)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The hooks run as views, delegate, observers, listeners and then requestInfo, so
        // requested data arrives after observers exist.
        initView()
        onDelegateInit()
        initObserver()
        initListener()
        requestInfo()
    }

    protected open fun initView() {}
    protected open fun initObserver() {}
    protected open fun initListener() {}
    protected open fun requestInfo() {}
    /**********************************  权限申请  ***********************************************/
    protected open fun requestPermission(requestCode: Int, vararg permissionArray: String) {
        // Stored before branching because the permission page's result does not carry the original
        // code and reads it back from here.
        permissionVM.permissionRequestCode = requestCode
        // Below Android M, or with no permissions given, the callback reports granted without
        // opening any page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissionArray.isNotEmpty()) {
            // PermissionActivity opens only when PermissionUtil.permissionSet returns true for
            // these permissions.
            if (permissionUtil.permissionSet(permissionArray)) {
                startPermissionActivity(*permissionArray)
                return
            }
        }
        onPermissionRequestCallBack(requestCode, true)
    }

    private fun startPermissionActivity(vararg permissionArray: String) {
        val intent = Intent(requireContext(), PermissionActivity::class.java)
        intent.putExtra(PermissionActivity.EXTRA_PERMISSIONS, permissionArray)
        // The result comes back to onActivityResult under PERMISSION_REQUEST_CODE.
        startActivityForResult(intent, PermissionViewModel.PERMISSION_REQUEST_CODE)
    }

    protected open fun onPermissionRequestCallBack(requestCode: Int, hasPermission: Boolean) {
        if (requestCode == PermissionViewModel.PHOTO_REQUEST_PERMISSION_CODE) {
            if (hasPermission) {
                // Camera captures are written into cache/img. The folder is created if it is
                // absent and is given to CaptureStrategy with the provider authority.
                val photoDir = File(requireContext().cacheDir, "img")
                if (!photoDir.exists()) {
                    photoDir.mkdirs()
                }
                // maxSelectable comes from the photoNum stored by showPhotoPicker. Selected paths
                // return under PHOTO_REQUEST_CODE.
                Matisse.from(this)
                    .choose(MimeType.ofImage())
                    .countable(true)
                    .maxSelectable(permissionVM.photoNum)
                    .capture(true)
                    .captureStrategy(
                        CaptureStrategy(
                            true,
                            "com.dortavia.tourists.ImageProvider",
                            photoDir.absolutePath
                        )
                    )
                    .thumbnailScale(0.6f)
                    .imageEngine(GlideEngine())
                    .forResult(PermissionViewModel.PHOTO_REQUEST_CODE)
            } else {
                showToast("缺少权限！")
            }
        }else if (requestCode == PermissionViewModel.PHONE_REQUEST_CODE) {
            // When granted, ACTION_CALL places the call directly. When denied, ACTION_DIAL only
            // opens the dialer with the number filled in. For phone 12345 the URI is tel:12345.
            val intent = Intent(if (hasPermission) Intent.ACTION_CALL else Intent.ACTION_DIAL)
            intent.data = Uri.parse("tel:${permissionVM.phone}")
            startActivity(intent)
        }
    }

    protected open fun showPhotoPicker(num: Int) {
        permissionVM.photoNum = num
        // Storage read, storage write and camera are requested together. Any denial reported by
        // the permission page shows the missing-permission toast.
        requestPermission(PermissionViewModel.PHOTO_REQUEST_PERMISSION_CODE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when(requestCode){
            PermissionViewModel.PERMISSION_REQUEST_CODE -> {
                // Only RESULT_OK reports granted; RESULT_FIRST_USER (denied) and RESULT_CANCELED
                // (page closed) both report denied.
                if (resultCode != Activity.RESULT_OK) {
                    onPermissionRequestCallBack(permissionVM.permissionRequestCode, false)
                } else {
                    onPermissionRequestCallBack(permissionVM.permissionRequestCode, true)
                }
            }
            PermissionViewModel.PHOTO_REQUEST_CODE -> {
                if (resultCode == Activity.RESULT_OK) {
                    // A canceled picker delivers nothing, so onPhotoSelect runs only on RESULT_OK.
                    onPhotoSelect(Matisse.obtainPathResult(data))
                }
            }
        }
    }

    /**
     * Subclasses receive the selected file paths here. The base version ignores them.
     */
    protected open fun onPhotoSelect(paths: List<String>?) {}

    protected open fun callPhone(v: View, phone: String?){
        // A null or empty number shows an error toast and skips the confirm dialog.
        if (phone.isNullOrEmpty()) {
            showToast(getString(R.string.phone_error))
        } else {
            ConfirmDialog(requireActivity(), getString(R.string.confirm_call_phone, phone), object : ConfirmDialog.OnConfirmListener() {
                override fun onConfirm() {
                    // Saved before requesting because the phone callback builds the tel: URI from
                    // the ViewModel, not from this closure.
                    permissionVM.phone = phone
                    requestPermission(PermissionViewModel.PHONE_REQUEST_CODE, Manifest.permission.CALL_PHONE)
                }
            }, true).show(v)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Delegate teardown runs after the fragment's own onDestroy.
        onDelegateDestroy()
    }
}
