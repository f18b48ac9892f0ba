/*
 * A form with a single name field. Submitting adds the parent id, posts the values to
 * addOrganization, and on success saves the department the server returns into local storage.
 */
package com.quaviro.enterprisemanage;

import com.google.gson.JsonObject;
import com.google.gson.extension.GsonFactory;
import com.quaviro.sled.contact.R;
import com.quaviro.sled.httpclient.DataResult2;
import com.quaviro.sled.model.DOrganizationModel;

import io.reactivex.Observable;

/**
 * Adds a department under the one given ("intent_parent_organ_id_flag"; the top when absent) and
 * stores it.
 */
public class EnterpriseAddOrganFragment extends EnterpriseFormFragment {

    @Override
    protected void addFields() {
        addField("name", getString2(R.string.add_organization), null, false);
    }

    @Override
    protected Observable<DataResult2<JsonObject>> submit(JsonObject values) {
        // A missing extra yields null, which Gson's addProperty writes as a JSON null for
        // "parentId".
        values.addProperty("parentId", getIntent().getStringExtra("intent_parent_organ_id_flag"));
        return EnterpriseManageService.getInstance().addOrganization(values);
    }

    @Override
    protected void onSubmitted(JsonObject result) {
        // When the server accepts but returns no data, nothing is saved locally; the page still
        // closes.
        if (result != null)
            GsonFactory.getGson().fromJson(result, DOrganizationModel.class).save();
    }
}
