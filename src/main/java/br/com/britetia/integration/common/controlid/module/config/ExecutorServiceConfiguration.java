/*
 * Registers one cached thread pool as the shared ExecutorService bean; it creates threads on
 * demand and reuses idle ones.
 */
package br.com.britetia.integration.common.controlid.module.config;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ExecutorServiceConfiguration {
	
	@Bean
	ExecutorService executorService() {
		return Executors.newCachedThreadPool();
	}

}
