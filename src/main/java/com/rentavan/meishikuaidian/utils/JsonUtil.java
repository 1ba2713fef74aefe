/*
 * Parses QR code content and JSON text into maps and model objects with Gson and org.json. Each
 * helper catches its own failures and reports them through its return value (null, an empty
 * collection or a partly filled map), so callers must check results.
 */
package com.rentavan.meishikuaidian.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {






    /**
     * Prefix a scanned link must start with before getQrCodeResult reads its query parameters.
     */
    private static final String server_url = "http://www.qrcode-host.example";

    public class CodeTyoe {
        public final static int CODE_ORDER = 1;
        public final static int CODE_QUEUE = 2;
    }

    /**
     * 解析二维码链接中的参数
     *
     * @param Code
     *
     * @return
     */
    static public Map<String, Object> getQrCodeResult(String Code) {

        Map<String, Object> map;
        try {
            map = new HashMap<>();
            // A link without this prefix or without '?' gives null. The query after the last '?'
            // is split, so prefix + "/x?a=1&b=2" gives {a="1", b="2"} with String values.
            if (Code.startsWith(server_url)) {
                if (Code.contains("?")) {
                    int fengefuIndex = Code.lastIndexOf("?");
                    String get_data = Code.substring(fengefuIndex + 1, Code.length());
                    String[] canshulie = get_data.split("&");
                    for (int i = 0; i < canshulie.length; i++) {
                        String[] canshu = canshulie[i].split("=");
                        // A pair without '=' makes canshu[1] throw, and the catch turns the whole
                        // result into null, as does a null Code. For "a=1=2" only "1" is kept, and
                        // a repeated key keeps its last value.
                        map.put(canshu[0], canshu[1]);
                    }
                } else {
                    map = null;
                }
            } else {
                map = null;
            }
        } catch (Exception e) {
            map = null;
        }
        return map;
    }


    /**
     * 获取二维码
     *
     * @param Code
     *
     * @return
     */
    static public HashMap<String, Object> getQrCode(String Code) {

        HashMap<String, Object> map = new HashMap<>();

        // Empty text gives an empty map. If a field is missing or not an int, the fields read
        // before it stay and the rest are absent.
        if (!TextUtils.isEmpty(Code)) {
            try {
                JSONObject jsonObject = new JSONObject(Code);
                map.put("type", jsonObject.getInt("type"));
                map.put("business_id", jsonObject.getInt("business_id"));
                map.put("seat_id", jsonObject.getInt("seat_id"));

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return map;
    }

    public static <T> T getBean(String gsonString, Class<T> cls) {
        T t = null;
        try {
            Gson gson = new Gson();
            // Any Gson failure is swallowed, so null means either bad JSON or a literal null.
            t = gson.fromJson(gsonString, cls);
        } catch (Exception e) {
        }
        return t;
    }

    /**
     * 将jsonString转成泛型bean 集合
     *
     * @param Json
     * @param cls
     *
     * @return
     */

    public static <T> List<T> getMoldeList(String Json, Class<T[]> cls) {
        List<T> moldeList = new ArrayList<>();

        try {

            Gson gson = new Gson();
            // Arrays.asList returns a fixed-size list backed by the parsed array, so callers
            // cannot add or remove elements. On failure the empty ArrayList above is returned.
            moldeList = Arrays.asList(gson.fromJson(Json, cls));
        } catch (Exception e) {
        }
        return moldeList;
    }


    /**
     * 将jsonString转成泛型bean 集合并返回第一个
     *
     * @param Json
     * @param cls
     *
     * @return
     */

    public static <T> T getMolde(String Json, Class<T[]> cls) {
        List<T> moldeList = new ArrayList<>();
        try {

            Gson gson = new Gson();
            // Parses the whole array only to return its first element; a failure or an empty array
            // gives null.
            moldeList = Arrays.asList(gson.fromJson(Json, cls));
        } catch (Exception e) {
            return null;
        }

        if (moldeList == null || moldeList.size() == 0)
            return null;

        return moldeList.get(0);
    }

    /**
     * 将jsonString转成Map集合
     *
     * @param jsonString
     *
     * @return
     */
    public static List<Map<String, Object>> listKeyMaps(String jsonString) {
        // 返回数据
        List<Map<String, Object>> list = new ArrayList<>();
        try {
            Gson gson = new Gson();
            // Gson reads untyped JSON numbers into these maps as Double, so 5 arrives as 5.0.
            list = gson.fromJson(jsonString,
                    new TypeToken<List<Map<String, Object>>>() {
                    }.getType());
        } catch (Exception e) {

        }
        return list;
    }

    public static Map<String, Object> JsonKeyMaps(String jsonString) {
        // 返回数据
        Map<String, Object> map = new HashMap<>();
        try {
            Gson gson = new Gson();
            // On a parse failure the empty map created above is returned.
            map = gson.fromJson(jsonString,
                    new TypeToken<Map<String, Object>>() {
                    }.getType());
        } catch (Exception e) {

        }
        return map;
    }


}
