package com.eldevex.microatmsdk.data;

/** A reader maker the SDK drives: 1 the AF mPOS, 2 MoreFun. */
public class MicroAtmManufacturerModel {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
