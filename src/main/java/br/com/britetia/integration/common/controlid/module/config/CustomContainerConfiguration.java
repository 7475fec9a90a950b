/*
 * Restarts the Spring Boot application on a new server port taken from a SettingDTO.
 * serverPortListener records the port the embedded web server started on. configuration(...)
 * starts a new thread that compares the requested module port with that recorded port. If they
 * differ and no restart is already running, it calls restart, which closes the current context and
 * runs a fresh one from the same environment and arguments. The setting is then saved through the
 * new context's SettingService, and applicationContext is replaced so that later restarts act on
 * the live context.
 */
package br.com.britetia.integration.common.controlid.module.config;

import br.com.britetia.integration.common.controlid.module.ControlIDModuleApp;
import br.com.britetia.integration.common.controlid.module.service.SettingService;
import br.com.britetia.integration.common.controlid.module.service.dto.SettingDTO;
import br.com.britetia.integration.fingerprint.controlid.module.event.KaAppStartupEvent;

import com.google.common.base.Strings;

import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.Banner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.web.servlet.context.ServletWebServerInitializedEvent;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.event.EventListener;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.PropertiesPropertySource;
import org.springframework.stereotype.Component;

@Component("customContainerConfiguration")
public class CustomContainerConfiguration {
	
	private static final Logger log = LoggerFactory.getLogger(CustomContainerConfiguration.class);
	
	/**
	 * Set to true while one configuration thread holds the claim; overlapping requests see true
	 * and skip the restart.
	 */
	private final AtomicBoolean restarting;
	
	/**
	 * Not final because it is replaced with the context that each restart returns.
	 */
	private ConfigurableApplicationContext applicationContext;

	/**
	 * Null until the web server reports its port; Integer.equals(null) is false, so a request
	 * arriving before then still restarts.
	 */
	private Integer port;

	public CustomContainerConfiguration(final ApplicationContext applicationContext) {
		// The cast requires a ConfigurableApplicationContext, because restart needs its
		// getEnvironment and close.
		this.applicationContext = (ConfigurableApplicationContext) applicationContext;
		this.restarting = new AtomicBoolean(false);
	}

	/**
	 * Runs the restart on a separate single thread and blocks until the new context is returned.
	 * The executor is shut down once the restart is submitted, so its thread ends with it.
	 */
	public ConfigurableApplicationContext restart(final ConfigurableApplicationContext applicationContext, final SettingDTO setting)
			throws InterruptedException, ExecutionException {
		
		ExecutorService executor = Executors.newSingleThreadExecutor();
		Callable<ConfigurableApplicationContext> callable = new Callable<ConfigurableApplicationContext>() {
			@Override
			public ConfigurableApplicationContext call() {
				
				// Read before the context is closed below, since a closed context no longer
				// returns beans.
				ApplicationArguments args = applicationContext.getBean(ApplicationArguments.class);
				
				SpringApplication app = new SpringApplication(ControlIDModuleApp.class);
				
				app.setWebApplicationType(WebApplicationType.SERVLET);
				app.setBannerMode(Banner.Mode.OFF);
				
	            // The same environment object is reused, so the sources added to it carry into the
	            // new application.
	            final ConfigurableEnvironment configuration = applicationContext.getEnvironment();
	            
	            Properties properties = new Properties();
	            // Only a port from 1 to 65535 is written; for example, 0 or 70000 leaves
	            // server.port as it already resolves in the environment.
	            if(setting.getModulePort() > 0 && setting.getModulePort() <= Constants.MAX_PORT) {
	            	properties.put("server.port", setting.getModulePort());
	            }

	    		List<String> activeProfiles = Arrays.stream(configuration.getActiveProfiles())
	    				.filter(profile -> !Strings.isNullOrEmpty(profile))
	    				.collect(Collectors.toList());
	    		
	    		List<String> includeProfiles = Arrays.stream(properties.getProperty("spring.profiles.include", "").split(","))
	    				.filter(profile -> !Strings.isNullOrEmpty(profile))
	    				.collect(Collectors.toList());
	    		
	    		// Active profiles are passed on as one comma-joined value with blank entries
	    		// dropped; for example, ["dev","tls"] becomes "dev,tls".
	    		properties.put("spring.profiles.active", activeProfiles.stream().collect(Collectors.joining(",")));
	    		properties.put("spring.profiles.include", includeProfiles.stream().collect(Collectors.joining(",")));
	            
	            // The new application always starts with SSL off, whatever the earlier
	            // configuration said.
	            properties.put("server.ssl.enabled", false);
	            
	            // addFirst gives these properties precedence over every other property source in
	            // the environment.
	            configuration.getPropertySources().addFirst(new PropertiesPropertySource("initProps", properties));
	 
				app.setEnvironment(configuration);
				
				// The old context, including its embedded server, is stopped before the new
				// application runs.
				applicationContext.close();
				
				return app.run(args.getSourceArgs());
			}
		};

		// future.get blocks until the new context is returned; an exception inside call reaches
		// the caller wrapped in ExecutionException.
		Future<ConfigurableApplicationContext> future = executor.submit(callable);
		executor.shutdown();

		return future.get();
	}

	@EventListener
	public void serverPortListener(ServletWebServerInitializedEvent evt) {
		log.debug("ServletWebServerInitializedEvent");
		// The port actually bound, which configuration compares with the requested module port.
		port = evt.getWebServer().getPort();
	}

	public void configuration(KaAppStartupEvent evt) throws InterruptedException, ExecutionException {
		
		log.debug("Configuration received");
		
		// The work runs on its own thread, so the caller returns at once; failures are only logged
		// and never reach the caller.
		Thread thread = new Thread(() -> {
			// compareAndSet runs before the port check; only the call that claimed the flag
			// releases it in the finally block, even when no restart happens.
			boolean notRestarting = restarting.compareAndSet(false, true);
			try {
				boolean notSamePort = !evt.getSetting().getModulePort().equals(port);
				if (notRestarting && notSamePort) {
					log.debug("Preparing to configure and reboot application.");
					this.applicationContext = restart(this.applicationContext, evt.getSetting());
					// Uses the new context's SettingService, because the old context was closed
					// during restart.
					applicationContext.getBean(SettingService.class).save(evt.getSetting());
					ControlIDModuleApp.logApplicationStartup(applicationContext.getEnvironment(), WebApplicationType.SERVLET, applicationContext.getBean(SettingService.class));
				}
			} catch (Exception e) {
				log.error("Failed on restart application", e);
			} finally {
				if (notRestarting) {
					restarting.set(false);
				}
			}
		});
		
		thread.start();
		
		
	}

}
