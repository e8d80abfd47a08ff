/*
 * Serializable holder for six strings (agent_id, servicename, account_no, trans_amt, Status,
 * opr_id), each with a plain getter and setter.
 */
package com.CyteTia.Beans;

import java.io.Serializable;

public class BBpsTransactionHistoryBean implements Serializable {


    /**
     * All six share one declaration and start null; trans_amt is text, so numeric use needs
     * parsing.
     */
    private String agent_id,servicename,account_no,trans_amt,Status,opr_id;

    public String getOpr_id() {
        return opr_id;
    }

    public void setOpr_id(String opr_id) {
        this.opr_id = opr_id;
    }

    public String getAgent_id() {
        return agent_id;
    }

    public void setAgent_id(String agent_id) {
        this.agent_id = agent_id;
    }

    public String getServicename() {
        return servicename;
    }

    public void setServicename(String servicename) {
        this.servicename = servicename;
    }

    public String getAccount_no() {
        return account_no;
    }

    public void setAccount_no(String account_no) {
        this.account_no = account_no;
    }

    public String getTrans_amt() {
        return trans_amt;
    }

    public void setTrans_amt(String trans_amt) {
        this.trans_amt = trans_amt;
    }

    public String getStatus() {
        return Status;
    }

    /**
     * The parameter is lower-case and the field upper-case, so assignment without this still
     * reaches the field.
     */
    public void setStatus(String status) {
        Status = status;
    }
}
