/*
 * Fetches part-time enterprises synchronously and replaces the stored copy, saving each row with
 * its list index as orderNo so the stored order matches the server's.
 */
package com.quaviro.sled.http;

import com.quaviro.sled.model.appmarket.PartTimeEnterprisesModel;
import com.raizlabs.android.dbflow.sql.language.Delete;

import java.util.List;

import rx.extension.RxHelper;

public class UamApiServiceUtil {

    public static List<PartTimeEnterprisesModel> getParttimeEnterprises() {
        List<PartTimeEnterprisesModel> partTimeEnterprisesModelList = null;
        try{
            partTimeEnterprisesModelList = RxHelper.getNextFirstResult(
                    UamApiService.Instance.getParttimeEnterprises()).getData();
            // The table is cleared only after the fetch succeeds. A failed fetch jumps to the
            // catch first, keeps the old rows and returns null.
            new Delete().from(PartTimeEnterprisesModel.class).execute();
            if(partTimeEnterprisesModelList != null && !partTimeEnterprisesModelList.isEmpty()) {
                for(int i=0; i<partTimeEnterprisesModelList.size(); i++)
                {
                    PartTimeEnterprisesModel model = partTimeEnterprisesModelList.get(i);
                    model.setOrderNo(i);
                    model.save();
                }
            }
        }catch (Exception e){e.printStackTrace();}
        return partTimeEnterprisesModelList;
    }
}
