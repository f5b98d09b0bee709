/*
 * Looks up entries in the app dictionary held by LocalRepo by their dictType and, for single
 * values, also by their dictCode. List getters keep every entry of one type. Single-value getters
 * take the first matching entry and read its dictLabel or dictValue. Every call reads LocalRepo
 * again, so results reflect the dictionary at call time, and each getter returns null when
 * LocalRepo returns no dictionary.
 */
package com.dortavia.tourists.utils

import com.dortavia.tourists.repository.bean.AppDictionary
import com.dortavia.tourists.repository.local.LocalRepo

object DictionaryUtils {

    private const val KEY_CANCEL_REASON = "cancel_order" //订单取消选项
    private const val KEY_REPORT_REASON = "report_type" //举报
    private const val KEY_COMPLAIN_REASON = "complain_type" //投诉举报
    private const val KEY_COMPANY_PHONE = "app_customer_type" //公司电话
    private const val KEY_PROTOCOL = "visitor_info_type"  //文件链接
    /**
     * This has the same dictType as KEY_PROTOCOL, so share links and protocol links sit in one
     * group and are told apart only by their dictCode.
     */
    private const val KEY_SHARE = "visitor_info_type" //文件链接
    private const val TYPE_SHARE_KEEPER = "visitor_info_type_03" //分享管家
    private const val TYPE_SHARE_ORDER = "visitor_info_type_04" //分享订单
    private const val TYPE_USER_PROTOCOL = "visitor_info_type_01" //游客端用户协议
    private const val TYPE_PRIVATE_PROTOCOL = "visitor_info_type_02" //游客端隐私协议

    private const val KEY_DOWNLOAD = "merchant_info" //下载
    private const val TYPE_DOWNLOAD_DECS = "merchant_info_01" //文件描述
    private const val TYPE_DOWNLOAD_PIC = "merchant_info_03" //图片地址
    private const val TYPE_DOWNLOAD_URL = "merchant_info_02" //下载路径

    private const val KEY_COMMENT = "evaluation type" //快捷评论标签


    /**
     * This yields an empty list when the dictionary exists but has no entry of this type, and null
     * only when no dictionary is loaded.
     */
    fun getCancelReason(): List<AppDictionary>? {
        return LocalRepo.getDictionary()?.filter { it.dictType == KEY_CANCEL_REASON }
    }

    fun getComplainReason(): List<AppDictionary>? {
        return LocalRepo.getDictionary()?.filter { it.dictType == KEY_COMPLAIN_REASON }
    }

    fun getQuickCommentLabel(): List<AppDictionary>? {
        return LocalRepo.getDictionary()?.filter { it.dictType == KEY_COMMENT }
    }

    fun getReportReason(): List<AppDictionary>? {
        return LocalRepo.getDictionary()?.filter { it.dictType == KEY_REPORT_REASON }
    }

    /**
     * getCustomerPhone reads the dictLabel and getCustomerTime reads the dictValue of the same
     * entry; if several entries share this type, only the first is read.
     */
    fun getCustomerPhone(): String? {
        return LocalRepo.getDictionary()?.find { it.dictType == KEY_COMPANY_PHONE }?.dictLabel
    }
    fun getCustomerTime(): String? {
        return LocalRepo.getDictionary()?.find { it.dictType == KEY_COMPANY_PHONE }?.dictValue
    }
    /**
     * 获取分享管家的路径
     */
    fun getShareKeeperUrl(): String? {
        // An entry with a matching type but a different code is skipped, so a missing code gives
        // null even when other share entries exist.
        return LocalRepo.getDictionary()?.find {
            it.dictType == KEY_SHARE && it.dictCode == TYPE_SHARE_KEEPER
        }?.dictValue
    }
    /**
     * 获取分享订单的路径
     */
    fun getShareOrderUrl(): String? {
        return LocalRepo.getDictionary()?.find {
            it.dictType == KEY_SHARE && it.dictCode == TYPE_SHARE_ORDER
        }?.dictValue
    }

    /**
     * Each download getter scans the whole dictionary again, so reading all three values costs
     * three passes.
     */
    fun getDownloadDecs(): String? {
        return LocalRepo.getDictionary()?.find {
            it.dictType == KEY_DOWNLOAD && it.dictCode == TYPE_DOWNLOAD_DECS
        }?.dictValue
    }

    fun getDownloadPic(): String? {
        return LocalRepo.getDictionary()?.find {
            it.dictType == KEY_DOWNLOAD && it.dictCode == TYPE_DOWNLOAD_PIC
        }?.dictValue
    }

    fun getDownloadUrl(): String? {
        return LocalRepo.getDictionary()?.find {
            it.dictType == KEY_DOWNLOAD && it.dictCode == TYPE_DOWNLOAD_URL
        }?.dictValue
    }

    fun getPrivateProtocol(): String? {
        return LocalRepo.getDictionary()?.find {
            it.dictType == KEY_PROTOCOL && it.dictCode == TYPE_PRIVATE_PROTOCOL
        }?.dictValue
    }

    fun getUserProtocol(): String? {
        return LocalRepo.getDictionary()?.find {
            it.dictType == KEY_PROTOCOL && it.dictCode == TYPE_USER_PROTOCOL
        }?.dictValue
    }
}
