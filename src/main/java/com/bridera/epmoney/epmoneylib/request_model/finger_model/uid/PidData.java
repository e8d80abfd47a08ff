package com.bridera.epmoney.epmoneylib.request_model.finger_model.uid;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/** An RD service's PID_DATA reply; only its capture result (Resp) is read, the encrypted blocks pass on as they are. */
@Root(name = "PidData", strict = false)
public class PidData {

    @Element(name = "Resp")
    public Resp resp;

    @Root(name = "Resp", strict = false)
    public static class Resp {
        @Attribute(name = "errCode")
        public String errCode;

        @Attribute(name = "errInfo", required = false)
        public String errInfo;
    }
}
