/*
 * Holds a code and description pair. The fields have no access modifier, so same-package code can
 * read and write them without the accessors.
 */
package com.CyteTia.Beans;

import java.io.Serializable;

public class Mealsbeansclass implements Serializable {
    String Code,Description;

    public String getCode() {
        return Code;
    }

    public void setCode(String code) {
        Code = code;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }
}
