package com.CyteTia.ServerRequest;

import java.util.LinkedHashMap;
import java.util.Map;

/** One request to a web service: its page, the caller's tag, how it is sent (1 GET, 2 POST form) and its parameters. */
public class BaseRequestData {
    private String webservice;
    private int tag;
    private int serviceType;
    private final Map<String, String> params = new LinkedHashMap<>();

    public String getWebservice() {
        return webservice;
    }

    public void setWebservice(String webservice) {
        this.webservice = webservice;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public int getServiceType() {
        return serviceType;
    }

    public void setServiceType(int serviceType) {
        this.serviceType = serviceType;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void addParam(String key, String value) {
        params.put(key, value);
    }
}
