/*
 * Loads a YAML resource describing device models and builds one PropertiesMapping per model, keyed
 * by the model's name. Every section (properties, statistics, dynamic statistics, mapping,
 * control) of a model is laid over the same section of the "generic" model, so model entries
 * replace generic ones with equal keys. A model's node and filter replace the generic ones only
 * when they are non-empty. Loading fails unless a generic model is present.
 */
package com.miverio.symphony.dal.aggregator.parser;

import com.miverio.symphony.dal.util.StringUtils;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

public class PropertiesMappingParser {

    public static final String DEFAULT_MODEL = "generic";
    public static final String DEVICE_PROPERTIES = "properties";
    public static final String DEVICE_STATISTICS = "statistics";
    public static final String DEVICE_DYNAMIC_STATISTICS = "dynamicStatistics";
    public static final String DEVICE_MAPPING = "mapping";
    public static final String DEVICE_CONTROL = "control";
    public static final String DEVICE_NODE = "node";
    public static final String DEVICE_FILTER = "filter";
    public static final String DEVICE_MODEL = "model";
    public static final String DEVICE_NAME = "name";

    /**
     * Load yml file that contains all properties and statistics mapping
     * @param name name of the yml file
     * @param adapterClass adapter class
     * @return map of yml data
     * @throws IOException if parser fails
     */
    public Map<String, PropertiesMapping> loadYML(String name, Class<?> adapterClass) throws IOException {
        // The stream comes from the adapter class's class loader, so the name is a classpath
        // resource path, and try-with-resources closes it once the mappings are built.
        try (InputStream stream = adapterClass.getClassLoader().getResourceAsStream(name)) {
            ObjectMapper objectMapper = new ObjectMapper(new YAMLFactory());
            Map<String, List> ymlModels = objectMapper.readValue(stream, new TypeReference<Map<String, List>>() {
            });

            // Each list entry is expected to hold a "model" map that carries a "name" plus the
            // optional sections read below.
            List<Map<String, Map>> models = ymlModels.get("models");

            // The generic model is matched by name ignoring case, so "Generic" also qualifies; it
            // then serves as the base for every model, itself included.
            Map genericModel = models.stream()
                    .filter(m -> DEFAULT_MODEL.equalsIgnoreCase(String.valueOf(m.get(DEVICE_MODEL).get(DEVICE_NAME))))
                    .findAny()
                    .orElseThrow(() -> new RuntimeException("Generic model was not found"))
                    .get(DEVICE_MODEL);

            // Keys use the exact model name, and Collectors.toMap throws IllegalStateException if
            // two models share a name.
            return models.stream().collect(Collectors.toMap(stringObjectMap -> String.valueOf(stringObjectMap.get(DEVICE_MODEL).get(DEVICE_NAME)), stringObjectMap -> toStatisticsMapping(stringObjectMap.get(DEVICE_MODEL), genericModel)));
        }
    }

    /**
     * Required for mapping
     *
     * @param model of the device
     * @param generic model of the device
     * @return mapped properties/statistics
     */
    private PropertiesMapping toStatisticsMapping(Map<String, Map<String, String>> model, Map<String, Map<String, String>> generic) {
        // Each section is merged independently, so a model can override statistics while
        // inheriting all generic properties.
        Map<String, String> properties = collectProperties(generic.get(DEVICE_PROPERTIES), model.get(DEVICE_PROPERTIES));
        Map<String, String> statistics = collectProperties(generic.get(DEVICE_STATISTICS), model.get(DEVICE_STATISTICS));
        Map<String, String> dynamicStatistics = collectProperties(generic.get(DEVICE_DYNAMIC_STATISTICS), model.get(DEVICE_DYNAMIC_STATISTICS));
        Map<String, String> deviceProperties = collectProperties(generic.get(DEVICE_MAPPING), model.get(DEVICE_MAPPING));
        Map<String, String> controlProperties = collectProperties(generic.get(DEVICE_CONTROL), model.get(DEVICE_CONTROL));

        // A missing node or filter becomes "" here, which makes the empty check below fall back to
        // the generic value; if both are missing, the mapping gets "".
        String genericNode = Objects.toString(generic.get(DEVICE_NODE), "");
        String modelNode = Objects.toString(model.get(DEVICE_NODE), "");
        String genericFilter = Objects.toString(generic.get(DEVICE_FILTER), "");
        String modelFilter = Objects.toString(model.get(DEVICE_FILTER), "");

        return new PropertiesMapping(
                StringUtils.isNullOrEmpty(modelNode) ? genericNode : modelNode,
                StringUtils.isNullOrEmpty(modelFilter) ? genericFilter : modelFilter,
                properties,
                statistics,
                dynamicStatistics,
                deviceProperties,
                controlProperties);
    }

    /**
     * Handy method to get a map of key: value for a single map of statistics/properties
     * @param genericProperties to use
     * @param modelProperties to use
     * @return single map of key/value puts strings for further processing
     */
    private Map<String, String> collectProperties(Map<String, String> genericProperties, Map<String, String> modelProperties) {
        // Generic entries go in first and model entries second, so for generic {a:x, b:y} and
        // model {b:z} the result is {a:x, b:z}; a null side adds nothing, and two nulls yield an
        // empty map.
        Map<String, String> collection = new HashMap<>();
        if (genericProperties != null) {
            collection.putAll(genericProperties);
        }
        if (modelProperties != null) {
            collection.putAll(modelProperties);
        }
        return collection;
    }
}
