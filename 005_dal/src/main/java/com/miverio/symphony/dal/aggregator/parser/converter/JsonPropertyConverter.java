package com.miverio.symphony.dal.aggregator.parser.converter;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.NullNode;
import com.fasterxml.jackson.databind.node.TextNode;

import java.io.IOException;
import java.util.Objects;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.expression.Expression;
import org.springframework.expression.ExpressionParser;
import org.springframework.expression.spel.SpelParserConfiguration;
import org.springframework.expression.spel.standard.SpelExpressionParser;

/**
 * Evaluates SpEL expressions against a JsonNode root and reduces results to plain strings.
 */
public class JsonPropertyConverter {

    private static final Log log = LogFactory.getLog(JsonPropertyConverter.class);
    private final ObjectMapper objectMapper = new ObjectMapper();
    /**
     * Both flags turn on SpEL auto-growing of null references and of collections.
     */
    private final SpelParserConfiguration config = new SpelParserConfiguration(true, true);
    private final ExpressionParser parser = new SpelExpressionParser(config);

    /**
     * Retrieve nested {@link JsonNode} object from the {@link JsonNode}.
     *
     * @param source {@link JsonNode} to retrieve nested node from
     * @param pattern field name of the nested node
     * @return {@link JsonNode} fetched from the source, or an empty object node if it cannot be read
     */
    public JsonNode retrieveJsonNode(JsonNode source, String pattern) {
        try {
            // The field is serialised to JSON text and parsed again, so the result is a separate
            // tree. A null source throws NullPointerException.
            return objectMapper.readTree(String.valueOf(source.get(pattern)));
        } catch (IOException e) {
            log.error("Unable to retrieve JsonNode from source " + source + " and pattern " + pattern);
            // An unparsable field is logged, and an empty object is returned instead of an
            // exception.
            return objectMapper.createObjectNode();
        }
    }

    /**
     * Retrieve {@link String} value matching the SpEL expression
     *
     * @param source {@link JsonNode} to retrieve nested node from
     * @param pattern SpEL expression
     * @return {@link String} value matching the expression, empty if it is null
     */
    public String retrieveJsonValue(JsonNode source, String pattern) {
        Object val = evaluateExpression(source, pattern);
        // A JSON null and the text "null" both become "", so a device string "null" cannot be told
        // apart from a missing value.
        return !(val instanceof NullNode) && !"null".equals(val) ? Objects.toString(val, "") : "";
    }

    /**
     * Handle SpEL expressions
     *
     * @param source to process and extract values that match expression
     * @param pattern SpEL expression to fetch node from source
     * @return extracted node's value
     */
    private Object evaluateExpression(JsonNode source, String pattern) {
        // The expression is parsed again on every call.
        Expression expression = parser.parseExpression(pattern);
        Object object = expression.getValue(source);

        if (object == null) {
            return "";
        }

        // Text nodes are unwrapped so the value has no JSON quotes. Other nodes keep their JSON
        // form, e.g. a numeric node 5 gives "5".
        if (object instanceof TextNode) {
            return ((TextNode) object).asText();
        }

        return object;
    }
}
