package br.com.britetia.integration.fingerprint.controlid.module.event;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.springframework.context.ApplicationEvent;

import lombok.Data;

/**
 * Posted when the broker has taken a message the module published.
 */
@Data
public class MqttDeliveryCompleteEvent extends ApplicationEvent {

	private static final long serialVersionUID = 1L;

	/**
	 * Transient, so serializing the event leaves the token out.
	 */
	private final transient IMqttDeliveryToken token;

	public MqttDeliveryCompleteEvent(Object source, IMqttDeliveryToken token) {
		super(source);
		this.token = token;
	}

}
