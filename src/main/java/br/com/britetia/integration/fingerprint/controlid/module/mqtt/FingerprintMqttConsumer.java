/*
 * Turns MQTT messages on the fingerprint topics into application events for the rest of the
 * module. Nothing is subscribed at construction. Only when a MqttClientConnectionEvent arrives
 * does start call subscribes, which registers one anonymous listener per topic name read from
 * ApplicationProperties. Each listener parses the raw JSON payload with the injected ObjectMapper,
 * either into a DTO wrapped in a request event or straight into an event class, and hands the
 * result to EventPublisher.postAsync. The client, properties, publisher and mapper are set once in
 * the constructor and shared by every listener.
 */
package br.com.britetia.integration.fingerprint.controlid.module.mqtt;

import br.com.britetia.integration.common.controlid.module.config.ApplicationProperties;
import br.com.britetia.integration.common.controlid.module.config.ChannelConfiguration;
import br.com.britetia.integration.common.controlid.module.config.Constants;
import br.com.britetia.integration.common.controlid.module.service.config.ConfigRequest;
import br.com.britetia.integration.common.controlid.module.service.dto.ConfigRequestDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.ControlIDHardwareSetRelayDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.DeletePersonRequestDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.PhotoCheckRequestDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.SavePersonRequestDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.TransactionDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.UpdatePersonRequestDTO;
import br.com.britetia.integration.common.controlid.module.service.impl.EventPublisher;
import br.com.britetia.integration.fingerprint.controlid.module.event.ConfigRequestEvent;
import br.com.britetia.integration.fingerprint.controlid.module.event.ControlIDDeleteIdentifierEvent;
import br.com.britetia.integration.fingerprint.controlid.module.event.ControlIDHardwareEnviarConfigsEvent;
import br.com.britetia.integration.fingerprint.controlid.module.event.ControlIDHardwareEraseUsersEvent;
import br.com.britetia.integration.fingerprint.controlid.module.event.ControlIDHardwareSetRelayEvent;
import br.com.britetia.integration.fingerprint.controlid.module.event.ControlIDSaveIdentifierEvent;
import br.com.britetia.integration.fingerprint.controlid.module.event.DeletePersonRequestEvent;
import br.com.britetia.integration.fingerprint.controlid.module.event.MqttClientConnectionEvent;
import br.com.britetia.integration.fingerprint.controlid.module.event.PhotoCheckRequestEvent;
import br.com.britetia.integration.fingerprint.controlid.module.event.SavePersonRequestEvent;
import br.com.britetia.integration.fingerprint.controlid.module.event.UpdatePersonRequestEvent;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;
import java.util.Set;

import org.eclipse.paho.client.mqttv3.IMqttClient;
import org.eclipse.paho.client.mqttv3.IMqttMessageListener;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.condition.ConditionalOnWebApplication;
import org.springframework.context.annotation.Profile;
import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Component;

/**
 * Classe responsável por receber as mensagens MQTT recebidas nos tópicos assinados pela aplicação de integração e
 * disparar via {@link EventPublisher} um evento referente ao assunto ou finalidade da mensagem recebida.
 *
 */
@Component
@Profile("fingerprint")
@ConditionalOnWebApplication
public class FingerprintMqttConsumer {

    private static final Logger log = LoggerFactory.getLogger(FingerprintMqttConsumer.class);

    /**
     * Target of every listener's postAsync call, so each parsed message ends up here as an event.
     */
    private final EventPublisher eventPublisher;
    /**
     * Shared by all listeners for reading payloads; it is the bean chosen by the objectMapper
     * qualifier, not a locally built mapper.
     */
    private final ObjectMapper mapper;
    /**
     * Only subscribe is called on it here, so it is expected to be connected already, which is why
     * subscribing waits for the connection event.
     */
    private final IMqttClient client;
    /**
     * Read on every subscribe and inside the listeners, so topic names and the module mode are
     * looked up at each use rather than cached.
     */
    private final ApplicationProperties appProps;

    /**
     * Constructor injection keeps all four fields final; the qualifier selects the bean named
     * objectMapper over any other ObjectMapper bean.
     */
    public FingerprintMqttConsumer(IMqttClient client, ApplicationProperties appProps, EventPublisher eventPublisher,
            @Qualifier("objectMapper") ObjectMapper mapper) {
        this.client = client;
        this.appProps = appProps;
        this.eventPublisher = eventPublisher;
        this.mapper = mapper;
    }

    /**
     * Método executado após conectar com broker. Responsável por assinar todos os tópicos necessários.
     *
     * @param event MqttClientConnectionEvent disparado quando o cliente é conectado ao broker.
     */
    @EventListener
    public void start(MqttClientConnectionEvent event) {
        // Inicializa asssinatura de lista de tópicos.
        subscribes();
    }

