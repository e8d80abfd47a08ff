package com.bridera.epmoney.epmoneylib.request_model.finger_model.uid;

/** The PID_OPTIONS an RD service's capture intent takes (UIDAI RD service specification, PID 2.0). */
public class PidOptions {

    /** fType "0" asks for a finger minutiae record (FMR, what the ICICI gateway takes), "1" for a finger image record (FIR). */
    public static String getPIDOptions(String fType) {
        return "<PidOptions ver=\"1.0\"><Opts fCount=\"1\" fType=\"" + fType + "\" iCount=\"0\" pCount=\"0\" format=\"0\""
                + " pidVer=\"2.0\" timeout=\"10000\" env=\"P\" posh=\"UNKNOWN\" wadh=\"\"/></PidOptions>";
    }
}
