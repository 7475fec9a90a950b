/*
 * Supplies the fingerprint ControlIDService used in equipment mode. Its device operations are
 * inherited from AbstractControlIDService, which receives the JSON mapper and the object, template
 * and user-image clients through the constructor. The only logic of its own is the device-type
 * filter that decides whether it handles a given configuration.
 */
package br.com.britetia.integration.fingerprint.controlid.module.service.impl;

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
import org.springframework.boot.autoconfigure.condition.ConditionalOnExpression;
import org.springframework.stereotype.Service;

/**
 * Active only when application.controlid.module-mode is "equipment"; in "server" mode the
 * Bribetra service takes its place, so exactly one of the two is created per mode.
 */
@Service
@ConditionalOnExpression("'${application.controlid.module-mode}'.equals('equipment')")
public class BiometryControlIDService extends AbstractControlIDService implements ControlIDService {

	private static final Logger log = LoggerFactory.getLogger(BiometryControlIDService.class);

	public BiometryControlIDService(ObjectMapper objectMapper, 
									ObjectService objectService, TemplateService templateService,
									UserImageService userImageService) {
		// All four collaborators go straight to the base class; this class keeps no state of its
		// own apart from the logger.
		super(objectMapper, objectService, templateService, userImageService);
        log.info("Configuring Fingerprint ControlID service");
	}

	@Override
	public boolean shouldRun(ConfigRequest config) {
		// Returns true only for CATRA, DOOR and SECBOX. Any other type, or a null type, returns
		// false because equals is called on the constant. The server-mode Bribetra service uses
		// the same three types.
		return SystemInfoDTO.ControlIDType.CATRA.equals(config.getControlIDType()) ||
			   SystemInfoDTO.ControlIDType.DOOR.equals(config.getControlIDType()) ||
			   SystemInfoDTO.ControlIDType.SECBOX.equals(config.getControlIDType());
	}
}
