/*
 * Exposes the simulator over HTTP under /simulator by handing each request to DeviceManager,
 * except reload, which goes to DeviceBootstrapService. Devices are addressed by the UUID they were
 * given at registration, taken from the path. The two statistics endpoints are split by device
 * kind: each calls DeviceManager.isAggregator first and rejects the wrong kind before fetching
 * anything. The controller keeps no state beyond its two injected collaborators, so the result for
 * an unknown ID depends entirely on those services.
 */
package com.miverio.symphony.dal.simulator.controller;

import com.miverio.symphony.api.dal.dto.control.ControllableProperty;
import com.miverio.symphony.api.dal.dto.monitor.aggregator.AggregatedDevice;
import com.miverio.symphony.api.dal.dto.snmp.SnmpEntry;
import com.miverio.symphony.dal.simulator.dto.RuntimeDevice;
import com.miverio.symphony.dal.simulator.dto.StatisticsHolder;
import com.miverio.symphony.dal.simulator.service.DeviceBootstrapService;
import com.miverio.symphony.dal.simulator.service.DeviceManager;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@Api(value = "DAL", tags = "DAL-simulator")
@RestController
@RequestMapping("/simulator")
public class DeviceController {

    @Autowired
    private DeviceManager deviceManager;

    @Autowired
    private DeviceBootstrapService deviceBootstrapService;


    @ApiResponses(@ApiResponse(code = 200, message = "Devices successfully fetched"))
    @ApiOperation(value = "Fetches all regular devices and aggregators that were successfully instantiated via devices.xml", tags = "DAL-simulator")
    @RequestMapping(method = RequestMethod.GET, value = "/devices")
    public List<RuntimeDevice> getDevices() {
        // Returns the manager's list unchanged; this class does no filtering or sorting.
        return deviceManager.findAllDevices();
    }

    @ApiResponses(@ApiResponse(code = 200, message = "Devices successfully reloaded"))
    @ApiOperation(value = "Discards previously created devices and stored data, reload and re-instantiate devices from devices.xml and start polling from scratch", tags = "DAL-simulator")
    @RequestMapping(method = RequestMethod.POST, value = "/devices/reload")
    public void reloadDevices() {
        // Returns no body, so an empty success response only means the reload call returned
        // without throwing.
        deviceBootstrapService.reloadDevices();
    }

    @ApiResponses(@ApiResponse(code = 200, message = "SNMP data successfully fetched from the device"))
    @ApiOperation(value = "Requests device SNMP data by given OIDs", tags = "DAL-simulator")
    @RequestMapping(method = RequestMethod.POST, value = "/device/snmp/{deviceId}")
    public Collection<SnmpEntry> getDeviceSnmpData(@ApiParam(value = "Device identifier to request SNMP data from", required = true, example = "da446d9a-1d9a-4286-9b43-8c5509ff4858")
                                                   @PathVariable(value = "deviceId") UUID deviceId,
                                                   @ApiParam(value = "Array of SNMP OIDs", required = true) @RequestBody String[] snmpOids) {
        // The OIDs come as a JSON array in the request body, which is why this query is a POST;
        // the array is passed on unchanged.
        return deviceManager.retrieveSnmpData(deviceId, snmpOids);
    }

    @ApiResponses(@ApiResponse(code = 200, message = "Command successfully sent to a controller"))
    @ApiOperation(value = "Sends a controller command", tags = "DAL-simulator")
    @RequestMapping(method = RequestMethod.POST, value = "/aggregator/control/{deviceId}")
    public void sendControllerCommand(@ApiParam(value = "Device identifier to send command to", required = true, example = "da446d9a-1d9a-4286-9b43-8c5509ff4858")
                                      @PathVariable(value = "deviceId") UUID deviceId,
                                      @ApiParam(value = "Command", required = true) @RequestBody ControllableProperty property) {
        // The ControllableProperty is bound from the request body and passed on as is; unlike the
        // statistics endpoints, no device-kind check is made here.
        deviceManager.sendControllerCommand(deviceId, property);
    }

    @ApiResponses(@ApiResponse(code = 200, message = "Polling successfully paused for a device with given ID"))
    @ApiOperation(value = "Pauses a device polling by given ID", tags = "DAL-simulator")
    @RequestMapping(method = RequestMethod.POST, value = "/devices/pause/{deviceId}")
    public void pausePolling(@ApiParam(value = "Device identifier to stop polling for", required = true, example = "da446d9a-1d9a-4286-9b43-8c5509ff4858")
                             @PathVariable(value = "deviceId") UUID deviceId) {
        // Pause maps to stopPolling and resume to startPolling, both keyed only by the device ID.
        deviceManager.stopPolling(deviceId);
    }

    @ApiResponses(@ApiResponse(code = 200, message = "Polling successfully resumed for a device with given ID"))
    @ApiOperation(value = "Resumes a device polling by given ID", tags = "DAL-simulator")
    @RequestMapping(method = RequestMethod.POST, value = "/devices/resume/{deviceId}")
    public void resumePolling(@ApiParam(value = "Device identifier to resume polling for", required = true, example = "da446d9a-1d9a-4286-9b43-8c5509ff4858")
                              @PathVariable(value = "deviceId") UUID deviceId) {
        deviceManager.startPolling(deviceId);
    }

    @ApiResponses(@ApiResponse(code = 200, message = "Statistics for a given device successfully fetched"))
    @ApiOperation(value = "Fetches statistics from regular device", tags = "DAL-simulator")
    @RequestMapping(method = RequestMethod.GET, value = "/device/{deviceId}")
    public List<StatisticsHolder> getDeviceStats(@ApiParam(value = "Device identifier to get statistics for", required = true, example = "da446d9a-1d9a-4286-9b43-8c5509ff4858")
                                                 @PathVariable(value = "deviceId") UUID deviceId) {
        // The kind check runs before the lookup, so an aggregator's ID raises an exception, which
        // Spring's default handling turns into a server error, instead of returning a list of the
        // wrong shape.
        if (deviceManager.isAggregator(deviceId)) {
            throw new RuntimeException("Endpoint doesn't support aggregators");
        }
        // The cast is unchecked because generics are erased and it cannot verify element types, so
        // only the isAggregator check above keeps aggregator statistics out of this response.
        return (List<StatisticsHolder>) deviceManager.findDeviceStats(deviceId);
    }

    @ApiResponses(@ApiResponse(code = 200, message = "Statistics for a given aggregated device successfully fetched"))
    @ApiOperation(value = "Fetches statistics from an aggregated device", tags = "DAL-simulator")
    @RequestMapping(method = RequestMethod.GET, value = "/aggregator/{deviceId}")
    public List<StatisticsHolder<List<AggregatedDevice>>> getAggregatorStats(@ApiParam(value = "Device identifier to get statistics for", required = true, example = "da446d9a-1d9a-4286-9b43-8c5509ff4858")
                                                 @PathVariable(value = "deviceId") UUID deviceId) {
        // This mirrors the check in getDeviceStats: a regular device's ID is rejected, so its
        // statistics are never returned as aggregated-device lists.
        if (!deviceManager.isAggregator(deviceId)) {
            throw new RuntimeException("Endpoint doesn't support regular devices");
        }
        // Each holder here pairs a timestamp with a list of AggregatedDevice; the unchecked cast
        // depends on the check above for that element type to hold.
        return (List<StatisticsHolder<List<AggregatedDevice>>>) deviceManager.findDeviceStats(deviceId);
    }
}
