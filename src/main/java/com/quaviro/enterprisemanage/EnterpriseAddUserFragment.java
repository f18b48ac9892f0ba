/*
 * A form with name and mobile fields. Submitting adds the department id, posts the values to
 * addUser, and on success saves the user the server returns into local storage.
 */
package com.quaviro.enterprisemanage;

import com.google.gson.JsonObject;
import com.google.gson.extension.GsonFactory;
import com.quaviro.sled.contact.R;
import com.quaviro.sled.httpclient.DataResult2;
import com.quaviro.sled.model.DUserModel;

import io.reactivex.Observable;

/**
 * Adds an employee (name and mobile) to the department given ("intent_organ_id_flag") and stores
 * the new user.
 */
public class EnterpriseAddUserFragment extends EnterpriseFormFragment {

    @Override
    protected void addFields() {
        addField("name", getString2(R.string.add_employee), null, false);
        // The mobile field has no hint and uses phone input.
        addField("mobile", null, null, true);
    }

    @Override
    protected Observable<DataResult2<JsonObject>> submit(JsonObject values) {
        // A missing extra yields null, which addProperty writes as a JSON null for "orgId".
        values.addProperty("orgId", getIntent().getStringExtra("intent_organ_id_flag"));
        return EnterpriseManageService.getInstance().addUser(values);
    }

    @Override
    protected void onSubmitted(JsonObject result) {
        // When the server accepts but returns no data, nothing is saved locally; the page still
        // closes.
        if (result != null)
            GsonFactory.getGson().fromJson(result, DUserModel.class).save();
    }
}
