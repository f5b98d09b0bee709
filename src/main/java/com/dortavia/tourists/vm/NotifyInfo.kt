/*
 * Bundles one list change: its kind, page, start index, item count and entities.
 */
package com.dortavia.tourists.vm

data class NotifyInfo<T>(val type: Type, val page: Int, val start: Int, val itemCount: Int, val entities: List<T>) {
    enum class Type {
        TYPE_NOTIFY_DATA_SET_CHANGE, TYPE_ITEM_ADD, TYPE_ITEM_REMOVE, TYPE_ITEM_MODIFY
    }

}
