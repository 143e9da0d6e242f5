package com.dranelor.amoghapiandroid.model;

import java.io.Serializable;

/**
 * Member id, number and type, as listed by the member search.
 */
public class StrMemberTag implements Serializable {
    private int mbrId;
    private String memberNo;
    private String memberType;

    public int getMbrId() {
        return mbrId;
    }

    public void setMbrId(int mbrId) {
        this.mbrId = mbrId;
    }

    public String getMemberNo() {
        return memberNo;
    }

    public void setMemberNo(String memberNo) {
        this.memberNo = memberNo;
    }

    public String getMemberType() {
        return memberType;
    }

    public void setMemberType(String memberType) {
        this.memberType = memberType;
    }
}
