/*
 * Stands in for the device time call when the mock profile is active. setTime logs the address it
 * would call, built from the controller's IP and port and the configured set-time endpoint. It
 * then sleeps for a random delay taken from the mock settings and answers 200 with an empty body.
 * Being @Primary, it wins over any other TimeService bean in that profile. Any exception during
 * the wait becomes an IntegrationException carrying status 400.
 */
package br.com.britetia.integration.common.controlid.module.service.client.impl.mock;

import br.com.britetia.integration.common.controlid.module.config.ApplicationProperties;
import br.com.britetia.integration.common.controlid.module.exception.IntegrationException;
import br.com.britetia.integration.common.controlid.module.service.client.TimeService;
import br.com.britetia.integration.common.controlid.module.service.dto.ControladoraDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.TimeDTO;

import org.apache.commons.lang3.RandomUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Primary;
import org.springframework.context.annotation.Profile;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.HttpClientErrorException;

@Service
@Primary
@Profile("mock")
public class TimeServiceMockImpl implements TimeService {

    private static final Logger log = LoggerFactory.getLogger(TimeServiceMockImpl.class);

    private final ApplicationProperties applicationProperties;

    private static final String entityName = "TimeServiceImpl";

    public TimeServiceMockImpl(ApplicationProperties applicationProperties) {
        this.applicationProperties = applicationProperties;
    }

    @Override
    public ResponseEntity<?> setTime(ControladoraDTO controladoraDTO, TimeDTO timeDTO) {
        log.debug("set time {} on http://{}:{}{}", timeDTO, controladoraDTO.getIp(),
                controladoraDTO.getPort(), applicationProperties.getControlid().getEndpoint().getSetTime());

        try {
            // RandomUtils.nextInt takes an inclusive minimum and an exclusive maximum, so with
            // minDelay 100 and maxDelay 500 the sleep lasts 100 to 499 ms. Equal bounds give
            // exactly that delay. A negative minimum, or one above the maximum, throws, and the
            // generic catch turns that into the 400 error.
            Thread.sleep(RandomUtils.nextInt(
                    applicationProperties.getMock().getMinDelay(), applicationProperties.getMock().getMaxDelay()
            ));
        } catch (HttpClientErrorException e) {
            log.error("set time request failed: {}", e.getStatusCode());
            throw new IntegrationException("error on set time", entityName, HttpStatus.BAD_REQUEST.value());
        } catch (Exception e) {
            log.error("set time request failed: {}", e.getMessage());
            throw new IntegrationException("error on set time", entityName, HttpStatus.BAD_REQUEST.value());
        }

        return ResponseEntity.ok().build();
    }
}
