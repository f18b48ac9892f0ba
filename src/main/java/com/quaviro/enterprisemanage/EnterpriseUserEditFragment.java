/*
 * Edits an employee passed in the intent. Both fields are prefilled from the model, and submitting
 * sends the values to updateUser under the id from "intent_user_id_flag". After success, the typed
 * name and mobile are copied onto the user model, which is then saved.
 */
package com.quaviro.enterprisemanage;

import com.google.gson.JsonObject;
import com.quaviro.sled.httpclient.DataResult2;
import com.quaviro.sled.model.DUserModel;

import io.reactivex.Observable;

/**
 * Changes an employee's name and mobile ("intent_user_model_flag") and stores them.
 */
public class EnterpriseUserEditFragment extends EnterpriseFormFragment {

    protected DUserModel user() {
        return (DUserModel) getIntent().getSerializableExtra("intent_user_model_flag");
    }

    @Override
    protected void addFields() {
        addField("name", null, user().getName(), false);
        // The mobile field uses phone input; neither field has a hint.
        addField("mobile", null, user().getMobile(), true);
    }

    @Override
    protected Observable<DataResult2<JsonObject>> submit(JsonObject values) {
        return EnterpriseManageService.getInstance().updateUser(getIntent().getStringExtra("intent_user_id_flag"), values);
    }

    @Override
    protected void onSubmitted(JsonObject result) {
        DUserModel user = user();
        // The trimmed form values are collected again and stored instead of the server's answer,
        // which is not read.
        JsonObject values = values();
        user.setName(values.get("name").getAsString());
        user.setMobile(values.get("mobile").getAsString());
        user.save();
    }
}
