/*
 * Answers device keep-alive pings by checking whether the caller's remote address is a key in
 * ChannelMap's channel map. It replies 200 for a known address and 404 otherwise. The device_id
 * parameter is required, but it is only logged.
 */
package br.com.britetia.integration.common.controlid.module.web.rest;

import br.com.britetia.integration.common.controlid.module.channel.ChannelMap;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnWebApplication;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@ConditionalOnWebApplication
public class HealthCheckEventsResource {

    private final static Logger log = LoggerFactory.getLogger(HealthCheckEventsResource.class);

    private ChannelMap channelMap;

    public HealthCheckEventsResource(ChannelMap channelMap) {
        this.channelMap = channelMap;
    }

    @PostMapping("/device_is_alive.fcgi")
    public ResponseEntity<?> deviceIsAlive(@RequestParam Long device_id, HttpServletRequest request) {
        // The guard avoids collecting the parameter map and channel key set when trace logging is
        // off.
        if (log.isTraceEnabled()){
            log.trace("EventAPI.deviceIsAlive allRequestParams = addr={}, deviceId={}, params={}, ips={}",
                    request.getRemoteAddr(), device_id, request.getParameterMap(), channelMap.getAllChannelMap().keySet());
        }
        // The lookup uses the raw remote address string, so behind a proxy it sees the proxy's
        // address rather than the device's.
        if (channelMap.getAllChannelMap().get(request.getRemoteAddr()) == null){
            return ResponseEntity.notFound().build();
        }
        return ResponseEntity.ok().build();
    }

}
