/*
 * Turns a controller access code into an event type: codes 0, 28 and 30 give ACESSO_AUTORIZADO and
 * 31 gives DESISTENCIA.
 */
package br.com.britetia.integration.common.controlid.module.service.impl;

import br.com.britetia.integration.common.controlid.module.enumerator.ControlIDEventType;
import br.com.britetia.integration.common.controlid.module.service.ServerResponseService;

import java.util.HashMap;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public class ServerResponseServiceImpl implements ServerResponseService {
	
		
	Map<Integer, ControlIDEventType> allowedCodes = new HashMap<>();
	
	public ServerResponseServiceImpl() {
		allowedCodes.put(0, ControlIDEventType.ACESSO_AUTORIZADO);
		allowedCodes.put(28, ControlIDEventType.ACESSO_AUTORIZADO);
		allowedCodes.put(30, ControlIDEventType.ACESSO_AUTORIZADO);
		allowedCodes.put(31, ControlIDEventType.DESISTENCIA);
	}
	
	@Override
	public ControlIDEventType get(Integer accessCode) {
        // Any code not in the map, including null, gives ACESSO_NEGADO; for example, 29 is denied.
        return allowedCodes.getOrDefault(accessCode, ControlIDEventType.ACESSO_NEGADO);
	}

}
