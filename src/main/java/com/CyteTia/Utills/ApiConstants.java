package com.CyteTia.Utills;

public class ApiConstants {

    // the portal's money-transfer relay: a form post whose OPERATIONNAME says what to do
    public static String BaseUrl = "https://dmr-api.example/PortalApp/DmrApi/DmrService.aspx";

    // this device's id, sent with every relay request; the money-transfer screen fills it in
    public static String deviceid = "";
}
