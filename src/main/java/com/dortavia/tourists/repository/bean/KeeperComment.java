/*
 * Holds one comment left on a keeper: the writer's nickname and avatar, the score they gave, when
 * it was written, and the text, as mutable fields with no logic.
 */
package com.dortavia.tourists.repository.bean;

/**
 * A comment on a keeper.
 */
public class KeeperComment {

    private String nickName;
    private String headUrl;
    /**
     * A boxed Float, so it is null when no score was given; unboxing it without a check throws
     * NullPointerException.
     */
    private Float merchantScore;
    private String createTime;
    private String content;

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public Float getMerchantScore() {
        return merchantScore;
    }

    public void setMerchantScore(Float merchantScore) {
        this.merchantScore = merchantScore;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
