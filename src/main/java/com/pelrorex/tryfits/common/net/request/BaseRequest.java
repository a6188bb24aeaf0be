package com.pelrorex.tryfits.common.net.request;

import com.pelrorex.tryfits.common.net.HttpMethods;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.URLEncoder;

/**
 * One API call: its verb, its path relative to the base URL (query included) and the type its
 * data is read as. The @Expose fields of a subclass are the JSON body of a POST or PUT.
 */
public abstract class BaseRequest<T> {

    public abstract HttpMethods.Method getMethod();

    public abstract String getUrl();

    /**
     * A request may name its result class; otherwise the type argument it gives BaseRequest is
     * used, which also covers results such as List&lt;X&gt;.
     */
    protected Class<T> getResultClass() {
        return null;
    }

    public Type getResultType() {
        Class<T> resultClass = getResultClass();
        if (resultClass != null) {
            return resultClass;
        }
        Class<?> type = getClass();
        while (type.getSuperclass() != BaseRequest.class) {
            type = type.getSuperclass();
        }
        return ((ParameterizedType) type.getGenericSuperclass()).getActualTypeArguments()[0];
    }

    /**
     * A value for a path or query slot: URL-encoded, and "" for null.
     */
    protected static String param(Object value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }
}
