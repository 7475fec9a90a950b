/*
 * Problem-style exception from the Zalando library that carries the name of the affected entity
 * and a numeric error code, both fixed at construction and exposed through getters.
 */
package br.com.britetia.integration.common.controlid.module.exception;

import org.zalando.problem.AbstractThrowableProblem;

public class IntegrationException extends AbstractThrowableProblem {

	private static final long serialVersionUID = 1L;

	private final String entityName;
	private final Integer errorCode;

	public IntegrationException(String defaultMessage, String entityName, Integer errorCode) {
		this.entityName = entityName;
		this.errorCode = errorCode;
	}

	public String getEntityName() {
		return entityName;
	}

	public Integer getErrorCode() {
		return errorCode;
	}

}
