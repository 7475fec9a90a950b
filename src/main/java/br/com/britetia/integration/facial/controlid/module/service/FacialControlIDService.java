/*
 * Registers the iDFace variant of the shared ControlID service. The constructor passes the JSON
 * mapper and the object, template and user-image clients to the base class, and `shouldRun` limits
 * this service to configurations whose device type is IDFACE.
 */
package br.com.britetia.integration.facial.controlid.module.service;

import br.com.britetia.integration.common.controlid.module.service.AbstractControlIDService;
import br.com.britetia.integration.common.controlid.module.service.ControlIDService;
import br.com.britetia.integration.common.controlid.module.service.client.ObjectService;
import br.com.britetia.integration.common.controlid.module.service.client.TemplateService;
import br.com.britetia.integration.common.controlid.module.service.client.UserImageService;
import br.com.britetia.integration.common.controlid.module.service.config.ConfigRequest;
import br.com.britetia.integration.common.controlid.module.service.dto.SystemInfoDTO;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class FacialControlIDService extends AbstractControlIDService implements ControlIDService {

    private static final Logger log = LoggerFactory.getLogger(FacialControlIDService.class);

    public FacialControlIDService(ObjectMapper objectMapper,
                                  ObjectService objectService,
                                  TemplateService templateService,
                                  UserImageService userImageService) {
        super(objectMapper, objectService, templateService, userImageService);
        log.info("Configuring iDFace ControlID service");
    }

    @Override
    public boolean shouldRun(ConfigRequest config) {
        // The constant is the receiver of `equals`, so a config with no device type yields false
        // instead of throwing.
        return SystemInfoDTO.ControlIDType.IDFACE.equals(config.getControlIDType());
    }
}
