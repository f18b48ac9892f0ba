/*
 * Renames a department passed in the intent. The field is prefilled with its current name, and
 * submitting sends the values to updateOrganization under the id from a separate extra. After
 * success, the typed name is copied onto the department model, which is then saved.
 */
package com.quaviro.enterprisemanage;

import com.google.gson.JsonObject;
import com.quaviro.sled.contact.R;
import com.quaviro.sled.httpclient.DataResult2;
import com.quaviro.sled.model.DOrganizationModel;

import io.reactivex.Observable;

/**
 * Renames a department ("intent_organ_model_flag") and stores the new name.
 */
public class EnterpriseOrganEditFragment extends EnterpriseFormFragment {

    protected DOrganizationModel organ() {
        // Reads the department from the intent extra on each call; if the extra is missing,
        // addFields fails on the null.
        return (DOrganizationModel) getIntent().getSerializableExtra("intent_organ_model_flag");
    }

    @Override
    protected void addFields() {
        addField("name", getString2(R.string.add_organization), organ().getName(), false);
    }

    @Override
    protected Observable<DataResult2<JsonObject>> submit(JsonObject values) {
        return EnterpriseManageService.getInstance().updateOrganization(getIntent().getStringExtra("intent_organ_id_flag"), values);
    }

    @Override
    protected void onSubmitted(JsonObject result) {
        DOrganizationModel organ = organ();
        // The new name comes from the form's current text, not from the server's answer, which is
        // not read.
        organ.setName(values().get("name").getAsString());
        organ.save();
    }
}
