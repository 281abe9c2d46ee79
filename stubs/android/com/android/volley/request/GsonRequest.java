/*
 * Stand-in for VolleyPlus's com.android.volley.request.GsonRequest, written for this project
 * (not the original library). A Volley request whose answer body is UTF-8 JSON decoded with Gson
 * into the given class. The forms without an explicit method use POST, so the parameters (given
 * to the constructor or returned by an overriding getParams()) travel as a form body.
 */
package com.android.volley.request;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.nio.charset.StandardCharsets;
import java.util.Map;

public class GsonRequest<T> extends Request<T> {

    private static final Gson GSON = new Gson();

    private final Class<T> clazz;
    private final Map<String, String> params;
    private final Object listenerLock = new Object();
    private Response.Listener<T> listener;

    /** POST with the given form parameters (may be null). */
    public GsonRequest(String url, Map<String, String> params, Class<T> clazz,
                       Response.Listener<T> listener, Response.ErrorListener errorListener) {
        this(Method.POST, url, params, clazz, listener, errorListener);
    }

    /** The given method; parameters come from an overriding getParams(), if any. */
    public GsonRequest(int method, String url, Class<T> clazz,
                       Response.Listener<T> listener, Response.ErrorListener errorListener) {
        this(method, url, null, clazz, listener, errorListener);
    }

    /** POST; parameters come from an overriding getParams(), if any. */
    public GsonRequest(String url, Class<T> clazz,
                       Response.Listener<T> listener, Response.ErrorListener errorListener) {
        this(Method.POST, url, null, clazz, listener, errorListener);
    }

    private GsonRequest(int method, String url, Map<String, String> params, Class<T> clazz,
                        Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.clazz = clazz;
        this.params = params;
        this.listener = listener;
        setShouldCache(false);
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return params;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data, StandardCharsets.UTF_8);
            T obj = GSON.fromJson(json, clazz);
            if (obj == null) {
                return Response.error(new ParseError(new JsonSyntaxException("empty body")));
            }
            return Response.success(obj, HttpHeaderParser.parseCacheHeaders(response));
        } catch (JsonSyntaxException | IllegalStateException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    public void cancel() {
        super.cancel();
        synchronized (listenerLock) {
            listener = null;
        }
    }

    @Override
    protected void deliverResponse(T response) {
        Response.Listener<T> l;
        synchronized (listenerLock) {
            l = listener;
        }
        if (l != null) {
            l.onResponse(response);
        }
    }
}
