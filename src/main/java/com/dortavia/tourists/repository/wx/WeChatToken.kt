package com.dortavia.tourists.repository.wx

/**
 * Reply of WeChat's sns/oauth2/access_token (raw JSON, field names as WeChat sends them).
 */
class WeChatToken {
    var openid: String = ""
    var access_token: String = ""
}
