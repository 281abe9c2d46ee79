/*
 * Adds no fields, so it carries only the inherited error code and message.
 */
package com.pridatra.financial.response;

public class Response4VerifyCode extends BaseResponseModel {
}
