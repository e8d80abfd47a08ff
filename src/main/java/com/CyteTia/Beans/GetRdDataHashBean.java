/*
 * Wraps a three-level nesting: the outer bean holds a GetrdBean, which holds a response code, two
 * message strings and a DATABean with three strings. Reaching a leaf such as wadh means calling
 * getGetrd().getDATA().getWadh(). Either intermediate getter returns null until its setter is
 * called, so each step needs a null check.
 */
package com.CyteTia.Beans;

import com.CyteTia.Utills.SuperCastClass;

public class GetRdDataHashBean  extends SuperCastClass{

    private GetrdBean getrd;

    public GetrdBean getGetrd() {
        return getrd;
    }

    public void setGetrd(GetrdBean getrd) {
        this.getrd = getrd;
    }

    public static class GetrdBean {

        /**
         * Defaults to 0 when not set, the same value a caller would see for a real code of 0.
         */
        private int RESP_CODE;
        private String RESPONSE;
        private String RESP_MSG;
        private DATABean DATA;

        public int getRESP_CODE() {
            return RESP_CODE;
        }

        public void setRESP_CODE(int RESP_CODE) {
            this.RESP_CODE = RESP_CODE;
        }

        public String getRESPONSE() {
            return RESPONSE;
        }

        public void setRESPONSE(String RESPONSE) {
            this.RESPONSE = RESPONSE;
        }

        public String getRESP_MSG() {
            return RESP_MSG;
        }

        public void setRESP_MSG(String RESP_MSG) {
            this.RESP_MSG = RESP_MSG;
        }

        public DATABean getDATA() {
            return DATA;
        }

        public void setDATA(DATABean DATA) {
            this.DATA = DATA;
        }

        /**
         * Static, so it can be created without any GetrdBean instance.
         */
        public static class DATABean {

            private String wadh;
            private String pidOpt;
            private String reqUrl;

            public String getWadh() {
                return wadh;
            }

            public void setWadh(String wadh) {
                this.wadh = wadh;
            }

            public String getPidOpt() {
                return pidOpt;
            }

            public void setPidOpt(String pidOpt) {
                this.pidOpt = pidOpt;
            }

            public String getReqUrl() {
                return reqUrl;
            }

            public void setReqUrl(String reqUrl) {
                this.reqUrl = reqUrl;
            }
        }
    }
}
