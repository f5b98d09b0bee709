package com.dortavia.tourists.repository.bean;

import java.util.List;

/**
 * Matching state of a call. matchingResultFlag is true once matching has ended; matchingList then holds the keepers found.
 */
public class CallStatus {

    private boolean matchingResultFlag;
    private List<MatchKeeper> matchingList;

    public boolean isMatchingResultFlag() {
        return matchingResultFlag;
    }

    public void setMatchingResultFlag(boolean matchingResultFlag) {
        this.matchingResultFlag = matchingResultFlag;
    }

    public List<MatchKeeper> getMatchingList() {
        return matchingList;
    }

    public void setMatchingList(List<MatchKeeper> matchingList) {
        this.matchingList = matchingList;
    }
}
