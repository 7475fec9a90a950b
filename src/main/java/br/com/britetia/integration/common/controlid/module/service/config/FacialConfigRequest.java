/*
 * Controller settings for facial devices, plus a master-device flag.
 */
package br.com.britetia.integration.common.controlid.module.service.config;

public interface FacialConfigRequest extends ConfigRequest {

    boolean isMasterDevice();
}
