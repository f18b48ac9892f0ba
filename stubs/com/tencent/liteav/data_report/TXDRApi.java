// Stand-in for the streaming SDK's data reporter (sends usage to the vendor's service): records
// nothing.
package com.tencent.liteav.data_report;

import android.content.Context;

public class TXDRApi {
    public static void txReportDAU(Context context, int eventId, int errorCode, String errorInfo, int sdkId, String sdkVersion) {
    }
}
