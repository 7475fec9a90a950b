/*
 * Marker interface with no members; InitializeEvent implements it instead of extending Spring's
 * ApplicationEvent.
 */
package br.com.britetia.integration.fingerprint.controlid.module.event;

public interface Event {
}
