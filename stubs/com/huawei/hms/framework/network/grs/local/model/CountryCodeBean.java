// Stand-in for the HMS GRS SDK (not served by any registry here), not the SDK.
package com.huawei.hms.framework.network.grs.local.model;

public class CountryCodeBean {

    private final String countryCode;

    public CountryCodeBean(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryCode() {
        return countryCode;
    }
}
