package com.dortavia.tourists.repository.wx

/**
 * Reply of WeChat's sns/userinfo (raw JSON, field names as WeChat sends them).
 */
class WXUserInfo {
    var nickname: String = ""
    var headimgurl: String = ""
}
