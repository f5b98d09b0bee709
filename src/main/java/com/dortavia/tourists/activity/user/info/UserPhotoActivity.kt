/*
 * Shows the signed-in user's photo wall in a four-column grid and lets the user add, delete and
 * reorder photos. Picked pictures are uploaded first, and then UserPhotoVM sends the whole list. A
 * successful update calls applicationVM.updateUserInfo, and the refreshed user info either reloads
 * the grid or, while editing, closes the screen. The title menu enters edit mode once; after that
 * the same menu deletes the selected photos, and the confirm button saves the current list.
 */
package com.dortavia.tourists.activity.user.info

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import com.dortavia.tourists.R
import com.dortavia.tourists.activity.base.BaseActivity
import com.dortavia.tourists.adapter.helper.SimpleItemTouchHelperCallback
import com.dortavia.tourists.repository.bean.UserInfo
import com.dortavia.tourists.repository.local.JYUser
import com.dortavia.tourists.ui.decorator.GridDecorator
import com.dortavia.tourists.utils.OssManager
import kotlinx.android.synthetic.main.activity_user_photo.*

class UserPhotoActivity : BaseActivity() {

    companion object {

        @JvmStatic
        fun open(context: Context) {
            context.startActivity(Intent(context, UserPhotoActivity::class.java))
        }

    }

    private val photoVM: UserPhotoVM by lazy {
        getActivityScopeViewModel(UserPhotoVM::class.java)
    }

    internal val adapter: UserPhotoAdapter by lazy {
        UserPhotoAdapter(this) {
            // The picker is capped at 9 minus the photos already shown, the same 9 at which the
            // adapter hides this add cell. For example, with 3 photos the user can pick at most 6 more.
            showPhotoPicker(9 - adapter.entities.size)
        }
    }

    private val mItemTouchHelper: ItemTouchHelper by lazy {
        ItemTouchHelper(SimpleItemTouchHelperCallback(adapter))
    }

    override fun getContentViewRes(): Int = R.layout.activity_user_photo

    override fun initView() {
        super.initView()
        // The menu works in two stages. The first tap enters edit mode and relabels the menu
        // delete. Later taps remove the selected photos only from the local list, and nothing is
        // sent until btnConfirm is pressed.
        initTitle(R.string.title_user_photo, menuStrRes = R.string.edit, menuClick = {
            if (adapter.isEditMode) {
                adapter.entities.removeAll(adapter.selectPhoto)
                adapter.notifyDataSetChanged()
            } else {
                adapter.isEditMode = true
                btnConfirm.visibility = View.VISIBLE
                btnMenu.setText(R.string.delete)
                // Dragging is attached only here, and in edit mode the adapter shows no add cell,
                // so drag positions map straight onto entities indices.
                mItemTouchHelper.attachToRecyclerView(rvPhoto)
            }
        })
        rvPhoto.adapter = adapter
        rvPhoto.layoutManager = GridLayoutManager(this, 4)
        rvPhoto.addItemDecoration(GridDecorator(this, 2F))
        // The grid starts from the cached user info; later refreshes arrive through
        // userInfoLiveData.
        initUserPhoto(JYUser.getInstance().userInfo)
    }

    override fun initListener() {
        super.initListener()
        btnConfirm.setOnClickListener {
            showProgressDialog()
            // This sends the adapter's list as it stands now, with local deletions and the dragged
            // order applied.
            photoVM.setPhotos(adapter.entities)
        }
    }

    override fun initObserver() {
        super.initObserver()
        observerHttpLiveData(photoVM.getUpdateLiveData(), true, false) {
            applicationVM.updateUserInfo()
        }
        // Nothing on this screen sets edit mode back to false. So while editing, a refresh means
        // the save went through and the screen closes; outside edit mode, as after an upload, it
        // reloads the grid.
        observerHttpLiveData(applicationVM.userInfoLiveData, true) {
            if (adapter.isEditMode) {
                showToast(R.string.save_success)
                finish()
            } else {
                initUserPhoto(it)
            }
        }
    }

    private fun initUserPhoto(userInfo: UserInfo?) {
        // Blank URLs are dropped, so empty entries in the stored list never become grid cells.
        adapter.setEntities(userInfo?.photoList?.filter {
            it.isNotEmpty()
        })
    }

    override fun onPhotoSelect(paths: List<String>?) {
        if (paths != null) {
            showProgressDialog()
            // A null upload result ends the flow by closing the dialog. Otherwise the returned
            // URLs are appended through addPhoto.
            observerHttpLiveData(OssManager.uploadImages(paths), true, false) {
                if (it != null) {
                    photoVM.addPhoto(it)
                } else {
                    dismissProgressDialog()
                }
            }
        }
    }

}
