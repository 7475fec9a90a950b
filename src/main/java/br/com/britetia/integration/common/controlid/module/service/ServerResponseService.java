/*
 * Maps an access code type to the ControlIDEventType used in reader replies.
 */
package br.com.britetia.integration.common.controlid.module.service;

import br.com.britetia.integration.common.controlid.module.enumerator.ControlIDEventType;

public interface ServerResponseService {

    ControlIDEventType get(Integer accessCodeType);
}
