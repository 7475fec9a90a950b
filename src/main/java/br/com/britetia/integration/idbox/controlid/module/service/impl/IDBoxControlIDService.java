/*
 * Selects the shared Control iD service behaviour for iDBox devices. The constructor hands the
 * injected JSON mapper and the object, template and user-image clients to the abstract base class.
 * `shouldRun` reports whether a given configuration targets an iDBox.
 */
package br.com.britetia.integration.idbox.controlid.module.service.impl;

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
public class IDBoxControlIDService extends AbstractControlIDService implements ControlIDService {
    private final static Logger log = LoggerFactory.getLogger(IDBoxControlIDService.class);

    /**
     * Spring supplies all four collaborators; none is kept in this class, so the superclass owns
     * them.
     */
    public IDBoxControlIDService(ObjectMapper objectMapper, ObjectService objectService, TemplateService templateService, UserImageService userImageService) {
        super(objectMapper, objectService, templateService, userImageService);
        log.info("Configuring iDBox ControlID service");
    }

    @Override
    public boolean shouldRun(final ConfigRequest config) {
        // The IDBOX constant is the receiver of equals, so a config whose type is null gives false
        // instead of throwing; any other device type also gives false.
        return SystemInfoDTO.ControlIDType.IDBOX.equals(config.getControlIDType());
    }


}
