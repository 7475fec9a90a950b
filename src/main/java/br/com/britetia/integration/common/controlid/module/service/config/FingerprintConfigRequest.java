/*
 * Fingerprint controller settings; declares nothing beyond ConfigRequest itself.
 */
package br.com.britetia.integration.common.controlid.module.service.config;

public interface FingerprintConfigRequest extends ConfigRequest {
}
