/*
 * Adds to the base error code and message a public data field holding a Model4FixDeposit; toString
 * shows data alone.
 */
package com.pridatra.financial.response;

import com.pridatra.financial.bean.Model4FixDeposit;

public class Response4FixDepositTabDatas extends BaseResponseModel {
    public Model4FixDeposit data;

    @Override
    public String toString() {
        return "Response4FixDepositTabDatas [data=" + data + "]";
    }

}
