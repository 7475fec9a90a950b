package br.com.britetia.integration.fingerprint.controlid.module.mqtt;

import br.com.britetia.integration.common.controlid.module.config.ApplicationProperties;
import br.com.britetia.integration.common.controlid.module.config.MqttClientProxyConfiguration;
import br.com.britetia.integration.common.controlid.module.service.dto.PhotoCheckResponseDTO;
import br.com.britetia.integration.fingerprint.controlid.module.event.DeletePersonResponseEvent;
import br.com.britetia.integration.fingerprint.controlid.module.event.PhotoCheckResponseEvent;
import br.com.britetia.integration.fingerprint.controlid.module.event.SavePersonResponseEvent;
import br.com.britetia.integration.fingerprint.controlid.module.event.UpdatePersonResponseEvent;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;

import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.event.EventListener;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;

/**
 * Classe responsável por receber os eventos resposta da aplicação e enviá-los via MQTT aos seus respectivos tópicos.
 *
 */
@Service
public class FingerprintMqttProducer {

    // Define uma variável estática para o Logger deste módulo
    private static final Logger log = LoggerFactory.getLogger(FingerprintMqttProducer.class);

    // Injeta a classe MqttClientProxyConfiguration para permitir a publicação de mensagens MQTT
    @Autowired
    private MqttClientProxyConfiguration mqttClientProxy;

    // Cria uma instância de ObjectMapper para converter objetos em bytes
    private final ObjectMapper mapper = new ObjectMapper();

    // Injeta a classe ApplicationProperties para acessar as configurações do aplicativo
    @Autowired
    private ApplicationProperties appProperties;

    // Injeta a propriedade do tópico MQTT para respostas de exclusão de pessoas
    @Value("${application.topic.fingerprint.person-delete-response}")
    private String personDeleteResponseTopic;

    // Injeta a propriedade do tópico MQTT para respostas de gravação de pessoas
    @Value("${application.topic.fingerprint.person-save-response}")
    private String personSaveResponseTopic;

    // Injeta a propriedade do tópico MQTT para respostas de atualização de pessoas
    @Value("${application.topic.fingerprint.person-update-response}")
    private String personUpdateResponseTopic;

    // Injeta a propriedade do tópico MQTT para respostas de verificação de foto
    @Value("${application.topic.fingerprint.photo-check-response}")
    private String photoCheckResponseTopic;

    /**
     * Método responsável por receber o retorno da requisição de apagar biometria e publicá-lo no tópico
     * person-delete-response.
     */
    @Async
    @EventListener
    public void handle(final DeletePersonResponseEvent event) {
        log.trace("init method handle(DeletePersonResponseEvent event) -> {}. ", event);

        byte[] retorno = null;
        try {
            // Only the transaction is serialized, not the whole event.
            retorno = mapper.writeValueAsBytes(event.getTransaction());
            final MqttMessage message = new MqttMessage(retorno);
            // Publishing starts at attempt 1; the retry counter in publish counts from there.
            if (publish(personDeleteResponseTopic, message, 1)) {
                // Logging the size calls getPayload().size(), so a null payload throws here and
                // ends in the catch block below even though the message was sent.
                log.debug("msg sent to: topic={}, txId={}, size={}", personDeleteResponseTopic,
                        event.getTransaction().getTxId(), event.getTransaction().getPayload().size());
            }
        } catch (Exception e) {
            // If getTransaction() or its payload is null, this log call throws again and the
            // exception escapes the asynchronous handler.
            log.error("Cannot publish delete person response : topic={}, txId={}, size={}", personDeleteResponseTopic,
                    event.getTransaction().getTxId(), event.getTransaction().getPayload().size(), e);
        }
    }

