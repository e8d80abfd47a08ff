/*
 * Serializable holder for one SubgroupName string, set and read through a plain setter and getter.
 */
package com.CyteTia.Beans;

import java.io.Serializable;

public class SubDivisionModel implements Serializable {
    private String SubgroupName;

    public String getSubgroupName() {
        return SubgroupName;
    }

    public void setSubgroupName(String subgroupName) {
        SubgroupName = subgroupName;
    }
}
