/*
 * Keeps a paged list in entities and turns each page of results into a NotifyInfo telling a
 * RecyclerView how to update. page is never advanced here, so the caller sets it before passing a
 * response to onGetListData, where page 0 replaces the list and later pages append. Item edits
 * change entities in place and emit single-item updates.
 */
package com.dortavia.tourists.vm

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.dortavia.tourists.repository.net.JYRequest

/**
 *带分页，下拉刷新，上拉加载更多的list类型
 *泛型 T为item实体，R为请求返回类型
 */
abstract class BaseListViewModel<T, R> : BaseViewModel() {
    var page = 0
    open var pageSize = 10

    protected val entities = ArrayList<T>()

    private val listLiveData = MutableLiveData<NotifyInfo<T>>()

    val recyclerViewLiveData: LiveData<NotifyInfo<T>>
        get() = listLiveData

    abstract val listRequest: JYRequest<R>

    protected fun request() {

    }


    fun onGetListData(result: R?) {
        val resultList = convertResultToEntities(result)
        // On page 0 the emitted list is entities itself, so it already holds the new items added
        // below; later pages emit only the new items. Example: with 10 items, a page 1 result of 5
        // gives TYPE_ITEM_ADD at position 10, count 5.
        val (type, list) = if (page == 0) {
            entities.clear()
            Pair<NotifyInfo.Type, List<T>>(
                NotifyInfo.Type.TYPE_NOTIFY_DATA_SET_CHANGE,
                entities
            )
        } else {
            Pair<NotifyInfo.Type, List<T>>(
                NotifyInfo.Type.TYPE_ITEM_ADD,
                resultList ?: ArrayList()
            )
        }
        val dataCount = resultList?.size ?: 0
        // An empty or null result still notifies, with count 0, so page 0 shows an emptied list.
        if (dataCount == 0) {
            notifyRecyclerView(
                type,
                list,
                0,
                0
            )
            return
        }
        val positionStart = entities.size
        if (resultList != null) {
            entities.addAll(resultList)
        }

        notifyRecyclerView(
            type,
            list,
            positionStart,
            dataCount
        )
    }

    protected fun notifyRecyclerView(
        type: NotifyInfo.Type,
        entities: List<T>,
        position: Int,
        count: Int
    ) {
        listLiveData.value =
            NotifyInfo(type, page, position, count, entities)
    }

    /**
     * index must lie inside entities, or set here and removeAt below throw.
     */
    fun notifyItemChange(index: Int, entity: T) {
        entities.set(index, entity)
        notifyRecyclerView(
            NotifyInfo.Type.TYPE_ITEM_MODIFY,
            arrayListOf(entity),
            index,
            1
        )
    }

    fun notifyItemDelete(index: Int) {
        val entity = entities.removeAt(index)
        notifyRecyclerView(
            NotifyInfo.Type.TYPE_ITEM_REMOVE,
            arrayListOf(entity),
            index,
            1
        )
    }

    /**
     * By default a result that is itself a MutableList is used directly; anything else gives null,
     * which onGetListData counts as no items.
     */
    protected open fun convertResultToEntities(result: R?): List<T>? {
        if (result is MutableList<*>) {
            return result as List<T>?
        }
        return null
    }

}