    /**
     * Each subscription runs in order inside one try, so if one fails the later topics are not
     * subscribed and the error is logged as an error; this runs again on every connection event.
     */
    private void subscribes() {

        try {
            log.debug("Subscribing mqtt topic : {}", appProps.getTopic().getFingerprint().getConfig());
            // An exception thrown in a listener, such as a malformed JSON payload, is logged by
            // the client proxy and the message dropped.
            client.subscribe(appProps.getTopic().getFingerprint().getConfig(), new IMqttMessageListener() {
                // Called by the client for each message on this topic; the throws clause lets
                // parse errors escape to the client instead of being handled here.
                @Override
                public void messageArrived(final String topic, final MqttMessage message) throws Exception {
                    // The raw cast widens the element type from ConfigRequestDTO to ConfigRequest
                    // so the server-mode default channel, which is a ConfigRequest but not a DTO,
                    // can be added below; a JSON array of three distinct entries yields a set of
                    // three.
                    final Set<ConfigRequest> dto = (Set) mapper.readValue(message.getPayload(),
                            new TypeReference<Set<ConfigRequestDTO>>() {
                            });
                    // Calling equals on the constant keeps a null module mode from throwing; any
                    // mode other than the server value skips the local entry.
                    if (Constants.CONTROLID_MODULE_MODE_SRV_VALUE.equals(appProps.getControlid().getModuleMode())) {
                        // Adiciona um controlador fake local quando o módulo roda em modo "server".
                        // The local entry uses channel 0 and controller 0 on localhost:80; if an
                        // incoming entry is equal to it by equals, the set keeps just one.
                        dto.add(ChannelConfiguration.createDefaultBiometryServerChannel());
                    }
                    // Here this is the anonymous listener, not the consumer, so the listener
                    // object becomes the event source; the same holds for every request event
                    // built below.
                    eventPublisher.postAsync(new ConfigRequestEvent(this, dto));
                }
            });

            log.debug("Subscribing mqtt topic : {}", appProps.getTopic().getFingerprint().getPersonSave());
            client.subscribe(appProps.getTopic().getFingerprint().getPersonSave(), new IMqttMessageListener() {
                @Override
                public void messageArrived(final String topic, final MqttMessage message) throws Exception {
                    // The TypeReference keeps the nested generic type, so payload entries become
                    // SavePersonRequestDTO objects instead of generic maps.
                    final TransactionDTO<List<SavePersonRequestDTO>> dto = mapper.readValue(message.getPayload(),
                            new TypeReference<TransactionDTO<List<SavePersonRequestDTO>>>() {
                            });
                    eventPublisher.postAsync(new SavePersonRequestEvent(this, dto));
                }
            });

            log.debug("Subscribing mqtt topic : {}", appProps.getTopic().getFingerprint().getPersonUpdate());
            client.subscribe(appProps.getTopic().getFingerprint().getPersonUpdate(), new IMqttMessageListener() {
                @Override
                public void messageArrived(final String topic, final MqttMessage message) throws Exception {
                    // Same transaction wrapper as the save topic, with UpdatePersonRequestDTO
                    // entries.
                    final TransactionDTO<List<UpdatePersonRequestDTO>> dto = mapper.readValue(message.getPayload(),
                            new TypeReference<TransactionDTO<List<UpdatePersonRequestDTO>>>() {
                            });
                    eventPublisher.postAsync(new UpdatePersonRequestEvent(this, dto));
                }
            });
            // ----------------------------------------------------------------
            log.debug("Subscribing mqtt topic : {}", appProps.getTopic().getFingerprint().getPersonDelete());
            // Delete requests also arrive as a transaction, so one message can carry several
            // entries in its list.
            client.subscribe(appProps.getTopic().getFingerprint().getPersonDelete(), new IMqttMessageListener() {
                @Override
                public void messageArrived(final String topic, final MqttMessage message) throws Exception {
                    // Same wrapper again, with DeletePersonRequestDTO entries.
                    final TransactionDTO<List<DeletePersonRequestDTO>> dto = mapper.readValue(message.getPayload(),
                            new TypeReference<TransactionDTO<List<DeletePersonRequestDTO>>>() {
                            });
                    eventPublisher.postAsync(new DeletePersonRequestEvent(this, dto));
                }
            });
            // ----------------------------------------------------------------
            log.debug("Subscribing mqtt topic : {}", appProps.getTopic().getFingerprint().getPhotoCheck());
            client.subscribe(appProps.getTopic().getFingerprint().getPhotoCheck(), new IMqttMessageListener() {
                @Override
                public void messageArrived(final String topic, final MqttMessage message) throws Exception {
                    // Photo checks carry one plain object per message, unlike the
                    // transaction-wrapped person topics above, so the class literal is enough for
                    // the mapper.
                    final PhotoCheckRequestDTO dto = mapper.readValue(message.getPayload(), PhotoCheckRequestDTO.class);
                    eventPublisher.postAsync(new PhotoCheckRequestEvent(this, dto));
                }
            });
            // ----------------------------------------------------------------
            log.debug("Subscribing mqtt topic : {}", appProps.getTopic().getFingerprint().getSetRelay());
            client.subscribe(appProps.getTopic().getFingerprint().getSetRelay(), new IMqttMessageListener() {
                @Override
                public void messageArrived(final String topic, final MqttMessage message) throws Exception {
                    // Relay commands are likewise a single object, wrapped afterwards in
                    // ControlIDHardwareSetRelayEvent.
                    final ControlIDHardwareSetRelayDTO dto = mapper.readValue(message.getPayload(),
                            ControlIDHardwareSetRelayDTO.class);
                    eventPublisher.postAsync(new ControlIDHardwareSetRelayEvent(this, dto));
                }
            });
            // ----------------------------------------------------------------
            log.debug("Subscribing mqtt topic : {}", appProps.getTopic().getFingerprint().getEraseUsers());
            client.subscribe(appProps.getTopic().getFingerprint().getEraseUsers(), new IMqttMessageListener() {
                @Override
                public void messageArrived(final String topic, final MqttMessage message) throws Exception {
                    // The payload maps directly onto the event class, so its JSON fields fill the
                    // event's properties and no separate request event is created.
                    final ControlIDHardwareEraseUsersEvent event = mapper.readValue(message.getPayload(),
                            ControlIDHardwareEraseUsersEvent.class);
                    
                    // Calcular responseTopic automaticamente baseado no tópico atual
                    event.setResponseTopic(appProps.getTopic().getFingerprint().getEraseUsers() + "/response/" + event.getTxId());
                    
                    // The response topic set above replaces any value from the payload: for an
                    // erase-users topic of fp/erase and txId 7 it becomes fp/erase/response/7, and
                    // a missing txId gives fp/erase/response/null through string concatenation.
                    log.info("ControlID fingerprint erase users command received : topic={}, txId={}, controllerIp={}, controllerId={}, responseTopic={}",
                            topic, event.getTxId(), event.getControllerIp(), event.getControllerId(), event.getResponseTopic());
                    
                    // Posted only after the response topic is set, so handlers see the derived
                    // topic.
                    eventPublisher.postAsync(event);
                }
            });
            // ----------------------------------------------------------------
            log.debug("Subscribing mqtt topic : {}", appProps.getTopic().getFingerprint().getEnviarConfigs());
            client.subscribe(appProps.getTopic().getFingerprint().getEnviarConfigs(), new IMqttMessageListener() {
                @Override
                public void messageArrived(final String topic, final MqttMessage message) throws Exception {
                    // Unlike erase-users, no response topic is derived here; the event is posted
                    // exactly as parsed.
                    final ControlIDHardwareEnviarConfigsEvent event = mapper.readValue(message.getPayload(),
                            ControlIDHardwareEnviarConfigsEvent.class);
                    eventPublisher.postAsync(event);
                }
            });
            // ----------------------------------------------------------------
            // Escutar comando para salvar cartão
            log.debug("Subscribing mqtt topic : {}", appProps.getTopic().getFingerprint().getSaveIdentifier());
            client.subscribe(appProps.getTopic().getFingerprint().getSaveIdentifier(), new IMqttMessageListener() {
                @Override
                public void messageArrived(final String topic, final MqttMessage message) throws Exception {
                    // The payload is the event itself, with the topic name coming from
                    // getSaveIdentifier.
                    final ControlIDSaveIdentifierEvent event = mapper.readValue(message.getPayload(),
                            ControlIDSaveIdentifierEvent.class);
                    // Disparar evento assíncrono para processar o salvamento do cartão
                    eventPublisher.postAsync(event);
                }
            });
            // ----------------------------------------------------------------
            // Escutar comando para deletar cartão
            log.debug("Subscribing mqtt topic : {}", appProps.getTopic().getFingerprint().getDeleteIdentifier());
            // Mirrors the save-identifier listener, differing only in topic name and event class.
            client.subscribe(appProps.getTopic().getFingerprint().getDeleteIdentifier(), new IMqttMessageListener() {
                @Override
                public void messageArrived(final String topic, final MqttMessage message) throws Exception {
                    final ControlIDDeleteIdentifierEvent event = mapper.readValue(message.getPayload(),
                            ControlIDDeleteIdentifierEvent.class);
                    // Disparar evento assíncrono para processar a exclusão do cartão
                    eventPublisher.postAsync(event);
                }
            });
        } catch (Exception e) {
            // Only failures while subscribing reach this handler; parsing errors in later messages
            // happen inside the listeners, after subscribes has already returned.
            log.error("Failed to subscribe mqtt topics", e);
        }
    }
}
