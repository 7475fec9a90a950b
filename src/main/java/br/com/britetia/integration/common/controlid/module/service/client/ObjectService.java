/*
 * Declares create, load, modify and destroy calls for objects on the device a ControladoraDTO
 * describes, each driven by an ObjectDTO. Create and both load variants also take a Class
 * argument. Modify and destroy take none and return an untyped response.
 */
package br.com.britetia.integration.common.controlid.module.service.client;

import br.com.britetia.integration.common.controlid.module.service.dto.ControladoraDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.ObjectDTO;

import org.springframework.http.ResponseEntity;

public interface ObjectService {

    ResponseEntity<?> createObject(ControladoraDTO controladoraDTO, ObjectDTO objectDTO, Class<?> clazz);

    ResponseEntity<?> loadObject(ControladoraDTO controladoraDTO, ObjectDTO objectDTO, Class<?> clazz);

    /**
     * Overload that also takes session text, appended as it is after the load path.
     */
    ResponseEntity<?> loadObject(ControladoraDTO controladoraDTO, ObjectDTO objectDTO, String session, Class<?> clazz);

    ResponseEntity<?> modifyObject(ControladoraDTO controladoraDTO, ObjectDTO objectDTO);

    ResponseEntity<?> destroyObject(ControladoraDTO controladoraDTO, ObjectDTO objectDTO);
}
