/*
 * Holds a circle's ID, code and name as public String fields that can also be reached through
 * accessors.
 */
package com.CyteTia.Beans;

public class CircleBean {

    public String CircleID;
    public String Circlecode;

    public String getCircleID() {
        return CircleID;
    }

    public void setCircleID(String circleID) {
        CircleID = circleID;
    }

    public String getCirclecode() {
        return Circlecode;
    }

    public void setCirclecode(String circlecode) {
        Circlecode = circlecode;
    }

    public String getCircleName() {
        return CircleName;
    }

    public void setCircleName(String circleName) {
        CircleName = circleName;
    }

    public String CircleName;



    /**
     * The only constructor needs all three values, so no instance exists without them being
     * passed, though any of them may be null.
     */
    public CircleBean( String circleID, String circlecode,String circlename) {
        CircleID = circleID;
        Circlecode = circlecode;
        CircleName = circlename;
    }
}
