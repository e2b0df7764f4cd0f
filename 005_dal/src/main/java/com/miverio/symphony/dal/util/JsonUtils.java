package com.miverio.symphony.dal.util;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.Module;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

/**
 * Json utilities.
 */
public final class JsonUtils {

    /**
     * Json object mapper.
     */
    private static final ObjectMapper objectMapper = createObjectMapper();

    /**
     * Parses given Json string to an instance of the given type using Jackson object mapper.
     *
     * @param objectType String representing type of the object that must be parsed from given Json string.
     * @param jsonString String containing Json text.
     * @return Parsed object, or null if jsonString is null.
     * @throws Exception Thrown if no Json can be parsed from given string or the instance could not be created.
     */
    public static final Object parseJsonString(String objectType, String jsonString) throws Exception {
        Object value = null;
        if (jsonString != null) {
            // Only one level of generics is handled: "java.util.List<java.lang.String>" splits
            // into List and String, while nested or multi-argument types make Class.forName fail.
            if (objectType.contains("<") && objectType.contains(">")) {
                String internal = objectType.substring(objectType.indexOf("<") + 1, objectType.indexOf(">"));
                String external = objectType.substring(0, objectType.indexOf("<"));
                Class<?> externalClass = Class.forName(external);
                Class<?> internalClass = Class.forName(internal);
                // The external class is passed as both the parameterized and parameter-carrying
                // class, which works for single-parameter collection types such as List.
                value = objectMapper.readValue(jsonString, objectMapper.getTypeFactory().constructParametrizedType(externalClass, externalClass, new Class[]{internalClass}));
            } else {
                // objectType must be a fully qualified class name visible to this class loader,
                // otherwise ClassNotFoundException is thrown.
                Class<?> objectClass = Class.forName(objectType);
                value = objectMapper.readValue(jsonString, objectClass);
            }
        }
        return value;
    }

    /**
     * Builds Json text of given object using Jackson object mapper.
     *
     * @param object Object to write as Json.
     * @param nullOnError On a failure, true gives null and false throws it on as an unchecked exception.
     * @return Json text, or null if no Json can be built from given object and nullOnError is true.
     */
    public static final String buildJsonString(Object object, boolean nullOnError) {
        try {
            return objectMapper.writeValueAsString(object);
        } catch (Exception e) {
            if (nullOnError) {
                return null;
            }
            throw new IllegalStateException("Cannot build Json text of " + object.getClass().getName(), e);
        }
    }

    /**
     * Creates and configures new instance of Json object mapper object.
     *
     * @return New instance of configured object mapper.
     */
    private static final ObjectMapper createObjectMapper() {
        ObjectMapper jsonObjectMapper = new ObjectMapper();
        try {
            // The module is loaded reflectively so this class runs without it; any failure, even
            // an Error, is swallowed and the mapper works without the module.
            Class<?> clazz = Class.forName("com.miverio.symphony.util.common.HibernateJsonModule");
            Module module = (Module) clazz.newInstance();
            jsonObjectMapper.registerModule(module);
        } catch (Throwable e) {
            /* NOP */ }

        jsonObjectMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        jsonObjectMapper.disable(SerializationFeature.FAIL_ON_EMPTY_BEANS);
        // Unknown JSON fields are ignored, so extra fields in a payload do not break parsing.
        jsonObjectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        jsonObjectMapper.disable(MapperFeature.USE_GETTERS_AS_SETTERS);

        return jsonObjectMapper;
    }

    /**
     * Private constructor to prevent instantiating this utility class.
     */
    private JsonUtils() {

        // Nothing to do.

    } // ctor
}
