// Stand-in for the HMS Ads Kit (com.huawei.hms.ads; not served by any registry here): the
// parameters of one ad request, and the error codes the stand-in reports.
package com.huawei.hms.ads;

public class AdParam {
    private AdParam() {
    }

    public static final class ErrorCode {
        public static final int INVALID_REQUEST = 1;

        private ErrorCode() {
        }
    }

    public static final class Builder {
        public AdParam build() {
            return new AdParam();
        }
    }
}
