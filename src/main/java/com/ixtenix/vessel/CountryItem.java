/*
 * A text row for one country that keeps the shown name and its code, and passes both to a listener
 * when tapped. setCountry fills the row and setClickListener wires the tap. The listener reads the
 * fields at click time, so a later setCountry changes what an existing listener reports.
 */
package com.ixtenix.vessel;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ixtenix.o7vessel.R;

/**
 * A clickable row with a country's name.
 */
public class CountryItem extends TextView {

    public interface CountryItemClickListener {
        void onClick(String countryName, String countryCode);
    }

    private String mCountryName;
    private String mCountryCode;

    public CountryItem(Context context) {
        super(context);
        // setPadding takes raw pixels, while setTextSize below takes scaled units.
        setPadding(16, 24, 16, 24);
        setTextSize(18);
        setTextColor(context.getResources().getColor(R.color.text));
        setTypeface(Util.getDefaultFont(context));
    }

    public void setCountry(String countryName, String countryCode) {
        mCountryName = countryName;
        mCountryCode = countryCode;
        setText(countryName);
    }

    public void setClickListener(final CountryItemClickListener listener) {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClick(mCountryName, mCountryCode);
            }
        });
    }
}
