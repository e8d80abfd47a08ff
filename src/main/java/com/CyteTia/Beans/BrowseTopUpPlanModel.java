/*
 * Read-only model of a top-up plan reply: records holds a list under the key TOPUP, and each item
 * carries rs, desc, validity and last_update as strings. There are no setters or constructors, so
 * the fields are filled by reflection when a reply is parsed.
 */
package com.CyteTia.Beans;

import java.util.List;

public class BrowseTopUpPlanModel {

    private Records records;

    public Records getRecords() {
        return records;
    }

    public static class Records {

        private List<Item> TOPUP;

        public List<Item> getTOPUP() {
            return TOPUP;
        }
    }

    public static class Item {

        private String rs;
        private String desc;
        private String validity;
        private String last_update;

        public String getRs() {
            return rs;
        }

        public String getDesc() {
            return desc;
        }

        public String getValidity() {
            return validity;
        }

        public String getLast_update() {
            return last_update;
        }
    }
}
