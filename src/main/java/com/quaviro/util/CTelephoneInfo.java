package com.quaviro.util;

import android.telephony.TelephonyManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SIM cards of the device: one JSON object per slot with its state and, where the system tells
 * it, the operator.
 */
public class CTelephoneInfo {

    public boolean isDualSim(TelephonyManager telephony) {
        return telephony != null && telephony.getPhoneCount() > 1;
    }

    public JSONArray getSingleSimInfo(TelephonyManager telephony) {
        JSONArray array = new JSONArray();
        if (telephony != null)
            array.put(simInfo(telephony, 0, telephony.getSimState()));
        return array;
    }

    public JSONArray getDualSimInfo(TelephonyManager telephony) {
        JSONArray array = new JSONArray();
        for (int slot = 0; slot < telephony.getPhoneCount(); slot++)
            array.put(simInfo(telephony, slot, telephony.getSimState(slot)));
        return array;
    }

    private JSONObject simInfo(TelephonyManager telephony, int slot, int simState) {
        JSONObject json = new JSONObject();
        try {
            json.put("slot", slot);
            json.put("simState", simState);
            json.put("ready", simState == TelephonyManager.SIM_STATE_READY);
            // The operator fields describe the default SIM, which is the one in slot 0 of a
            // single-SIM device.
            if (slot == 0 && simState == TelephonyManager.SIM_STATE_READY) {
                json.put("operator", telephony.getSimOperator());
                json.put("operatorName", telephony.getSimOperatorName());
                json.put("countryIso", telephony.getSimCountryIso());
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }
}
