/*
 * Holds one pending list for sharing in process-wide memory, under one of four slots: ids, data,
 * URIs or items. Each setter fills its slot and nulls the other three, so at most one getter
 * returns non-null at a time, and clearAll empties all four. The lists are untyped, so readers
 * must cast the elements themselves.
 */
package com.meldatra.ui.share

object ShareDataStore {
    private var _idList: List<*>? = null
    private var _dataList: List<*>? = null
    private var _uriList: List<*>? = null
    private var _itemList: List<*>? = null

    val idList: List<*>?
        get() = _idList

    val dataList: List<*>?
        get() = _dataList

    val uriList: List<*>?
        get() = _uriList

    val itemList: List<*>?
        get() = _itemList

    fun clearAll() {
        _idList = null
        _dataList = null
        _uriList = null
        _itemList = null
    }

    fun setIdList(ids: List<*>) {
        _idList = ids
        _dataList = null
        _uriList = null
        _itemList = null
    }

    fun setDataList(data: List<*>) {
        _dataList = data
        _idList = null
        _uriList = null
        _itemList = null
    }

    fun setUriList(uris: List<*>) {
        _uriList = uris
        _idList = null
        _dataList = null
        _itemList = null
    }

    fun setItemList(items: List<*>) {
        _itemList = items
        _idList = null
        _dataList = null
        _uriList = null
    }
}
