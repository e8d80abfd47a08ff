package com.eldevex.microatmsdk.data;

import java.util.List;

/** EMV terminal parameters (hex TLV) and the AID records (hex TLV each). */
public class EmvAidParamsRespModel {
    private String emvParams;
    private List<String> aids;

    public String getEmvParams() {
        return emvParams;
    }

    public List<String> getAids() {
        return aids;
    }
}
