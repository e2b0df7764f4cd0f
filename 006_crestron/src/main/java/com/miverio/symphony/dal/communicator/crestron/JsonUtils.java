/*
 * Reads values out of a parsed Jackson tree by turning a slash path plus a key into a JSON Pointer
 * and converting whatever node it reaches. The typed getters give Jackson's defaults when the
 * pointer is missing or not convertible, and the map helpers copy only non-empty string results
 * under a caller-chosen name.
 */
package com.miverio.symphony.dal.communicator.crestron;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Map;

class JsonUtils {
    /**
     * Malformed text surfaces as an IOException, because Jackson's parse errors extend it; a fresh
     * mapper is built on every call.
     */
    static JsonNode parseJson(String jsonString) throws IOException {
        ObjectMapper mapper = new ObjectMapper();
        return mapper.readTree(jsonString);
    }

    /**
     * A missing pointer yields an empty string, so absent fields add no map entry; an existing
     * entry with the same name is overwritten.
     */
    static void addValueToMap(String name, String key, JsonNode jsonNode, Map<String, String> map, String path) {
        String jsonValue = getValueAsString(jsonNode, path, key);
        if (jsonValue != null && !jsonValue.isEmpty()) {
            map.put(name, jsonValue);
            System.out.println("Added " + name + " : " + jsonValue + " to the map");
        }
    }

    static void addValueToMap(String name, JsonNode jsonNode, Map<String, String> map, String path) {
        addValueToMap(name, "", jsonNode, map, path);
    }

    static String getValueAsString(JsonNode jsonNode, String path, String key) {
        // An empty key addresses the node at the path itself
        String suffix = (key != null && key.isEmpty()) ? "" : "/" + key;
        // A leading slash is added when absent, so path "device/info" with key "name" becomes
        // "/device/info/name", the same as passing "/device/info".
        if (!path.startsWith("/")) {
            path = "/" + path + suffix;
        } else {
            path = path + suffix;
        }
        System.out.println("running the function");
        System.out.println("Returning " + jsonNode.at(path).asText());
        return jsonNode.at(path).asText();
    }

    static String getValueAsString(JsonNode jsonNode, String path) {
        return getValueAsString(jsonNode, path, "");
    }

    /**
     * A missing or non-numeric node returns 0 rather than failing; the boolean, double and long
     * getters below likewise fall back to false, 0.0 and 0.
     */
    static int getValueAsInt(JsonNode jsonNode, String path, String key) {
        if (!path.startsWith("/")) {
            path = "/" + path + "/" + key;
        } else {
            path = path + "/" + key;
        }
        return jsonNode.at(path).asInt();
    }

    static boolean getValueAsBoolean(JsonNode jsonNode, String path, String key) {
        if (!path.startsWith("/")) {
            path = "/" + path + "/" + key;
        } else {
            path = path + "/" + key;
        }
        return jsonNode.at(path).asBoolean();
    }

    static double getValueAsDouble(JsonNode jsonNode, String path, String key) {
        if (!path.startsWith("/")) {
            path = "/" + path + "/" + key;
        } else {
            path = path + "/" + key;
        }
        return jsonNode.at(path).asDouble();
    }

    static long getValueAsLong(JsonNode jsonNode, String path, String key) {
        if (!path.startsWith("/")) {
            path = "/" + path + "/" + key;
        } else {
            path = path + "/" + key;
        }
        return jsonNode.at(path).asLong();
    }

}
