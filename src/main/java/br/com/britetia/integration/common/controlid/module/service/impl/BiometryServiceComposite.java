/*
 * Routes each biometry operation to one concrete ControlIDService chosen per controller. Every
 * method looks up the registered channel config by the controller IP of the incoming config. It
 * then asks each injected delegate, in list order, whether it should run for that resolved config.
 * The call goes, with the caller's original config, to the first delegate that agrees. When none
 * agrees, methods that return a value give null and void ones do nothing. Marked primary so that a
 * plain ControlIDService injection point gets this router rather than a delegate.
 */
package br.com.britetia.integration.common.controlid.module.service.impl;

import br.com.britetia.integration.common.controlid.module.channel.ChannelMap;
import br.com.britetia.integration.common.controlid.module.service.ControlIDService;
import br.com.britetia.integration.common.controlid.module.service.config.ConfigRequest;
import br.com.britetia.integration.common.controlid.module.service.dto.BiometryDto;
import br.com.britetia.integration.common.controlid.module.service.dto.ControladoraDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.DeletePersonControlIDResponseDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.GetSubjectListControlIDResponseDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.RecognizeControlIDResponseDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.SavePersonControlIDResponseDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.SavePersonRequestDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.UpdatePersonControlIDResponseDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.UpdatePersonRequestDTO;

import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Service;

@Service
@Primary
public class BiometryServiceComposite implements ControlIDService {

    private static final Logger log = LoggerFactory.getLogger(BiometryServiceComposite.class);

    /**
     * Lookup of registered channel configs keyed by controller IP. Delegates are tested against
     * the entry found here, not against the caller's config.
     */
    private final ChannelMap channels;
    /**
     * Candidate delegates. Order matters, because only the first one whose shouldRun accepts is
     * ever called.
     */
    private final List<ControlIDService> controlIdServices;

    public BiometryServiceComposite(ChannelMap channels, List<ControlIDService> controlIdServices) {
        this.channels = channels;
        this.controlIdServices = controlIdServices;
    }

    /**
     * Accepts any config; the routing decision is made inside each method instead.
     */
    @Override
    public boolean shouldRun(ConfigRequest config) {
        return true;
    }

    @Override
    public RecognizeControlIDResponseDTO exists(BiometryDto biometry, ConfigRequest config) {
        // Throws NullPointerException if config is null. An IP with no registered channel yields
        // null, which is passed as is to each delegate's shouldRun.
        ConfigRequest configRequest = this.channels.getAllChannelMap().get(config.getControllerIp());
        // Selection uses the resolved configRequest, but the chosen delegate receives the original
        // config argument. If several delegates accept, only the first in the list runs.
        return controlIdServices.stream().filter(r -> r.shouldRun(configRequest)).findFirst().map(r -> r.exists(biometry, config)).orElse(null);
    }


    @Override
    public SavePersonControlIDResponseDTO save(SavePersonRequestDTO savePersonRequestDTO, ConfigRequest config) {
        ConfigRequest configRequest = this.channels.getAllChannelMap().get(config.getControllerIp());
        return controlIdServices.stream().filter(r -> r.shouldRun(configRequest)).findFirst().map(r -> r.save(savePersonRequestDTO, config)).orElse(null);
    }

    @Override
    public GetSubjectListControlIDResponseDTO getUserList(String keyAccessId, ControladoraDTO controladoraDTO, ConfigRequest config) {
        ConfigRequest configRequest = this.channels.getAllChannelMap().get(config.getControllerIp());
        return controlIdServices.stream().filter(r -> r.shouldRun(configRequest)).findFirst().map(r -> r.getUserList(keyAccessId, controladoraDTO, config)).orElse(null);
    }

    @Override
    public DeletePersonControlIDResponseDTO delete(Integer subjectId, ConfigRequest config) {
        ConfigRequest configRequest = this.channels.getAllChannelMap().get(config.getControllerIp());
        return controlIdServices.stream().filter(r -> r.shouldRun(configRequest)).findFirst().map(r -> r.delete(subjectId, config)).orElse(null);
    }

    @Override
    public UpdatePersonControlIDResponseDTO update(UpdatePersonRequestDTO updatePersonRequestDTO, ConfigRequest config) {
        ConfigRequest configRequest = this.channels.getAllChannelMap().get(config.getControllerIp());
        // Logs the IP, the resolved entry, its type (null when the IP is unregistered) and the
        // delegate class names, showing why a delegate was or was not picked.
        log.info("Biometry delegate lookup : ip={}, configRequest={}, controlIDType={}, services={}",
                config.getControllerIp(), configRequest,
                configRequest != null ? configRequest.getControlIDType() : null,
                this.controlIdServices.stream().map(s -> s.getClass().getName()).collect(Collectors.toList()));
        // Returns null when no delegate accepts, so callers must handle a null response.
        return controlIdServices.stream().filter(r -> r.shouldRun(configRequest)).findFirst().map(r -> r.update(updatePersonRequestDTO, config)).orElse(null);
    }

    @Override
    public void saveIdentifier(String identifier, ControladoraDTO controladoraDTO, Long userId, ConfigRequest config) {
        ConfigRequest configRequest = this.channels.getAllChannelMap().get(config.getControllerIp());
        // ifPresent makes this a silent no-op when no delegate accepts; the caller gets no error
        // or return value to detect it.
        controlIdServices.stream().filter(r -> r.shouldRun(configRequest)).findFirst().ifPresent(r -> r.saveIdentifier(identifier, controladoraDTO, userId, config));
    }

    @Override
    public RecognizeControlIDResponseDTO exists(String ip, Integer port, BiometryDto biometry, String keyAccessId, ConfigRequest config) {
        ConfigRequest configRequest = this.channels.getAllChannelMap().get(config.getControllerIp());
        // Routing still keys on config's controller IP, not on the ip argument, so a call with
        // differing values is routed by config alone.
        return controlIdServices.stream().filter(r -> r.shouldRun(configRequest)).findFirst().map(r -> r.exists(ip, port, biometry, keyAccessId, config)).orElse(null);
    }

    @Override
    public void saveIdentifier(String keyaccessId, String identifier, ControladoraDTO controladoraDTO, ConfigRequest config) {
        ConfigRequest configRequest = this.channels.getAllChannelMap().get(config.getControllerIp());
        // Same routing as the other saveIdentifier overload; only the argument set passed to the
        // delegate differs.
        controlIdServices.stream().filter(r -> r.shouldRun(configRequest)).findFirst().ifPresent(r -> r.saveIdentifier(keyaccessId, identifier, controladoraDTO, config));
    }


    @Override
    public void deleteIdentifier(String identifier, ControladoraDTO controladoraDTO, ConfigRequest config) {
        ConfigRequest configRequest = this.channels.getAllChannelMap().get(config.getControllerIp());
        // Like the save methods, nothing happens when no delegate matches the resolved config.
        controlIdServices.stream().filter(r -> r.shouldRun(configRequest)).findFirst().ifPresent(r -> r.deleteIdentifier(identifier, controladoraDTO, config));
    }

}
