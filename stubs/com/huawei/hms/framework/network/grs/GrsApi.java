// Stand-in for the HMS GRS SDK (not served by any registry here), not the SDK: the country code is
// the device locale's country ("UNKNOWN" when the locale has none); no network look-up is made.
package com.huawei.hms.framework.network.grs;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hms.framework.network.grs.local.model.CountryCodeBean;

import java.util.Locale;

public class GrsApi {

    public static CountryCodeBean getCountryCode(Context context, boolean enableNetwork) {
        Locale locale = context.getResources().getConfiguration().locale;
        String country = locale != null ? locale.getCountry() : null;
        return new CountryCodeBean(TextUtils.isEmpty(country) ? "UNKNOWN" : country.toUpperCase(Locale.US));
    }
}
