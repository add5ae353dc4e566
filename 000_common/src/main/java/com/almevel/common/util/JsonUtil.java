/*
 * Converts between objects and JSON text with one shared Jackson mapper that ignores unknown
 * properties; the map and list readers all go through analJSONString.
 */
package com.almevel.common.util;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.almevel.common.exception.ServiceException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * JSON conversions with Jackson (honours @JsonIgnore; untyped objects come back as LinkedHashMap).
 */
public class JsonUtil {

    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    public static String toJSONString(Object obj) {
        try {
            return MAPPER.writeValueAsString(obj);
        } catch (Exception e) {
            throw new ServiceException("JSON转换失败", e);
        }
    }

    /**
     * Null or blank input gives null through analJSONString, while the text "null" gives an empty
     * map.
     */
    @SuppressWarnings("unchecked")
    public static <K, V> Map<K, V> jsonToMap(String json) {
        // the JSON text null (a missing result stored as "null") gives a map without entries
        return "null".equals(json) ? new LinkedHashMap<>() : (Map<K, V>) analJSONString(json, Map.class);
    }

    @SuppressWarnings("unchecked")
    public static <K, V> List<Map<K, V>> jsonToMapList(String json) {
        // Jackson reads each untyped JSON object in the array as a map.
        return (List<Map<K, V>>) analJSONString(json, List.class);
    }

    @SuppressWarnings("unchecked")
    public static <E> List<E> jsonToList(String json) {
        return (List<E>) analJSONString(json, List.class);
    }

    public static <T> T analJSONString(String json, Class<T> type) {
        // Null or blank text returns null instead of raising a parse error; "   " returns null.
        if (json == null || json.isBlank()) {
            return null;
        }
        try {
            return MAPPER.readValue(json, type);
        } catch (Exception e) {
            // The JSON text goes into the message so a bad payload can be identified.
            throw new ServiceException("JSON解析失败：" + json, e);
        }
    }
}
