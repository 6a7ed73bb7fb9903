/*
 * Handler for responses taken as one plain JSON object: decode stores the parsed object under
 * "response", and handle passes it to result on HTTP 200 without any returnCode or entity
 * unpacking. Exceptions recorded by decode or the transport become the same user-facing messages
 * as in GHHandler, and every other status goes to fail. Subclasses implement result and fail.
 */
package com.calledor.mentaldoctor.net.http;

import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.commons.httpclient.Cookie;
import org.json.JSONObject;

import ra.genius.net.GBean;
import ra.genius.net.http.codec.IHttpDecoder;
import ra.genius.net.http.handler.IHttpHandler;

public abstract class GHNaverHandler<T> implements IHttpHandler, IHttpDecoder {

    // 4: 응답 JSONObject를 그대로 result로 전달
    private int mCastType = 3;

    public GHNaverHandler() {
    }

    public GHNaverHandler(int castType) {
        this.mCastType = castType;
    }

    @Override
    public GBean handle(GBean bean) {
        GBean ret;
        if (bean == null) {
            // A null bean still reaches fail, so fail implementations must accept a null bean.
            ret = fail(bean, "관리자에게 문의 바랍니다.");
        } else {
            Exception e = bean.getException();
            if (e != null) {
                String msg = "관리자에게 문의 바랍니다.";
                // ConnectException extends SocketException, so this test has to come before the
                // SocketException branch.
                if (e instanceof ConnectException) {
                    msg = "네트워크가 활성화 되지 않았습니다.\n3G/4G 혹은 Wifi를 켜주시기 바랍니다.";
                } else if (e instanceof UnknownHostException) {
                    msg = "네트워크가 활성화 되지 않았습니다.\n3G/4G 혹은 Wifi를 켜주시기 바랍니다.";
                } else if (e instanceof SocketException) {
                    if (e.getMessage() != null && e.getMessage().contains("unreachable")) {
                        msg = "네트워크가 활성화 되지 않았습니다.\n3G/4G 혹은 Wifi를 켜주시기 바랍니다.";
                    } else {
                        msg = "네트워크가 불안정합니다.";
                    }
                } else if (e instanceof SocketTimeoutException) {
                    msg = "네트워크가 불안정합니다. 다시 시도해 주세요.";
                }
                // The message is also put on the bean under errorMessage for code that holds only
                // the bean.
                bean.put("errorMessage", msg);
                ret = fail(bean, msg);
            } else {
                int statusCode = bean.getHttpStatus();

                switch (statusCode) {
                    case HttpURLConnection.HTTP_OK:
                        if (mCastType == 4) {
                            // decode puts a JSONObject under "response" on every path that records
                            // no exception, so the cast holds for beans built by decode.
                            ret = result(bean, (JSONObject) bean.get("response"));
                        } else {
                            // Other cast types hand over the same parsed object.
                            ret = result(bean, (JSONObject) bean.get("response"));
                        }
                        break;
                    default:
                        // Any status other than 200 becomes a generic failure.
                        String msg = "관리자에게 문의 바랍니다.";
                        bean.put("errorMessage", msg);
                        ret = fail(bean, msg);
                }
            }
        }

        return ret;
    }

    @Override
    public GBean decode(String source, Cookie[] cookies) {
        GBean bean = new GBean();
        try {
            JSONObject json = new JSONObject(source);
            // The cookies argument is not stored here, unlike in GHHandler.decode.
            bean.put("response", json);
        } catch (Exception e) {
            bean.putException(e);
            // The raw body is kept under "error" when it isn't valid JSON.
            bean.put("error", source);
        }
        return bean;
    }

    /**
     * 요청 성공 시 호출됩니다.
     */
    public abstract GBean result(GBean bean, JSONObject response);

    /**
     * 요청 실패시 호출됩니다.
     */
    public abstract GBean fail(GBean bean, String errorMessage);

}
