/*
 * Plain constant set with no fields or methods; only the names carry meaning.
 */
package br.com.britetia.integration.common.controlid.module.enumerator;

public enum SourceEnum {

	CONTROLID,
	CONTROLID_IDFACE,
	KA,
	MODULE
}
