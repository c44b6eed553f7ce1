package com.valdanix.common.util;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Map;

/**
 * Stand-in for the platform library's JsonUtils (not available here), handing on to Jackson.
 */
public class JsonUtils {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    public static <T> Map<String, T> json2Map(String json) {
        try {
            return MAPPER.readValue(json, Map.class);
        } catch (IOException e) {
            throw new IllegalArgumentException("not a JSON object: " + json, e);
        }
    }
}
