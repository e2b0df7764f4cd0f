/*
 * Holds the per-model mapping data: a node and a filter text plus five string-to-string maps
 * (properties, statistics, dynamic statistics, mapping and control). All values are fixed at
 * construction, and the getters only return them. The maps are stored as given, without copying,
 * so whoever owns them can still change what the getters return.
 */
package com.miverio.symphony.dal.aggregator.parser;

import java.util.Map;

/**
 * Properties and statistics mapping of one device model, as read by {@link PropertiesMappingParser}
 */
public class PropertiesMapping {

    private final String node;
    private final String filter;
    private final Map<String, String> properties;
    private final Map<String, String> statistics;
    private final Map<String, String> dynamicStatistics;
    private final Map<String, String> mapping;
    private final Map<String, String> control;

    /**
     * Accepts null for any argument; callers of the getters must check for null themselves.
     */
    public PropertiesMapping(String node, String filter, Map<String, String> properties, Map<String, String> statistics,
                             Map<String, String> dynamicStatistics, Map<String, String> mapping, Map<String, String> control) {
        this.node = node;
        this.filter = filter;
        // These are stored by reference: a later change to the caller's map shows through
        // `getProperties`, and the same holds for every map field.
        this.properties = properties;
        this.statistics = statistics;
        this.dynamicStatistics = dynamicStatistics;
        this.mapping = mapping;
        this.control = control;
    }

    public String getNode() {
        return node;
    }

    public String getFilter() {
        return filter;
    }

    public Map<String, String> getProperties() {
        return properties;
    }

    public Map<String, String> getStatistics() {
        return statistics;
    }

    public Map<String, String> getDynamicStatistics() {
        return dynamicStatistics;
    }

    public Map<String, String> getMapping() {
        return mapping;
    }

    public Map<String, String> getControl() {
        return control;
    }
}
