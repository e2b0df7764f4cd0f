/*
 * Checks the monitoring DTOs in three areas: frame sizes written as width and height or as text,
 * JSON round-trips of statistics lists, and the messages of CommandFailureException. The JSON test
 * builds an ExtendedStatistics with a drop-down control and a switch control. It writes the list
 * through Jackson and reads it back with the same declared type, so subtypes survive only if type
 * ids are written.
 */
package com.miverio.symphony.api.dal.dto.monitor;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miverio.symphony.api.dal.dto.control.AdvancedControllableProperty;
import com.miverio.symphony.api.dal.error.CommandFailureException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

class MonitoringDtoTest {

    @Test
    void videoChannelFrameSizeIsJoinedAndParsed() {
        VideoChannelStats joined = new VideoChannelStats();
        // Setting width 1920 and height 1080 is expected to read back as the single text
        // "1920x1080".
        joined.setFrameSizeRx(1920, 1080);
        assertEquals("1920x1080", joined.getFrameSizeRx());

        VideoChannelStats parsed = new VideoChannelStats();
        // The opposite direction: the text "1280x720" is expected to split into width 1280 and
        // height 720.
        parsed.setFrameSizeTx("1280x720");
        assertEquals(1280, parsed.getFrameSizeTxWidth());
        assertEquals(720, parsed.getFrameSizeTxHeight());
    }

    @Test
    void statisticsAndControlTypesTravelAsJsonByClass() throws Exception {
        AdvancedControllableProperty.DropDown dropDown = new AdvancedControllableProperty.DropDown();
        dropDown.setOptions(new String[] {"HDMI1", "VGA"});
        dropDown.setLabels(new String[] {"HDMI 1", "VGA"});
        ExtendedStatistics statistics = new ExtendedStatistics();
        statistics.setStatistics(Collections.singletonMap("Input", "HDMI1"));
        statistics.setControllableProperties(Arrays.asList(
                new AdvancedControllableProperty("Input", new Date(), dropDown, "HDMI1"),
                new AdvancedControllableProperty("Power", new Date(), new AdvancedControllableProperty.Switch(), 1)));

        ObjectMapper mapper = new ObjectMapper();
        TypeReference<List<Statistics>> type = new TypeReference<List<Statistics>>() {
        };
        // Writing through `writerFor` with `List<Statistics>` makes Jackson treat each element as
        // a Statistics. The assertion expects an "@class" property holding the full subclass name.
        String json = mapper.writerFor(type).writeValueAsString(Collections.singletonList(statistics));
        assertTrue(json.contains("\"@class\":\"" + ExtendedStatistics.class.getName() + "\""), json);

        // This cast works only if the "@class" id brought back ExtendedStatistics rather than a
        // base type.
        ExtendedStatistics read = (ExtendedStatistics) mapper.readValue(json, type).get(0);
        assertEquals("HDMI1", read.getStatistics().get("Input"));
        // The nested control types must also come back as their concrete classes, DropDown and
        // Switch, with the drop-down options unchanged.
        AdvancedControllableProperty.DropDown readDropDown = assertInstanceOf(AdvancedControllableProperty.DropDown.class,
                read.getControllableProperties().get(0).getType());
        assertArrayEquals(new String[] {"HDMI1", "VGA"}, readDropDown.getOptions());
        assertInstanceOf(AdvancedControllableProperty.Switch.class, read.getControllableProperties().get(1).getType());
    }

    @Test
    void commandFailureMessageNamesStatusOnlyWhenGiven() {
        // Without a status code, the message lists the host, the request and the response only.
        assertEquals("Error response received from: host. Request: GET /a; response: oops",
                new CommandFailureException("host", "GET /a", "oops").getMessage());
        CommandFailureException withStatus = new CommandFailureException("host", "GET /a", "oops", 500);
        // With a status code, "status: 500" is placed between the request and the response.
        assertEquals("Error response received from: host. Request: GET /a; status: 500; response: oops", withStatus.getMessage());
        assertEquals(500, withStatus.getStatusCode());
    }
}
