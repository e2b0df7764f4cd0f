/*
 * Checks three DAL helpers by their results: ControllablePropertyFactory turns booleans into 1 and
 * 0 and passes other values through, JsonUtils parses JSON into a type given by name and builds
 * JSON back, and AggregatedDeviceMapper rewrites control type names.
 */
package com.miverio.symphony.dal.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.miverio.symphony.api.dal.dto.control.ControllableProperty;
import com.miverio.symphony.api.dal.dto.monitor.aggregator.AggregatedDevice;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class UtilsTest {

    @Test
    void booleanControlValuesAreSentAsOneAndZero() {
        ControllableProperty on = ControllablePropertyFactory.of("Power", true, "d1");
        assertEquals(1, on.getValue());
        assertEquals("d1", on.getDeviceId());
        assertEquals(0, ControllablePropertyFactory.of("Power", false, "d1").getValue());
        assertEquals("HDMI1", ControllablePropertyFactory.of("Input", "HDMI1", "d1").getValue());
    }

    @Test
    void jsonIsParsedAndBuilt() throws Exception {
        // The target type is given as a generic type name string, here a list of strings, not as a
        // Class object.
        assertEquals(Arrays.asList("a", "b"), JsonUtils.parseJsonString("java.util.List<java.lang.String>", "[\"a\",\"b\"]"));
        // The input carries an "unknown" field, so this passes only if parsing tolerates fields
        // the class does not have.
        ControllableProperty property = (ControllableProperty) JsonUtils.parseJsonString(ControllableProperty.class.getName(),
                "{\"property\":\"Volume\",\"value\":3,\"unknown\":true}");
        assertEquals("Volume", property.getProperty());
        // A null JSON string gives null rather than an exception.
        assertNull(JsonUtils.parseJsonString(String.class.getName(), null));

        // With the flag true the output holds only property and value, in that order; the unknown
        // field and the unset deviceId do not appear.
        assertEquals("{\"property\":\"Volume\",\"value\":3}", JsonUtils.buildJsonString(property, true));
    }

    @Test
    void controlTypeNamesAreMappedToClassNames() {
        Map<String, String> control = new HashMap<>();
        control.put("Power", "Toggle");
        control.put("Level", "Integer");
        control.put("Name", "String");
        control.put("Reboot", "Push");
        AggregatedDevice device = new AggregatedDevice();
        device.setControl(control);

        // map changes each device's control map in place, so the asserts below read the same
        // HashMap that was passed in.
        AggregatedDeviceMapper.map(List.of(device));

        assertEquals(Boolean.class.getName(), control.get("Power"));
        assertEquals(Integer.class.getName(), control.get("Level"));
        assertEquals(String.class.getName(), control.get("Name"));
        // A type name with no matching class, here Push, is left as it is.
        assertEquals("Push", control.get("Reboot"));
    }
}
