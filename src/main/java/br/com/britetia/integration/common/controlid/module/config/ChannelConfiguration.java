/*
 * Supplies the channelMap bean, built with the module mode read from
 * application.controlid.module-mode. Only when that mode equals
 * Constants.CONTROLID_MODULE_MODE_SRV_VALUE does this code add one default channel; in any other
 * mode nothing is added here.
 */
package br.com.britetia.integration.common.controlid.module.config;

import br.com.britetia.integration.common.controlid.module.channel.ChannelMap;
import br.com.britetia.integration.common.controlid.module.service.config.ConfigRequest;
import br.com.britetia.integration.common.controlid.module.service.dto.ConfigRequestDTO;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ChannelConfiguration {

	/**
	 * The placeholder has no default, so a missing key stops the context from starting, and
	 * moduleMode is never null when channelMap runs.
	 */
	@Value("${application.controlid.module-mode}")
	private String moduleMode;

	@Bean(name = "channelMap")
	ChannelMap channelMap() {
		ChannelMap channelMap = new ChannelMap(moduleMode);
		if(moduleMode.equals(Constants.CONTROLID_MODULE_MODE_SRV_VALUE)){
			channelMap.put(createDefaultBiometryServerChannel());
		}
		return channelMap;
	}

	/**
	 * Public and static, so it can be called without this bean. Each call builds a new channel
	 * with channel id 0 and controller id 0, localhost port 80 on both sides, marked active and
	 * logged in.
	 */
	public static ConfigRequest createDefaultBiometryServerChannel(){
		return ConfigRequestDTO.builder()
				.active(true)
				.channelId(0L)
				.controllerId(0)
				.serverIp("localhost")
				.serverPort(80)
				.controllerIp("localhost")
				.controllerPort(80)
				.description("biometry server")
				.loggedIn(true)
				.build();
	}

}
