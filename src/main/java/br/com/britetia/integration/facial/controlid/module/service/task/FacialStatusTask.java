/*
 * Builds a status snapshot of every facial channel and publishes it asynchronously as a
 * FacialStatusCheckResponseEvent. Two triggers share statusCheck: each ConfigResponseEvent, so
 * fresh status follows every config reply, and a fixed-delay schedule. Each run reads the current
 * contents of the ChannelMap and keeps nothing between runs.
 */
package br.com.britetia.integration.facial.controlid.module.service.task;

import br.com.britetia.integration.common.controlid.module.channel.ChannelMap;
import br.com.britetia.integration.common.controlid.module.enumerator.ServerType;
import br.com.britetia.integration.common.controlid.module.service.config.FacialConfigRequest;
import br.com.britetia.integration.common.controlid.module.service.dto.FacialStatusCheckDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.FacialStatusCheckWrapperDTO;
import br.com.britetia.integration.common.controlid.module.service.impl.EventPublisher;
import br.com.britetia.integration.facial.controlid.module.event.FacialStatusCheckResponseEvent;
import br.com.britetia.integration.fingerprint.controlid.module.event.ConfigResponseEvent;

import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.event.EventListener;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

@Service
public class FacialStatusTask {

	private static final Logger log = LoggerFactory.getLogger(FacialStatusTask.class);

	private final ChannelMap channels;

	private final EventPublisher eventPublisher;

	public FacialStatusTask(ChannelMap channels,
			EventPublisher eventPublisher) {
		this.channels = channels;
		this.eventPublisher = eventPublisher;
	}

	@EventListener
	public void handler(ConfigResponseEvent event) {
		log.debug("Executing publish facial controlid status after request config");
		statusCheck();
	}

	/**
	 * Both delays read the same property but with different defaults: when it is unset the first
	 * run comes after 30000 ms and later runs 90000 ms after the previous one ends; when it is
	 * set, both use the set value.
	 */
	@Scheduled(initialDelayString = "${application.task.module-status-publish-in-millis:30000}", fixedDelayString = "${application.task.module-status-publish-in-millis:90000}")
	public void restartStatusTask() {
		statusCheck();
	}

	private void statusCheck() {
		// Each config in the map becomes one DTO tagged CONTROLID_IDFACE, with online taken from
		// the logged-in flag. With no channels the list is empty and the wrapper is still
		// published.
		List<FacialStatusCheckDTO> status = channels.getChannelMap(false , FacialConfigRequest.class).values().stream()
				.map(config -> FacialStatusCheckDTO.builder()
						.channelId(config.getChannelId())
						.name(config.getDescription())
						.active(config.isActive())
						.online(config.isLoggedIn())
						.serverType(ServerType.CONTROLID_IDFACE)
						.build())
				.collect(Collectors.toList());

		FacialStatusCheckWrapperDTO wrapper = FacialStatusCheckWrapperDTO.builder()
				.serverType(ServerType.CONTROLID_IDFACE)
				.status(status)
				.build();

		// postAsync is used, so the log line below runs without waiting for listeners.
		eventPublisher.postAsync(new FacialStatusCheckResponseEvent(this, wrapper));

		log.info("Publish facial controlid status : status.size={}", status.size());
	}
	
}
