/*
 * Adds to the base error code and message a public data field holding a Bean4RedbagWrapper;
 * toString shows data alone.
 */
package com.pridatra.financial.response;

import com.pridatra.financial.bean.Bean4RedbagWrapper;

public class Response4Redbag extends BaseResponseModel {
    public Bean4RedbagWrapper data;

    @Override
    public String toString() {
        return "Response4Redbag [data=" + data + "]";
    }

}
