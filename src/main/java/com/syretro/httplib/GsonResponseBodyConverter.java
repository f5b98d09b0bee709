/*
 * Turns a Retrofit response body into T with a Gson TypeAdapter, after first rewriting each empty
 * {} or [] outside string literals to null. Any failure, including a null result, is rethrown as
 * ServerErrorException with code "-1". Its message comes from the body's JSON: the default text
 * when "code" is "0", otherwise "msg", or "data" when msg is empty or "null". The body is closed
 * on every path.
 */
package com.syretro.httplib;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Converter;

public class GsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    private final Gson gson;
    private final TypeAdapter<T> adapter;
    /**
     * The quoted-string branch is tried first, so braces and brackets inside a string are taken as
     * part of that string's match and never as empty-value matches.
     */
    private static final Pattern EMPTY_OBJECT_ARRAY_OR_STRING =
            Pattern.compile("\"(?:\\\\.|[^\"\\\\])*\"|\\{\\}|\\[\\]");

    GsonResponseBodyConverter(Gson gson, TypeAdapter<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        String defaultErrorMessage = "实体转换错误，获取出错信息失败!";
        // Reads the whole body into memory once; the same text is reused for the error message.
        String response = value.string();
        T parse;
        try {
            // Empty objects and arrays become JSON null, so such fields map to null. A body of
            // just {} gives a null result. Strings are matched whole and kept, so "{}" or "[]"
            // inside a text value stays as it is.
            Matcher matcher = EMPTY_OBJECT_ARRAY_OR_STRING.matcher(response);
            StringBuffer replaced = new StringBuffer();
            while (matcher.find()) {
                matcher.appendReplacement(replaced, matcher.group().startsWith("\"") ? "$0" : "null");
            }
            response = matcher.appendTail(replaced).toString();
            parse = adapter.fromJson(response);
            // Thrown inside the try, so a null result also goes through the catch and takes its
            // message from the body.
            if (parse == null) {
                throw new ServerErrorException("", defaultErrorMessage, null);
            }
        } catch (Exception e){
            Log.i("Http",e.getMessage());
            String errorMessage = null;
            try {
                JSONObject jsonObject = new JSONObject(response);
                if(TextUtils.equals("0",jsonObject.optString("code"))) {
                    errorMessage = defaultErrorMessage;
                } else {
                    errorMessage = jsonObject.optString("msg");
                    // optString returns "" for a missing key and the text "null" for a JSON null,
                    // so both cases fall back to "data".
                    if(TextUtils.isEmpty(errorMessage) || TextUtils.equals("null",errorMessage)) {
                        errorMessage = jsonObject.optString("data");
                    }
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            if (TextUtils.isEmpty(errorMessage)) {
                errorMessage = defaultErrorMessage;
            }
            throw new ServerErrorException("-1", errorMessage, null);
        } finally {
            value.close();
        }
        return parse;
    }
}
