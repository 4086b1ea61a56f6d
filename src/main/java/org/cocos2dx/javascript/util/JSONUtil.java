/*
 * Gson-based conversions between JSON text, maps, typed lists and arbitrary objects, all sharing
 * one static Gson instance. Each conversion logs its failure and returns an empty result instead
 * of throwing, except that convertStringToMap catches only JSON parse errors. performTransform
 * normalises any object into a typed list by serializing it and reading back the JSON tree, and
 * performTransformWithEvaluation passes that list by reflection to a named method on a target
 * object.
 */
package org.cocos2dx.javascript.util;

import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

public class JSONUtil {
    private static final String TAG = "JSONUtil";
    private static final Gson gson = new Gson();

    private JSONUtil(){
        // 私有构造函数，防止实例化
    }


    /**
     * A null map gives an empty string, and a serialization error also leaves the empty string.
     */
    public static String convertMapToJson(Map<String, String> data) {
        if(data == null) {
            return "";
        }
        String result = "";
        try {
            result = gson.toJson(data);
        }catch (Exception e) {
            Log.e(TAG, "Error converting map to JSON", e);
        }
        return result;
    }

    /**
     * Empty input and malformed JSON both give an empty mutable map; because values are typed as
     * Object, Gson reads JSON numbers as Double, so {"n":1} yields n=1.0.
     */
    public static Map<String, Object> convertStringToMap(String data) {
        if (TextUtils.isEmpty(data)) {
            return new HashMap<>();
        }
        Map<String, Object> map = new HashMap<>();
        try {
            Type reqMapType = new TypeToken<Map<String, Object>>() {}.getType();
            map = gson.fromJson(data, reqMapType);
        } catch (JsonParseException ex) {
            Log.e(TAG, "Error parsing JSON string to map", ex);
        }
        return map;
    }

    /**
     * 将json字符串转换为指定类型的list集合。
     *
     * <br>通过gson将jsonString转成List<T>集合。
     *
     * @param json json字符串
     * @param cls  类型信息
     * @return T类型的list集合，转换异常返回空List<T>
     */
    public static <T> List<T> jsonToList(String json, Class<T> cls) {
        if(TextUtils.isEmpty(json)) {
            return new ArrayList<>();
        }
        List<T> list = new ArrayList<T>();
        try {
            // The element type is erased at runtime, so an ArrayList type with cls as its element
            // is built from the Class argument for Gson to use.
            Type type = TypeToken.getParameterized(ArrayList.class, cls).getType();
            list = gson.fromJson(json, type);
        }catch (Exception e) {
            Log.e(TAG, "Error converting JSON string to list", e);
        }
        return list;
    }

    /**
     * 将JsonElement类型的json数据转换为指定类型的list集合。
     *
     * <br>通过gson将JsonElement数据转成List<T>集合。
     * 备注：输入的JsonElement必须是JsonArray类型的数据。
     *
     * @param json json的JsonElement类型的数据
     * @return T类型的list集合，转换异常或者json类型不是JsonArray时返回空List<T>
     */
    public static <T> List<T> jsonToList(JsonElement json, Class<T> cls) {
        List<T> list = new ArrayList<T>();
        try {
            // Same as the String overload but reads an already parsed tree; an error leaves the
            // empty list.
            Type type = TypeToken.getParameterized(ArrayList.class, cls).getType();
            list = gson.fromJson(json, type);
        }catch (Exception e) {
            Log.e(TAG, "Error converting JSON element to list", e);
        }
        return list;
    }

    /**
     * 将Object类型的json数据转换为指定类型的list集合。
     *
     * <br>通过gson将object数据转成List<T>集合。
     * 备注：null或基本类型的数据作为单个元素放入list；JsonArray转换为list；其他类型返回空list。
     *
     * @param object 需要解析的object
     * @param clz    json数据转换为指定的类型
     * @return List类型的list集合，转换异常返回空List<T>
     */
    public static <T> List<T> performTransform(Object object, Class<T> clz) {
        if (object == null || clz == null) {
            return new ArrayList<>();
        }

        List<T> responseList = new ArrayList<T>();
        try {
            // Round-trips through JSON so any input, such as a List of maps, becomes a tree.
            // Example with clz Integer: 5 gives [5], [1,2] gives [1, 2], and a JSON object such as
            // a Map gives an empty list because neither branch matches.
            JsonElement jsonElement = JsonParser.parseString(gson.toJson(object));
            if(jsonElement.isJsonNull() || jsonElement.isJsonPrimitive()) {
                // 基本类型或者null类型数据，添加到list中即可
                responseList.add(gson.fromJson(jsonElement, clz));
            }else if (jsonElement.isJsonArray()) {
                // 仅处理jsonArray数据
                responseList = jsonToList(jsonElement, clz);
            }
        }catch (Exception e) {
            Log.e(TAG, "Error performing transform", e);
            return new ArrayList<>();
        }

        return responseList;
    }

    /** method invoke
     * 通过对象、方法和参数进行自动调用。
     *
     * <br>将response转换为elementClass类型的list，再通过反射调用responseModel中
     * 名为method、参数为List的方法。任一参数为空时不做处理。
     *
     * @param responseModel    提供实现类的对象
     * @param method           实现类中的方法，用于传递解析的结果
     * @param response         需要转换的数据
     * @param elementClass     list元素的类型
     */
    public static void performTransformWithEvaluation(Object responseModel, String method, Object response, Class<?> elementClass) {
        if (responseModel == null || TextUtils.isEmpty(method) || response == null || elementClass == null) {
            return;
        }
        try {
            List<?> responseList = performTransform(response, elementClass);
            // getMethod finds only a public method whose single parameter is declared exactly as
            // List; a missing method, a wrong signature or an exception thrown inside it is logged
            // and swallowed.
            responseModel.getClass().getMethod(method, List.class).invoke(responseModel, responseList);
        }catch (Exception e) {
            Log.e(TAG, "Error performing transform with evaluation", e);
        }
    }
}
