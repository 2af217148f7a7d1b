/*
 * Full-screen dialog that lists ad providers as checkboxes so the user can grant or withhold
 * consent for each one, then reports the choice. setMode and enableCloseButton must be called
 * before the dialog is first shown, because onCreate reads both to pick the list source, the
 * wording and close-button visibility. onCreate loads the providers from O7SDK into a two-column
 * table and builds explanation text whose middle part links to the privacy page. Submit writes
 * every checkbox back to O7SDK and sends a preferences-decision event that splits provider ids
 * into authorized and forbidden. It then cancels the dialog and notifies O7Vessel. Back presses
 * are ignored.
 */
package com.ixtenix.vessel;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ixtenix.o7sdk.O7SDK;
import com.ixtenix.o7vessel.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GdprConsentIbaProvidersDialog extends Dialog implements View.OnClickListener {

    //Views
    private ImageButton btnCloseIbaProvidersView;
    private TextView txbGdprProvidersScreenTitle;
    private TextView txbGdprProvidersScreenExplanation;
    private TableLayout tblIbaProviders;
    private Button btnSelectAll;
    private Button btnDeselectAll;
    private Button btnSubmit;

    /**
     * Set by enableCloseButton. Besides showing the close button, it switches the provider list to
     * source 2 and labels the submit event "settings".
     */
    private boolean mEnableCloseButton;
    /**
     * 1 by default. Value 2 changes the explanation wording and marks the submit event "manual"
     * instead of "auto".
     */
    private int mMode = 1;

    GdprConsentIbaProvidersDialog(@NonNull final Context context) {
        super(context, R.style.FullHeightDialog);
    }

    public void setMode(int mode) {
        mMode = mode;
    }

    public void enableCloseButton() {
        mEnableCloseButton = true;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Called before super.onCreate and setContentView, so the window is adjusted before
        // content is attached.
        Util.setWindowToFullScreen(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_gdpr_iba_providers_screen);

        txbGdprProvidersScreenTitle = findViewById(R.id.txbGdprProvidersScreenTitle);
        txbGdprProvidersScreenExplanation = findViewById(R.id.txbGdprProvidersScreenExplanation);
        tblIbaProviders = findViewById(R.id.tblIbaProviders);

        btnSelectAll = findViewById(R.id.btnSelectAll);
        btnDeselectAll = findViewById(R.id.btnDeselectAll);
        btnSubmit = findViewById(R.id.btnSubmit);

        btnCloseIbaProvidersView = findViewById(R.id.btnCloseIbaProvidersView);

        btnSelectAll.setOnClickListener(this);
        btnDeselectAll.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);

        txbGdprProvidersScreenTitle.setTypeface(Util.getDefaultFont(getContext()));
        txbGdprProvidersScreenExplanation.setTypeface(Util.getDefaultFont(getContext()));
        // LinkMovementMethod lets the ClickableSpan set at the end of onCreate receive taps.
        txbGdprProvidersScreenExplanation.setMovementMethod(LinkMovementMethod.getInstance());
        txbGdprProvidersScreenExplanation.setLinksClickable(true);
        btnSubmit.setTypeface(Util.getDefaultFont(getContext()));
        btnSelectAll.setTypeface(Util.getDefaultFont(getContext()));
        btnDeselectAll.setTypeface(Util.getDefaultFont(getContext()));

        initCheckboxes();

        if (mEnableCloseButton) {
            btnCloseIbaProvidersView.setVisibility(View.VISIBLE);
        }
        // The listener is attached even when the button stays hidden; it can only be tapped once
        // it is made visible.
        btnCloseIbaProvidersView.setOnClickListener(this);

        String descr_part1 = getContext().getResources().getString(R.string.select_third_party_partners);
        String descr_part2 = getContext().getResources().getString(R.string.select_third_party_partners_privacy_link);
        String descr_part3 = getContext().getResources().getString(R.string.select_third_party_partners_manage_prefs_below);

        // Wording precedence: mode 1 uses the default first sentence. Mode 2 with the close button
        // uses the from-settings text. Mode 2 without it is overridden by the new-partners text.
        if (mMode == 2) {
            descr_part1 = getContext().getResources().getString(R.string.select_third_party_partners_from_settings);
        }

        if (mMode == 2 && !mEnableCloseButton) {
            descr_part1 = getContext().getResources().getString(R.string.gdpr_explanation_text_new_partners);
        }

        SpannableString spannableString = new SpannableString(
                descr_part1 + " " + descr_part2 + " " + descr_part3
        );

        ClickableSpan cs = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Util.navigateToUrl(getContext(), O7SDK.getPrivacyURL(false));
            }
        };
        // The span covers exactly descr_part2, starting after part1 and its separating space. For
        // example, a 10-character part1 and a 14-character part2 give the span 11 to 25.
        int spanFrom = descr_part1.length() + 1;
        int spanTo = spanFrom + descr_part2.length();
        spannableString.setSpan(cs, spanFrom, spanTo, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        txbGdprProvidersScreenExplanation.setText(spannableString);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Util.resizeWindowOnStart(getWindow());
    }

    @Override
    public void onBackPressed() {
        //do not cancel on back press
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == btnSelectAll.getId()) {
            selectAll();
            Util.playButtonClickSoundEffect(getContext());
        }

        if (v.getId() == btnDeselectAll.getId()) {
            deselectAll();
            Util.playButtonClickSoundEffect(getContext());
        }

        if (v.getId() == btnSubmit.getId()) {
            submit();
            Util.playButtonClickSoundEffect(getContext());
        }

        // Close only cancels. Unlike submit, it sends no event and does not call
        // allInitialViewsCompletedWork.
        if (v.getId() == btnCloseIbaProvidersView.getId()) {
            cancel();
        }
    }

    /**
     * Casts every table child to TableRow and every row child to GdprCheckbox, matching how
     * addCheckboxToTable builds the table. Null children are skipped.
     */
    private void selectAll() {
        for (int i = 0; i < tblIbaProviders.getChildCount(); i++) {
            TableRow tr = (TableRow) tblIbaProviders.getChildAt(i);
            if (tr == null) {
                continue;
            }
            for (int j = 0; j < tr.getChildCount(); j++) {
                //checkboxes
                GdprCheckbox chk = (GdprCheckbox) tr.getChildAt(j);
                if (chk == null) {
                    continue;
                }
                chk.setOptionChecked();
            }
        }
    }

    /**
     * Same traversal as selectAll, clearing each checkbox instead.
     */
    private void deselectAll() {
        for (int i = 0; i < tblIbaProviders.getChildCount(); i++) {
            TableRow tr = (TableRow) tblIbaProviders.getChildAt(i);
            if (tr == null) {
                continue;
            }
            for (int j = 0; j < tr.getChildCount(); j++) {
                //checkboxes
                GdprCheckbox chk = (GdprCheckbox) tr.getChildAt(j);
                if (chk == null) {
                    continue;
                }
                chk.setOptionUnchecked();
            }
        }
    }

    private void submit() {
        JSONArray jsonArray = new JSONArray();
        Map<String, Boolean> providerIds = new HashMap<>();
        for (int i = 0; i < tblIbaProviders.getChildCount(); i++) {
            TableRow tr = (TableRow) tblIbaProviders.getChildAt(i);
            if (tr == null) {
                continue;
            }
            for (int j = 0; j < tr.getChildCount(); j++) {
                //checkboxes
                GdprCheckbox chk = (GdprCheckbox) tr.getChildAt(j);
                if (chk == null) {
                    continue;
                }
                // Every checkbox adds its JSON object to the stored array, whether it is checked
                // or not.
                jsonArray.put(chk.getJsonObjectForCheckbox());
                try {
                    // Keyed by id, so when two checkboxes share an id the later one's state wins
                    // in the event. An object without an id is logged and left out of the event,
                    // but it is still in the array above.
                    providerIds.put(chk.getJsonObjectForCheckbox().getString("id"), chk.isOptionChecked());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        O7SDK.setGdprConsentProviders(jsonArray.toString());

        JSONObject e_jsonObject = new JSONObject();
        try {
            e_jsonObject.put("AuthorizedAdProv", new JSONArray());
            e_jsonObject.put("ForbiddenAdProv", new JSONArray());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A checked id goes to AuthorizedAdProv, otherwise to ForbiddenAdProv. HashMap iteration
        // leaves the order within each array unspecified.
        for (String key : providerIds.keySet()) {
            try {
                e_jsonObject.getJSONArray(providerIds.get(key) ? "AuthorizedAdProv" : "ForbiddenAdProv").put(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        String jsonProvidersForEvent = e_jsonObject.toString();

        // Mode 2 reports "manual" and any other mode "auto". The last label is "settings" when the
        // close button is enabled; otherwise it is "updated" in mode 2 and "initial" in any other
        // mode.
        O7SDK.addAndSendEvent(
                "preferences-decision",
                "data-protection",
                mMode == 2 ? "manual" : "auto",
                mEnableCloseButton ? "settings" : mMode == 2 ? "updated" : "initial",
                null, null, null, null, jsonProvidersForEvent, false);
        cancel();

        O7Vessel.allInitialViewsCompletedWork();
    }

    /**
     * Width 0 with weight 1 makes the two cells of a row share its width equally.
     */
    private TableRow.LayoutParams getLayoutParamsForCheckbox() {
        TableRow.LayoutParams params = new TableRow.LayoutParams(
                TableRow.LayoutParams.MATCH_PARENT,
                TableRow.LayoutParams.WRAP_CONTENT);
        params.weight = 1;
        params.width = 0;
        return params;
    }

    /**
     * Appends to the last row while it holds fewer than two checkboxes; otherwise it starts a new
     * row. For example, the third provider finds row one full, so it gets a new row and that row
     * is added to the table.
     */
    private void addCheckboxToTable(String displayName, boolean consentProvided, String id)  {
        int childCount = tblIbaProviders.getChildCount();
        TableRow tr;
        if (childCount == 0) {
            // On an empty table a fresh row is created with no parent. That is why the check at
            // the end also adds any row whose getParent is null.
            tr = new TableRow(getContext());
            tr.setLayoutParams(new TableRow.LayoutParams(
                    TableRow.LayoutParams.MATCH_PARENT,
                    TableRow.LayoutParams.WRAP_CONTENT));
        } else {
            tr = (TableRow) tblIbaProviders.getChildAt(childCount - 1);
        }

        boolean createdNewRow = false;

        //tr can have a maximum of 2 elements
        TableRow trToAddItemsTo;
        if (tr.getChildCount() < 2) {
            trToAddItemsTo = tr;
        } else {
            trToAddItemsTo = new TableRow(getContext());
            trToAddItemsTo.setLayoutParams(new TableRow.LayoutParams(
                    TableRow.LayoutParams.MATCH_PARENT,
                    TableRow.LayoutParams.WRAP_CONTENT));
            createdNewRow = true;
        }

        GdprCheckbox chkBox = new GdprCheckbox(getContext());
        chkBox.setLayoutParams(getLayoutParamsForCheckbox());
        chkBox.setTitleText(displayName);
        chkBox.setProviderId(id);
        if (consentProvided) {
            chkBox.setOptionChecked();
        }
        trToAddItemsTo.addView(chkBox);

        if (createdNewRow || trToAddItemsTo.getParent() == null) {
            tblIbaProviders.addView(trToAddItemsTo, new TableLayout.LayoutParams(
                    TableLayout.LayoutParams.MATCH_PARENT,
                    TableLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    private void initCheckboxes() {
        // The list source follows the close button, not mMode: 2 when enableCloseButton was
        // called, otherwise 1.
        int local_mode = 1;
        if (mEnableCloseButton) {
            local_mode = 2;
        }
        String providersJson = O7SDK.getGdprConsentProviders(local_mode);
        try {
            // Each entry needs displayName, consentProvided and id. A malformed entry throws and
            // ends the loop, so earlier entries stay in the table and later ones are dropped.
            JSONArray jsonArray = new JSONArray(providersJson);
            for(int i = 0; i < jsonArray.length(); i++){
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                addCheckboxToTable(
                        jsonObject.getString("displayName"),
                        jsonObject.getBoolean("consentProvided"),
                        jsonObject.getString("id"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
