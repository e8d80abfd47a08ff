/*
 * One row of the member list report, which ReportActivity builds with Gson from the Data array.
 * The fields are read-only strings filled from JSON keys spelled the same way.
 */
package com.CyteTia.Beans;

public class MemberListBean {

    private String membertype, memberid, name, email, mobile, status, address;

    public String getMembertype() {
        return membertype;
    }

    public String getMemberid() {
        return memberid;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getMobile() {
        return mobile;
    }

    public String getStatus() {
        return status;
    }

    public String getAddress() {
        return address;
    }
}
