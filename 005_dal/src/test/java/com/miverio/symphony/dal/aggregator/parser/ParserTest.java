/*
 * Checks two parts of the aggregator mapping layer. First, loading a YAML mapping resource yields
 * one PropertiesMapping per model name, with a model's own settings taking precedence over those
 * of the Generic model. Second, AdvancedControlsFactory builds drop-down and slider controls from
 * a JSON device node: some map values are evaluated as expressions against the node, while others
 * are taken as literal text. A mapping resource without a Generic model must make the load fail.
 */
package com.miverio.symphony.dal.aggregator.parser;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.miverio.symphony.api.dal.dto.control.AdvancedControllableProperty;
import com.miverio.symphony.dal.aggregator.parser.converter.JsonPropertyConverter;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ParserTest {

    @Test
    void modelsAreMergedOverGeneric() throws Exception {
        // loadYML reads the named resource relative to this class, so mapping.yml must be on the
        // test classpath. The result is keyed by model name, such as Display or Generic.
        Map<String, PropertiesMapping> models = new PropertiesMappingParser().loadYML("mapping.yml", getClass());

        PropertiesMapping display = models.get("Display");
        assertEquals("devices", display.getNode());
        // Display's filter get("kind") differs from Generic's get("type"), which shows that a
        // model's own value wins when both are set.
        assertEquals("get(\"kind\")", display.getFilter());
        assertEquals("get(\"displayName\")", display.getProperties().get("Name"));
        assertEquals("get(\"serial\")", display.getProperties().get("Serial"));
        assertEquals("get(\"power\")", display.getStatistics().get("Power"));
        assertEquals("Toggle", display.getControl().get("Power"));
        assertEquals("get(\"type\")", models.get("Generic").getFilter());

        // A mapping file with no Generic model is expected to make loading throw.
        assertThrows(RuntimeException.class, () -> new PropertiesMappingParser().loadYML("mapping-without-generic.yml", getClass()));
    }

    @Test
    void controlsAreBuiltFromExpressionsAndLiterals() throws Exception {
        JsonNode device = new ObjectMapper().readTree("{\"inputs\":\"HDMI1,VGA\",\"input\":\"VGA\",\"volume\":{\"min\":0,\"level\":40}}");
        AdvancedControlsFactory factory = new AdvancedControlsFactory(new JsonPropertyConverter());

        Map<String, String> dropDownMap = new HashMap<>();
        dropDownMap.put("options", "get('inputs')");
        // Labels is plain text, not an expression, and is split on commas into two labels. Options
        // and value are evaluated against the device node, giving HDMI1,VGA split into two options
        // and VGA as the value.
        dropDownMap.put("labels", "HDMI 1,VGA (analog)");
        dropDownMap.put("value", "get('input')");
        AdvancedControllableProperty input = factory.createDropDownControl("Input", device, dropDownMap);
        AdvancedControllableProperty.DropDown dropDown = assertInstanceOf(AdvancedControllableProperty.DropDown.class, input.getType());
        assertArrayEquals(new String[] {"HDMI1", "VGA"}, dropDown.getOptions());
        assertArrayEquals(new String[] {"HDMI 1", "VGA (analog)"}, dropDown.getLabels());
        assertEquals("VGA", input.getValue());

        Map<String, String> sliderMap = new HashMap<>();
        sliderMap.put("rangeStart", "get('volume').get('min')");
        // rangeEnd is a bare number literal and comes back as 100f, while rangeStart is read from
        // the nested volume object as 0. The level 40 is returned as the string "40", not as a
        // number.
        sliderMap.put("rangeEnd", "100");
        sliderMap.put("labelStart", "Low");
        sliderMap.put("value", "get('volume').get('level')");
        AdvancedControllableProperty volume = factory.createSliderControl("Volume", device, sliderMap);
        AdvancedControllableProperty.Slider slider = assertInstanceOf(AdvancedControllableProperty.Slider.class, volume.getType());
        assertEquals(0f, slider.getRangeStart());
        assertEquals(100f, slider.getRangeEnd());
        assertEquals("Low", slider.getLabelStart());
        assertEquals("40", volume.getValue());
    }
}
