// Stand-in for the streaming SDK's data-report constants (reports go to the vendor's service).
package com.tencent.liteav.data_report;

public class TXDRDef {
    public static final int DR_SDK_ID_RTMPSDK = 1;
    public static final int DR_DAU_EVENT_ID_FILTER = 1005;
}
