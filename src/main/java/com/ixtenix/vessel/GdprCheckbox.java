/*
 * A checkbox for one consent partner that keeps the partner's id and title beside its checked
 * state and turns all three into a JSON object. Callers set the title and id, toggle or read the
 * box through the option methods, then collect getJsonObjectForCheckbox results. Each result
 * reflects the box's state at the moment of that call.
 */
package com.ixtenix.vessel;

import android.content.Context;
import android.widget.CheckBox;

import com.ixtenix.o7vessel.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A partner's checkbox. Its JSON has the shape of O7SDK.getGdprConsentProviders entries.
 */
public class GdprCheckbox extends CheckBox {
    private String mTitleText;
    private String mProviderId;

    public GdprCheckbox(Context context) {
        super(context);
        setTextColor(context.getResources().getColor(R.color.text));
        setTypeface(Util.getDefaultFont(context));
    }

    public void setTitleText(String titleText) {
        mTitleText = titleText;
        setText(titleText);
    }

    public void setProviderId(String providerId) {
        mProviderId = providerId;
    }

    public void setOptionChecked() {
        setChecked(true);
    }

    public void setOptionUnchecked() {
        setChecked(false);
    }

    public boolean isOptionChecked() {
        return isChecked();
    }

    /**
     * {"id", "displayName", "consentProvided"}; a null id or name leaves its key out.
     */
    public JSONObject getJsonObjectForCheckbox() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", mProviderId);
            jsonObject.put("displayName", mTitleText);
            jsonObject.put("consentProvided", isChecked());
        } catch (JSONException e) {
            // On a JSONException the object keeps the keys put before the failure, and the method
            // still returns it.
            e.printStackTrace();
        }
        return jsonObject;
    }
}
