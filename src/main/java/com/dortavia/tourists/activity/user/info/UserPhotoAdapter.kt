/*
 * Backs the photo grid, with entities holding photo URLs. Outside edit mode it appends one
 * trailing add cell while there are fewer than 9 photos. In edit mode each photo shows a radio
 * mark, taps toggle photos in selectPhoto, and ItemTouchHelper callbacks reorder or remove entries
 * in place. Item count, view type and click handling all rely on the add cell being the only item
 * past the end of entities.
 */
package com.dortavia.tourists.activity.user.info

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import com.dortavia.tourists.R
import com.dortavia.tourists.adapter.base.BaseAdapter
import com.dortavia.tourists.adapter.base.BaseViewHolder
import com.dortavia.tourists.adapter.helper.ItemTouchHelperAdapter
import com.dortavia.tourists.adapter.helper.ItemTouchHelperViewHolder
import com.dortavia.tourists.utils.ImageLoadUtils
import java.util.Collections

class UserPhotoAdapter(context: Context,
                       private val addPhotoCallback: () -> Unit) : BaseAdapter<String, BaseViewHolder>(context), ItemTouchHelperAdapter {

    /**
     * Turning edit mode off drops any selection. Either way the whole grid rebinds, so the add
     * cell and the radio marks appear or vanish together.
     */
    var isEditMode = false
        set(value) {
            field = value
            if (!field) {
                selectPhoto.clear()
            }
            notifyDataSetChanged()
        }

    private val viewTypeAddIcon = 1

    var selectPhoto: ArrayList<String> = arrayListOf()

    /**
     * For example, with 3 photos and edit mode off there are 4 items: positions 0 to 2 keep the
     * base type and position 3 gets viewTypeAddIcon.
     */
    override fun getItemViewType(position: Int): Int {
        val itemViewType = super.getItemViewType(position)
        if (position < entities.size) {
            return itemViewType
        }
        return viewTypeAddIcon
    }

    override fun onGetItemViewRes(viewType: Int): Int {
        return when (viewType) {
            viewTypeAddIcon -> R.layout.list_user_photo_add
            else -> R.layout.list_user_photo
        }
    }

    override fun onGetItemViewHolder(view: View, viewType: Int): BaseViewHolder {
        return when (viewType) {
            viewTypeAddIcon -> AddViewHolder(view)
            else -> ViewHolder(view)
        }
    }

    override fun getItemCount(): Int {
        val itemCount = super.getItemCount()
        // In edit mode, or once there are 9 or more photos, no add cell is shown, so the item
        // count equals the size of entities.
        if (isEditMode || itemCount >= 9) {
            return itemCount
        }
        // one extra slot for the "add photo" cell
        return itemCount + 1
    }

    override fun onBindItemHolder(holder: BaseViewHolder, dataPosition: Int, layoutPosition: Int) {
        // Only a non-null item is bound; its URL is loaded center-cropped into ivPhoto.
        getItem(dataPosition)?.let {
            val ivPhoto = holder.itemView.findViewById<ImageView>(R.id.ivPhoto)
            ImageLoadUtils.loadCenterCropHttpUrl(mContext, it, ivPhoto)
            // The radio shows only in edit mode, and it is checked when this URL is in
            // selectPhoto.
            if (isEditMode) {
                holder.itemView.findViewById<ImageView>(R.id.ivRadio).visibility = View.VISIBLE
                holder.itemView.findViewById<ImageView>(R.id.ivRadio).isSelected = selectPhoto.contains(it)
            } else {
                holder.itemView.findViewById<ImageView>(R.id.ivRadio).visibility = View.GONE
            }
        }
    }

    inner class ViewHolder(view: View) : BaseViewHolder(mContext, view), ItemTouchHelperViewHolder {

        init {
            view.setOnClickListener {
                if (isEditMode) {
                    // The layout position is used as the data index, which holds because the add
                    // cell is always last. A tap selects a photo or, tapped again, deselects it;
                    // deletion later removes every entry equal to a selected URL.
                    getItem(layoutPosition)?.let { if (!selectPhoto.remove(it)) selectPhoto.add(it) }
                    notifyDataSetChanged()
                }
            }
        }

        /**
         * The cell turns gray while ItemTouchHelper holds it selected, and onItemClear resets it
         * to 0, a fully transparent color.
         */
        override fun onItemSelected() {
            itemView.setBackgroundColor(Color.LTGRAY)
        }

        override fun onItemClear() {
            itemView.setBackgroundColor(0)
        }
    }

    inner class AddViewHolder(view: View) : BaseViewHolder(mContext, view) {
        init {
            view.setOnClickListener {
                // The callback is the activity's picker opener, which also limits how many photos
                // can be picked.
                addPhotoCallback.invoke()
            }
        }
    }

    override fun onItemDismiss(position: Int) {
        // The position is used directly as an entities index, which holds because there is no add
        // cell in edit mode.
        entities.removeAt(position)
        notifyDataSetChanged()
    }

    override fun onItemMove(fromPosition: Int, toPosition: Int): Boolean {
        // Swapping in entities keeps the data in the order shown, so the saved list matches the
        // grid. For example, a move from 1 to 2 turns [A,B,C] into [A,C,B]. Returning true accepts
        // the move.
        Collections.swap(entities, fromPosition, toPosition)
        notifyItemMoved(fromPosition, toPosition)
        return true
    }
}
