/*
 * Groups an operator's code, name, ServiceTypeID and opcname; all four are set together by the
 * constructor and can later be changed through the setters or the public fields.
 */
package com.CyteTia.Beans;

public class OperatorBean {
    /**
     * The fields are public, so code can write them directly without the setters; both routes
     * change the same value.
     */
    public String OperatorCode;
    public String OperatorName;
    public String ServiceTypeID;
    public String opcname;

    public String getOperatorCode() {
        return OperatorCode;
    }

    public void setOperatorCode(String operatorCode) {
        OperatorCode = operatorCode;
    }

    public String getOperatorName() {
        return OperatorName;
    }

    public void setOperatorName(String operatorName) {
        OperatorName = operatorName;
    }

    public String getServiceTypeID() {
        return ServiceTypeID;
    }

    public void setServiceTypeID(String serviceTypeID) {
        ServiceTypeID = serviceTypeID;
    }

    public String getOpcname() {
        return opcname;
    }

    public void setOpcname(String opcname) {
        this.opcname = opcname;
    }

    /**
     * Declaring this constructor removes Java's implicit no-argument one, so every instance must
     * be built with all four values; none is checked for null.
     */
    public OperatorBean(String operatorCode, String operatorName, String serviceTypeID, String opcname) {
        OperatorCode = operatorCode;
        OperatorName = operatorName;
        ServiceTypeID = serviceTypeID;
        this.opcname = opcname;
    }
}
