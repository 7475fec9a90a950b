/*
 * Binds server.ssl.key-store and server.ssl.key-store-password from Spring configuration through
 * its setters; other server.ssl keys are ignored rather than rejected.
 */
package br.com.britetia.integration.common.controlid.module.config;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = "server.ssl", ignoreUnknownFields = true)
public class SSLProperties {
	
	private String keyStore;
	
	/**
	 * Null when the property is not configured.
	 */
	private String keyStorePassword;

	public String getKeyStore() {
		return keyStore;
	}

	public String getKeyStorePassword() {
		return keyStorePassword;
	}

	public void setKeyStore(final String keyStore) {
		this.keyStore = keyStore;
	}

	public void setKeyStorePassword(final String keyStorePassword) {
		this.keyStorePassword = keyStorePassword;
	}

}