    /**
     * Método responsável por receber o retorno da requisição de gravar biometria e publicá-lo no tópico
     * person-save-response.
     */
    @Async
    @EventListener
    public void handle(final SavePersonResponseEvent event) {
        log.trace("init method handle(SavePersonResponseEvent event) -> {}. ", event);

        byte[] retorno = null;
        try {
            retorno = mapper.writeValueAsBytes(event.getTransaction());
            final MqttMessage message = new MqttMessage(retorno);
            if (publish(personSaveResponseTopic, message, 1)) {
                log.debug("msg sent to: topic={}, txId={}, size={}", personSaveResponseTopic,
                        event.getTransaction().getTxId(), event.getTransaction().getPayload().size());
            }
        } catch (Exception e) {
            log.error("Cannot publish save person response : topic={}, txId={}, size={}", personSaveResponseTopic,
            event.getTransaction().getTxId(), event.getTransaction().getPayload().size(), e);
        }
    }

    /**
     * Método responsável por receber o retorno da requisição de atualizar biometria e publicá-lo no tópico
     * person-update-response.
     */
    @Async
    @EventListener
    public void handle(final UpdatePersonResponseEvent event) {
        log.trace("init method handle(UpdatePersonResponseEvent event) -> {}. ", event);

        byte[] retorno = null;
        try {
            retorno = mapper.writeValueAsBytes(event.getTransaction());
            final MqttMessage message = new MqttMessage(retorno);
            if (publish(personUpdateResponseTopic, message, 1)) {
                log.debug("msg sent to: topic={}, txId={}, size={}", personUpdateResponseTopic,
                        event.getTransaction().getTxId(), event.getTransaction().getPayload().size());
            }
        } catch (Exception e) {
            log.error("Cannot publish update person response : topic={}, txId={}, size={}", personUpdateResponseTopic,
            event.getTransaction().getTxId(), event.getTransaction().getPayload().size(), e);
        }
    }

    /**
     * Método responsável por receber o retorno da verificação de foto e publicá-lo no tópico photo-check-response
     * do keyAccessId correspondente.
     */
    @Async
    @EventListener
    public void handle(final PhotoCheckResponseEvent event) {
        log.debug("init method handle(PhotoCheckResponseEvent event) -> {}. ", event);
        // A null photo check response causes a NullPointerException outside the try block.
        final PhotoCheckResponseDTO photoCheckResponseDTO = event.getPhotoCheckResponse();
        // o tópico será para um cliente específico conforme o keyAccessId
        final String topicName = photoCheckResponseTopic + "/" + photoCheckResponseDTO.getKeyAccessId();
        byte[] retorno = null;
        try {
            retorno = mapper.writeValueAsBytes(photoCheckResponseDTO);
            final MqttMessage message = new MqttMessage(retorno);
            if (publish(topicName, message, 1)) {
                log.debug("msg sent to: topic={}, keyAccessId={}", topicName, photoCheckResponseDTO.getKeyAccessId());
            }
        } catch (Exception e) {
            log.error("Cannot publish photo check response : topic={}, KeyAccessId={}", topicName,
                    photoCheckResponseDTO.getKeyAccessId(), e);
        }
    }

    /**
     * Retries by recursion: with maxAttempts 3 there are at most 3 publish calls, each failure
     * followed by one sleep of delayOnErrorInMillis, including after the last one. Returns false
     * instead of throwing once attempts run out.
     */
    private boolean publish(final String topic, final MqttMessage message, int attempt) {
        try {
            mqttClientProxy.publish(topic, message);
            return true;
        } catch (Exception e) {
            try {
                // An interrupt ends the retries and restores the interrupted flag.
                Thread.sleep(appProperties.getBroker().getDelayOnErrorInMillis());
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
                return false;
            }
            // With maxAttempts 0 or 1 no retry happens and only the final error with the stack
            // trace is logged.
            if (++attempt <= appProperties.getBroker().getMaxAttempts()) {
                // The logged attempt is the number of the next try, not the one that just failed.
                log.error("Cannot publish mqtt response : topic={}, attempt={}", topic, attempt);
                return publish(topic, message, attempt);
            } else {
                log.error("Cannot publish mqtt response : topic={}, attempt={}", topic, attempt, e);
            }
            return false;
        }
    }
}
