/*
 * Fans person save, update, delete and photo-check requests out to the facial controllers in the
 * shared channel map, and sends the per-device outcomes back as response events. Each request
 * handler runs asynchronously when its request event is published. For each person it checks
 * whether any targeted controller is offline, then calls the device clients on each matching
 * channel. Success and error entries are merged into one module response DTO per person, and a
 * transaction of those DTOs is published at the end. Saves can also publish one single-channel
 * response per device as soon as that device finishes, and a counter shared across photo checks
 * rotates which logged-in device checks photo quality.
 */
package br.com.britetia.integration.facial.controlid.module.service;

import br.com.britetia.integration.common.controlid.module.channel.ChannelMap;
import br.com.britetia.integration.common.controlid.module.config.Constants;
import br.com.britetia.integration.common.controlid.module.enumerator.SourceEnum;
import br.com.britetia.integration.common.controlid.module.exception.IntegrationException;
import br.com.britetia.integration.common.controlid.module.service.ControlIDService;
import br.com.britetia.integration.common.controlid.module.service.client.impl.SubjectServiceClient;
import br.com.britetia.integration.common.controlid.module.service.config.ConfigRequest;
import br.com.britetia.integration.common.controlid.module.service.config.FacialConfigRequest;
import br.com.britetia.integration.common.controlid.module.service.dto.ControlIDModuleResponseDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.ControlIDResponseDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.DeletePersonResponseDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.FacialCheckPhotoQualityControlIDResponseDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.FacialPhotoCheckRequestDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.FacialPhotoCheckResponseDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.PayloadResponseDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.PersonPayloadResponseDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.Requestable;
import br.com.britetia.integration.common.controlid.module.service.dto.ResponseDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.SavePersonControlIDResponseDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.SavePersonRequestDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.SavePersonResponseDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.TransactionDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.UpdatePersonControlIDResponseDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.UpdatePersonRequestDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.UpdatePersonResponseDTO;
import br.com.britetia.integration.common.controlid.module.service.impl.EventPublisher;
import br.com.britetia.integration.facial.controlid.module.event.FacialDeletePersonRequestEvent;
import br.com.britetia.integration.facial.controlid.module.event.FacialDeletePersonResponseEvent;
import br.com.britetia.integration.facial.controlid.module.event.FacialPhotoCheckRequestEvent;
import br.com.britetia.integration.facial.controlid.module.event.FacialPhotoCheckResponseEvent;
import br.com.britetia.integration.facial.controlid.module.event.FacialSavePersonRequestEvent;
import br.com.britetia.integration.facial.controlid.module.event.FacialSavePersonResponseEvent;
import br.com.britetia.integration.facial.controlid.module.event.FacialUpdatePersonRequestEvent;
import br.com.britetia.integration.facial.controlid.module.event.FacialUpdatePersonResponseEvent;
import br.com.britetia.integration.facial.controlid.module.service.client.FacialPhotoCheckServiceClient;
import br.com.britetia.integration.fingerprint.controlid.module.event.RestartLoginAuthCheckEvent;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.ForkJoinTask;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.event.EventListener;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;

/**
 * Holds no per-request state; the only mutable field is the round-robin counter, so handlers
 * running at the same time share nothing else but the injected collaborators.
 */
@Service
public class FacialPersonService {
    private static final Logger log = LoggerFactory.getLogger(FacialPersonService.class);

    /**
     * Source of the channel configurations; every handler and hasOfflines re-reads it with
     * getChannelMap(true, FacialConfigRequest.class), so each call sees the current login and
     * active flags.
     */
    private final ChannelMap channels;
    private final EventPublisher eventPublisher;

    private final SubjectServiceClient subjectServiceClient;
    private final FacialPhotoCheckServiceClient facialPhotoCheckServiceClient;
    /**
     * Performs the device-side save and update; each call returns one result, which savePerson and
     * updatePerson wrap in a single-element list.
     */
    private final ControlIDService biometryService;

    /**
     * Counter for round-robin photo-check device selection, starting at 0 and shared by every call
     * to getOnlineDevice that asks for round robin.
     */
    private final AtomicInteger roundRobinSelectorCurrentIndex;

    public FacialPersonService(ChannelMap channels,
                               EventPublisher eventPublisher,
                               SubjectServiceClient subjectServiceClient,
                               FacialPhotoCheckServiceClient facialPhotoCheckServiceClient,
                               ControlIDService biometryService) {
        this.channels = channels;
        this.eventPublisher = eventPublisher;
        this.subjectServiceClient = subjectServiceClient;
        this.facialPhotoCheckServiceClient = facialPhotoCheckServiceClient;
        this.biometryService = biometryService;
        this.roundRobinSelectorCurrentIndex = new AtomicInteger(0);
    }

    /**
     * Returns true when at least one controller counted as offline exists, and adds one
     * SERVER_CANNOT_CONNECTED entry per such controller to response; callers skip all device work
     * for the person when it returns true. Unlike the per-channel checks in the handlers, this
     * test ignores isActive, so an inactive controller that is logged out also blocks the request.
     */
    private boolean hasOfflines(Requestable requestDTO, ControlIDModuleResponseDTO response) {
        var channelMap = channels.getChannelMap(true, FacialConfigRequest.class);
        List<FacialConfigRequest> offlines = null;

        // A null request means every channel in the map is considered, not only the controllers
        // the request names.
        if (requestDTO == null) {
            offlines = channelMap.values()
                    .parallelStream()
                    .filter(conf -> !conf.isLoggedIn())
                    .collect(Collectors.toList());
        } else {
            // With a request, only channels whose controller IP is in the request's controller
            // list are counted, so offline controllers the person is not synced to do not block
            // the work.
            offlines = channelMap.values()
                    .parallelStream()
                    .filter(ch -> requestDTO.getControllersIps().contains(ch.getControllerIp()))
                    .filter(conf -> !conf.isLoggedIn())
                    .collect(Collectors.toList());
        }

        if (!offlines.isEmpty()) {
            // Each offline controller gets its own error entry, keyed by the response's key access
            // id and the pendency id for that controller's IP, and merged through
            // fillResponseDataError.
            offlines.parallelStream().forEach(conf -> {
                ResponseDTO error = ResponseDTO.builder()
                        .payload(Arrays.asList(PayloadResponseDTO.builder()
                                .pendencyId(requestDTO.getPendencyIdByControllerIP(conf.getControllerIp()))
                                .channelId(conf.getChannelId())
                                .name(conf.getDescription())
                                .source(SourceEnum.MODULE.name())
                                .status(Constants.SERVER_CANNOT_CONNECTED)
                                .build()))
                        .keyAccessId(response.getKeyAccessId())
                        .build();

                fillResponseDataError(error, response, conf);
            });
        }

        // The caller uses this flag only as a gate; the error entries have already been written
        // into response by this point.
        return !offlines.isEmpty();
    }

    /**
     * Saves each person of the transaction on the controllers listed for that person, in parallel
     * across people and across channels. The result is one SavePersonResponseDTO per person,
     * published as a single FacialSavePersonResponseEvent. With fast response on, a single-channel
     * response is also published as soon as each channel finishes.
     */
    @Async
    @EventListener
    public void handler(FacialSavePersonRequestEvent event) {
        final var init = System.currentTimeMillis();

        // One request DTO per person; the map below keeps them in the same order as the responses
        // list.
        List<SavePersonRequestDTO> savePeopleRequests = event.getTransaction().getPayload();
        // Captured once so every channel task of this transaction makes the same fast-response
        // decision.
        final var isUseFastResponse = event.getTransaction().isUseFastResponse();

        List<SavePersonResponseDTO> savePeopleResponses = savePeopleRequests
                .parallelStream()
                .map(savePersonRequestDTO -> {
                    log.info("Request to save facial person : txId={}, useFastResponse={}, keyAccessId={}",
                            event.getTransaction().getTxId(),
                            event.getTransaction().isUseFastResponse(),
                            savePersonRequestDTO.getKeyAccessId());

                    // Collects every channel's result for this person; entries come from the
                    // success and error paths of the channel consumer and from hasOfflines.
                    SavePersonResponseDTO savePersonResponseDTO = new SavePersonResponseDTO(savePersonRequestDTO.getKeyAccessId());

                    // Read per person, so a person processed later in the stream may see different
                    // login states than an earlier one.
                    var channelMap = channels.getChannelMap(true, FacialConfigRequest.class);

                    // If any targeted controller is offline, no channel is written for this person
                    // and the response holds only the offline entries.
                    if (!hasOfflines(savePersonRequestDTO, savePersonResponseDTO)) {

                        // Handles one channel in a fixed order: no-image check, then logged-out
                        // active channel, then inactive channel skipped silently, then the device
                        // save. Every branch except the silent skip adds exactly one entry to the
                        // person's response, and also publishes that entry alone when fast
                        // response is on.
                        Consumer<FacialConfigRequest> saveOnChannel = v -> {
                            try {
                                // A person with no photos and no identifier has nothing to sync;
                                // having either one is enough to continue to the device.
                                if (savePersonRequestDTO.getPhotos().isEmpty() && Strings.isNullOrEmpty(savePersonRequestDTO.getIdentifier())) {
                                    final var error = ResponseDTO.builder()
                                            .payload(Arrays.asList(PayloadResponseDTO.builder()
                                                    .pendencyId(savePersonRequestDTO.getPendencyIdByControllerIP(v.getControllerIp()))
                                                    .channelId(v.getChannelId())
                                                    .name(v.getDescription())
                                                    .source(SourceEnum.MODULE.name())
                                                    .status(Constants.HAS_NO_FACE_IMAGE_TO_SYNC_ERROR)
                                                    .build()
                                                    .addStatistic(String.format("%s-%s", v.getChannelId(), v.getDescription()), "reqSavePerson-init", init)
                                                    .addStatistic(String.format("%s-%s", v.getChannelId(), v.getDescription()), "reqSavePerson-end", System.currentTimeMillis())))
                                            .keyAccessId(savePersonResponseDTO.getKeyAccessId())
                                            .build();
                                    // The fast response carries only this channel's entry and is
                                    // sent before the entry is merged into the aggregate response.
                                    if (isUseFastResponse) {
                                        sendFastResponse(error, savePersonRequestDTO, v, event.getTransaction());
                                    }
                                    fillResponseDataError(error, savePersonResponseDTO, v);
                                    return;
                                }
                                // An active channel that is logged out reports
                                // SERVER_CANNOT_CONNECTED; hasOfflines normally catches this
                                // first, but the login state is read again here when the channel
                                // is processed.
                                if (!v.isLoggedIn() && v.isActive()) {
                                    final var error = ResponseDTO.builder()
                                            .payload(Arrays.asList(PayloadResponseDTO.builder()
                                                    .pendencyId(savePersonRequestDTO.getPendencyIdByControllerIP(v.getControllerIp()))
                                                    .channelId(v.getChannelId())
                                                    .name(v.getDescription())
                                                    .source(SourceEnum.MODULE.name())
                                                    .status(Constants.SERVER_CANNOT_CONNECTED)
                                                    .build()
                                                    .addStatistic(String.format("%s-%s", v.getChannelId(), v.getDescription()), "reqSavePerson-init", init)
                                                    .addStatistic(String.format("%s-%s", v.getChannelId(), v.getDescription()), "reqSavePerson-end", System.currentTimeMillis())))
                                            .keyAccessId(savePersonResponseDTO.getKeyAccessId())
                                            .build();
                                    if (isUseFastResponse) {
                                        sendFastResponse(error, savePersonRequestDTO, v, event.getTransaction());
                                    }
                                    fillResponseDataError(error, savePersonResponseDTO, v);
                                    return;
                                }

                                // Inactive channels produce no entry at all, so they do not appear
                                // in the person's response or in a fast response.
                                if(!v.isActive()) return;

                                // Returns a list with the single result of the device save; its
                                // code becomes the entry status in fillResponseData.
                                List<SavePersonControlIDResponseDTO> savedPhotos = savePerson(savePersonRequestDTO, v);
                                // The pendency id is looked up by controller IP, so each channel's
                                // entry and fast transaction id refer to that controller's
                                // pendency.
                                final var pendencyId = savePersonRequestDTO.getPendencyIdByControllerIP(v.getControllerIp());
                                if (isUseFastResponse) {
                                    sendFastResponse(savedPhotos, savePersonRequestDTO, v, pendencyId, event.getTransaction());
                                }

                                fillResponseData(savedPhotos, savePersonResponseDTO, v, pendencyId);

                            } catch (IntegrationException e) {
                                // A device-reported failure keeps the exception's own error code
                                // as the status, with MODULE as the source and the start and end
                                // timestamps as statistics.
                                final var error = ResponseDTO.builder()
                                        .payload(Arrays.asList(PayloadResponseDTO.builder()
                                                .pendencyId(savePersonRequestDTO.getPendencyIdByControllerIP(v.getControllerIp()))
                                                .channelId(v.getChannelId())
                                                .name(v.getDescription())
                                                .source(SourceEnum.MODULE.name())
                                                .status(e.getErrorCode())
                                                .build()
                                                .addStatistic(String.format("%s-%s", v.getChannelId(), v.getDescription()), "reqSavePerson-init", init)
                                                .addStatistic(String.format("%s-%s", v.getChannelId(), v.getDescription()), "reqSavePerson-end", System.currentTimeMillis())))
                                        .keyAccessId(savePersonRequestDTO.getKeyAccessId())
                                        .build();
                                if (isUseFastResponse) {
                                    sendFastResponse(error, savePersonRequestDTO, v, event.getTransaction());
                                }
                                fillResponseDataError(error, savePersonResponseDTO, v);
                            } catch (Exception e) {
                                // Any other failure is reported as UNKNOWN_ERROR so the channel
                                // still gets an entry instead of losing the person's response.
                                final var error = ResponseDTO.builder()
                                        .payload(Arrays.asList(PayloadResponseDTO.builder()
                                                .pendencyId(savePersonRequestDTO.getPendencyIdByControllerIP(v.getControllerIp()))
                                                .channelId(v.getChannelId())
                                                .name(v.getDescription())
                                                .source(SourceEnum.MODULE.name())
                                                .status(Constants.UNKNOWN_ERROR)
                                                .build()
                                                .addStatistic(String.format("%s-%s", v.getChannelId(), v.getDescription()), "reqSavePerson-init", init)
                                                .addStatistic(String.format("%s-%s", v.getChannelId(), v.getDescription()), "reqSavePerson-end", System.currentTimeMillis())))
                                        .keyAccessId(savePersonRequestDTO.getKeyAccessId())
                                        .build();
                                if (isUseFastResponse) {
                                    sendFastResponse(error, savePersonRequestDTO, v, event.getTransaction());
                                }
                                fillResponseDataError(error, savePersonResponseDTO, v);
                            }
                        };
                        // Used without fast response: channels whose IP is in the person's
                        // controller list are processed in a parallel stream; a null controller
                        // list matches no channel.
                        Consumer<Collection<FacialConfigRequest>> saveOnChannels = (values) -> values.parallelStream()
                                .filter(v -> savePersonRequestDTO.getControllersIps() != null && savePersonRequestDTO.getControllersIps().contains(v.getControllerIp()))
                                .forEach(v -> saveOnChannel.accept(v));

                        // The fast-response path orders the devices by direction before submitting
                        // them, so that the per-channel responses of one direction are submitted
                        // before those of the other.
                        if (event.getTransaction().isUseFastResponse()) {
                            // Groups the targeted channels by the direction the request gives for
                            // each controller IP; a null controller list leaves the grouping
                            // empty.
                            var list = channelMap.values().stream()
                                    .filter(v -> savePersonRequestDTO.getControllersIps() != null && savePersonRequestDTO.getControllersIps().contains(v.getControllerIp()))
                                    .collect(Collectors.groupingBy(v -> savePersonRequestDTO.getDirection(v.getControllerIp())));

                            List<FacialConfigRequest> devices = new ArrayList<>();

                            // Direction key 1, logged as entrance, is added first; groups with
                            // keys other than 1 or 0 are never added to the device list.
                            if (list.get(1) != null) {
                                devices.addAll(list.get(1));
                            } else {
                                log.debug("There are no entrances devices to save facial person : txId={}", event.getTransaction().getTxId());
                            }

                            // Direction key 0, logged as exit, follows the entrance devices.
                            if (list.get(0) != null) {
                                devices.addAll(list.get(0));
                            } else {
                                log.debug("There are no exit devices to save facial person : txId={}", event.getTransaction().getTxId());
                            }

                            // With no devices, only an error is logged; the loop below submits
                            // nothing and the person's response stays without channel entries.
                            if (devices.isEmpty()) {
                                log.error("There are no devices to save facial person : txId={}", event.getTransaction().getTxId());
                            }

                            // One common-pool task per device, so device saves for a single person
                            // run at the same time instead of in order.
                            ForkJoinPool pool = ForkJoinPool.commonPool();
                            List<ForkJoinTask<?>> tasks = new ArrayList<>();
                            // Tasks take their device from this shared counter, not from the loop
                            // variable, so each device is used once no matter which task runs
                            // first.
                            AtomicInteger idx = new AtomicInteger(0);
                            for (int i = 0; i < devices.size(); i++) {
                                tasks.add(pool.submit(() -> {
                                    // With entrance devices A and B and exit device C, devices is
                                    // [A, B, C]; the three tasks read indices 0, 1 and 2 in
                                    // whatever order they start, so A, B and C are each saved
                                    // exactly once.
                                    var dev = devices.get(idx.getAndIncrement());
                                    log.debug("Submitted to sync {} device : txId={}, keyAccessId={}, device={}",
                                            savePersonRequestDTO.getDirection(dev.getControllerIp()) == 0 ? "exit" : "entrance",
                                            event.getTransaction().getTxId(),
                                            savePersonRequestDTO.getKeyAccessId(),
                                            dev);
                                    saveOnChannel.accept(dev);
                                }));
                            }
                            // Blocks until every device task finishes, so the aggregate response
                            // is complete before the restart check and the return below.
                            tasks.forEach(t -> t.join());
                        } else {
                            // Passes the whole channel map; saveOnChannels applies the controller
                            // filter itself.
                            saveOnChannels.accept(channelMap.values());
                        }
                    }

                    // Request to start login auth check
                    if(savePersonResponseDTO.getPayload() != null && savePersonResponseDTO.getPayload().stream().noneMatch(checkPhoto -> Constants.UPDATE_SUBJECT_ERROR.equals(checkPhoto.getStatus())
                            || Constants.SERVER_CANNOT_CONNECTED.equals(checkPhoto.getStatus()))) {
                        // Published per person only when the response has a payload and no entry
                        // reports UPDATE_SUBJECT_ERROR or SERVER_CANNOT_CONNECTED.
                        eventPublisher.postAsync(new RestartLoginAuthCheckEvent(this));
                    }

                    // The parallel map keeps encounter order, so responses line up with the
                    // request payload order.
                    return savePersonResponseDTO;
                })
                .collect(Collectors.toList());

        // Time is measured from the handler's start, so it covers all people and all channels of
        // the transaction.
        log.info("Finish request to save facial person : txId={}, useFastResponse={}, size={}, time={}ms",
                event.getTransaction().getTxId(),
                event.getTransaction().isUseFastResponse(),
                event.getTransaction().getPayload().size(),
                System.currentTimeMillis() - init);

        // The aggregate transaction keeps the original txId and the request's fast-response flag,
        // with true as the fourth argument, where the per-channel fast transactions pass false.
        final var tx = new TransactionDTO<>(event.getTransaction().getTxId(), savePeopleResponses, event.getTransaction().isUseFastResponse(), true, event.getTransaction().getQueueName());
        eventPublisher.postAsync(new FacialSavePersonResponseEvent(this, tx));
    }

    /**
     * Updates each person on the controllers listed for that person, with the same offline gate,
     * no-image check and error mapping as the save handler, but without fast responses. All
     * per-person responses are published in one FacialUpdatePersonResponseEvent.
     */
    @Async
    @EventListener
    public void handler(FacialUpdatePersonRequestEvent event) {
        final var init = System.currentTimeMillis();

        List<UpdatePersonRequestDTO> updatePeopleRequests = event.getTransaction().getPayload();

        List<UpdatePersonResponseDTO> updatePeopleResponses = updatePeopleRequests
                .parallelStream()
                .map(updatePersonRequestDTO -> {
                    log.info("Request to update facial person : txId={}, keyAccessId={}", event.getTransaction().getTxId(), updatePersonRequestDTO.getKeyAccessId());

                    UpdatePersonResponseDTO updatePersonResponseDTO = new UpdatePersonResponseDTO(updatePersonRequestDTO.getKeyAccessId());

                    // Read per person, like the save handler, so login states can differ between
                    // people of one transaction.
                    var channelMap = channels.getChannelMap(true, FacialConfigRequest.class);

                    // Any offline targeted controller blocks every update for this person; the
                    // response then contains only the SERVER_CANNOT_CONNECTED entries added by
                    // hasOfflines.
                    if (!hasOfflines(updatePersonRequestDTO, updatePersonResponseDTO)) {
                        channelMap.values()
                                .parallelStream()
                                .filter(v -> updatePersonRequestDTO.getControllersIps() != null && updatePersonRequestDTO.getControllersIps().contains(v.getControllerIp()))
                                .forEach(v -> {
                                    try {
                                        // No photos and no identifier gives
                                        // HAS_NO_FACE_IMAGE_TO_SYNC_ERROR for the channel, and the
                                        // device is not called.
                                        if (updatePersonRequestDTO.getPhotos().isEmpty() && Strings.isNullOrEmpty(updatePersonRequestDTO.getIdentifier())) {
                                            final var error = ResponseDTO.builder()
                                                    .payload(Arrays.asList(PayloadResponseDTO.builder()
                                                            .pendencyId(updatePersonRequestDTO.getPendencyIdByControllerIP(v.getControllerIp()))
                                                            .channelId(v.getChannelId())
                                                            .name(v.getDescription())
                                                            .source(SourceEnum.MODULE.name())
                                                            .status(Constants.HAS_NO_FACE_IMAGE_TO_SYNC_ERROR)
                                                            .build()
                                                            .addStatistic(String.format("%s-%s", v.getChannelId(), v.getDescription()), "reqUpdatePerson-init", init)
                                                            .addStatistic(String.format("%s-%s", v.getChannelId(), v.getDescription()), "reqUpdatePerson-end", System.currentTimeMillis())))
                                                    .keyAccessId(updatePersonResponseDTO.getKeyAccessId())
                                                    .build();
                                            fillResponseDataError(error, updatePersonResponseDTO, v);
                                            return;
                                        }
                                        // Only active channels are considered here; an inactive
                                        // channel passes through both branches and gets no entry.
                                        if (!v.isLoggedIn() && v.isActive()) {
                                            final var error = ResponseDTO.builder()
                                                    .payload(Arrays.asList(PayloadResponseDTO.builder()
                                                            .pendencyId(updatePersonRequestDTO.getPendencyIdByControllerIP(v.getControllerIp()))
                                                            .channelId(v.getChannelId())
                                                            .name(v.getDescription())
                                                            .source(SourceEnum.MODULE.name())
                                                            .status(Constants.SERVER_CANNOT_CONNECTED)
                                                            .build()
                                                            .addStatistic(String.format("%s-%s", v.getChannelId(), v.getDescription()), "reqUpdatePerson-init", init)
                                                            .addStatistic(String.format("%s-%s", v.getChannelId(), v.getDescription()), "reqUpdatePerson-end", System.currentTimeMillis())))
                                                    .keyAccessId(updatePersonResponseDTO.getKeyAccessId())
                                                    .build();

                                            fillResponseDataError(error, updatePersonResponseDTO, v);
                                        } else if (v.isActive()) {
                                            // Returns the single device update result wrapped in a
                                            // list; each element's code becomes an entry status.
                                            List<UpdatePersonControlIDResponseDTO> savedPhotos = updatePerson(updatePersonRequestDTO, v);

                                            final var pendencyId = updatePersonRequestDTO.getPendencyIdByControllerIP(v.getControllerIp());

                                            // Both outcomes record the device codes the same way,
                                            // so a non-OK code reaches the response as that
                                            // entry's status.
                                            if (savedPhotos.stream().anyMatch(sp -> !sp.getCode().equals(Constants.OK))) {
                                                fillResponseData(savedPhotos, updatePersonResponseDTO, v, pendencyId);
                                            } else {
                                                fillResponseData(savedPhotos, updatePersonResponseDTO, v, pendencyId);
                                            }
                                        }
                                    } catch (IntegrationException e) {
                                        // Device-reported failures keep the exception's error code
                                        // so the caller can tell them apart from UNKNOWN_ERROR.
                                        final var error = ResponseDTO.builder()
                                                .payload(Arrays.asList(PayloadResponseDTO.builder()
                                                        .pendencyId(updatePersonRequestDTO.getPendencyIdByControllerIP(v.getControllerIp()))
                                                        .channelId(v.getChannelId())
                                                        .name(v.getDescription())
                                                        .source(SourceEnum.MODULE.name())
                                                        .status(e.getErrorCode())
                                                        .build()
                                                        .addStatistic(String.format("%s-%s", v.getChannelId(), v.getDescription()), "reqUpdatePerson-init", init)
                                                        .addStatistic(String.format("%s-%s", v.getChannelId(), v.getDescription()), "reqUpdatePerson-end", System.currentTimeMillis())))
                                                .keyAccessId(updatePersonRequestDTO.getKeyAccessId())
                                                .build();
                                        fillResponseDataError(error, updatePersonResponseDTO, v);
                                    } catch (Exception e) {
                                        // Any other exception becomes UNKNOWN_ERROR for this
                                        // channel, and the remaining channels keep running.
                                        final var error = ResponseDTO.builder()
                                                .payload(Arrays.asList(PayloadResponseDTO.builder()
                                                        .pendencyId(updatePersonRequestDTO.getPendencyIdByControllerIP(v.getControllerIp()))
                                                        .channelId(v.getChannelId())
                                                        .name(v.getDescription())
                                                        .source(SourceEnum.MODULE.name())
                                                        .status(Constants.UNKNOWN_ERROR)
                                                        .build()
                                                        .addStatistic(String.format("%s-%s", v.getChannelId(), v.getDescription()), "reqUpdatePerson-init", init)
                                                        .addStatistic(String.format("%s-%s", v.getChannelId(), v.getDescription()), "reqUpdatePerson-end", System.currentTimeMillis())))
                                                .keyAccessId(updatePersonRequestDTO.getKeyAccessId())
                                                .build();
                                        fillResponseDataError(error, updatePersonResponseDTO, v);
                                    }
                                });
                    }

                    // Request to start login auth check
                    if(updatePersonResponseDTO.getPayload() != null && updatePersonResponseDTO.getPayload().stream().noneMatch(checkPhoto -> Constants.UPDATE_SUBJECT_ERROR.equals(checkPhoto.getStatus())
                            || Constants.SERVER_CANNOT_CONNECTED.equals(checkPhoto.getStatus()))) {
                        // Same restart condition as for saves: a payload exists and no entry is
                        // UPDATE_SUBJECT_ERROR or SERVER_CANNOT_CONNECTED.
                        eventPublisher.postAsync(new RestartLoginAuthCheckEvent(this));
                    }

                    return updatePersonResponseDTO;
                })
                .collect(Collectors.toList());

        log.info("Finish request to update facial person : txId={}, size={}, time={}ms",
                event.getTransaction().getTxId(),
                event.getTransaction().getPayload().size(),
                System.currentTimeMillis() - init);

        // Updates always publish with the fast-response flag false and true as the fourth
        // argument.
        final var tx = new TransactionDTO<>(event.getTransaction().getTxId(), updatePeopleResponses, false, true, event.getTransaction().getQueueName());
        eventPublisher.postAsync(new FacialUpdatePersonResponseEvent(this, tx));
    }

    /**
     * Checks the quality of a person's photo on one logged-in device, chosen by round robin or by
     * master preference. If no device is online, every active logged-out channel is reported
     * instead. The result is always published as a FacialPhotoCheckResponseEvent.
     */
    @Async
    @EventListener
    public void handler(FacialPhotoCheckRequestEvent event) {
        final var init = System.currentTimeMillis();

        FacialPhotoCheckRequestDTO photoCheckRequestDTO = event.getDto();

        // The response is keyed by the original key access id, while the device check below is
        // sent with the request's key access id.
        FacialPhotoCheckResponseDTO photoCheckResponseDTO = new FacialPhotoCheckResponseDTO(photoCheckRequestDTO.getOriginalKeyAccessId());

        var channelMap = channels.getChannelMap(true, FacialConfigRequest.class);

        // Selects at most one device; useRRS decides between rotating over logged-in devices and
        // preferring a logged-in master.
        final var master = getOnlineDevice(channelMap, photoCheckRequestDTO.isUseRRS());
        if (master.isPresent()) {
            // Only the first photo is sent; with no photos the list is empty and no device call is
            // made.
            List<FacialCheckPhotoQualityControlIDResponseDTO> checkPhotoQuality = checkPhotoQuality(photoCheckRequestDTO.getKeyAccessId(), photoCheckRequestDTO.getPhotos(), master.get());
            // Both branches record the check results the same way, one entry per result with no
            // pendency id, whatever the success flag in the data.
            if (!photoCheckRequestDTO.getPhotos().isEmpty() && checkPhotoQuality.isEmpty() || (checkPhotoQuality.stream()
                    .anyMatch(checkPhoto -> checkPhoto.getData() == null || !Boolean.TRUE.equals(checkPhoto.getData().getSuccess())))) {
                fillResponseData(checkPhotoQuality, photoCheckResponseDTO, master.get(), null);
            } else {
                fillResponseData(checkPhotoQuality, photoCheckResponseDTO, master.get(), null);
            }
        } else {
            // Reached only when no channel is logged in; active logged-out channels each get
            // SERVER_CANNOT_CONNECTED, and inactive ones are left out.
            channelMap.forEach((k, v) -> {
                if (!v.isLoggedIn() && v.isActive()) {
                    final var error = ResponseDTO.builder()
                            .payload(Arrays.asList(PayloadResponseDTO.builder()
                                    .channelId(v.getChannelId())
                                    .name(v.getDescription())
                                    .source(SourceEnum.MODULE.name())
                                    .status(Constants.SERVER_CANNOT_CONNECTED)
                                    .build()
                                    .addStatistic(String.format("%s-%s", v.getChannelId(), v.getDescription()), "reqPhotoCheck-init", init)
                                    .addStatistic(String.format("%s-%s", v.getChannelId(), v.getDescription()), "reqPhotoCheck-end", System.currentTimeMillis())))
                            .keyAccessId(photoCheckResponseDTO.getKeyAccessId())
                            .build();

                    fillResponseDataError(error, photoCheckResponseDTO, v);
                }
            });
        }

        // Request to start login auth check
        if(photoCheckResponseDTO.getPayload() != null && photoCheckResponseDTO.getPayload().stream().noneMatch(checkPhoto -> Constants.CHECK_PHOTO_QUALITY_ERROR.equals(checkPhoto.getStatus())
                    || Constants.SERVER_CANNOT_CONNECTED.equals(checkPhoto.getStatus()))) {
            // The restart condition for photo checks looks for CHECK_PHOTO_QUALITY_ERROR instead
            // of UPDATE_SUBJECT_ERROR, plus SERVER_CANNOT_CONNECTED.
            eventPublisher.postAsync(new RestartLoginAuthCheckEvent(this));
        }

        // Published whatever the outcome, including when the response holds no entries.
        eventPublisher.postAsync(new FacialPhotoCheckResponseEvent(this, photoCheckResponseDTO));
    }

    /**
     * Deletes each person from the controllers listed for that person: it looks up the device's
     * subject list by key access id, then deletes every subject found. Results are collected per
     * person in a synchronized list and attached to the response once all channels are done. All
     * responses are published in one FacialDeletePersonResponseEvent.
     */
    @Async
    @EventListener
    public void handler(FacialDeletePersonRequestEvent event) {
        final var init = System.currentTimeMillis();

        List<DeletePersonResponseDTO> deletePeopleResponses = event.getTransaction().getPayload()
                .parallelStream()
                .map(deletePersonRequestDTO -> {
                    // The logged time is measured from the handler's start, so later people in the
                    // parallel stream show larger values.
                    log.info("Request to delete facial person : keyAccessId={}, time={}ms", deletePersonRequestDTO.getKeyAccessId(), System.currentTimeMillis() - init);

                    DeletePersonResponseDTO deletePersonResponseDTO = new DeletePersonResponseDTO(deletePersonRequestDTO.getKeyAccessId());

                    // Synchronized because channel lambdas running in parallel add entries to it
                    // at the same time; error entries bypass it and go straight into the response
                    // through fillResponseDataError.
                    List<PersonPayloadResponseDTO> payload = Collections.synchronizedList(new ArrayList<>());

                    var channelMap = channels.getChannelMap(true, FacialConfigRequest.class);

                    // As for saves and updates, one offline targeted controller blocks the whole
                    // delete for this person.
                    if (!hasOfflines(deletePersonRequestDTO, deletePersonResponseDTO)) {
                        channelMap.values()
                                .parallelStream()
                                .filter(v -> deletePersonRequestDTO.getControllersIps().contains(v.getControllerIp()))
                                .forEach(v -> {
                                    try {
                                        // Logged-out active channels report
                                        // CONTROLLER_NOT_LOGGED_IN here, unlike the
                                        // SERVER_CANNOT_CONNECTED status used by the other
                                        // handlers.
                                        if (!v.isLoggedIn() && v.isActive()) {
                                            final var error = ResponseDTO.builder()
                                                    .payload(Arrays.asList(PayloadResponseDTO.builder()
                                                            .pendencyId(deletePersonRequestDTO.getPendencyIdByControllerIP(v.getControllerIp()))
                                                            .channelId(v.getChannelId())
                                                            .name(v.getDescription())
                                                            .source(SourceEnum.MODULE.name())
                                                            .status(Constants.CONTROLLER_NOT_LOGGED_IN)
                                                            .build()
                                                            .addStatistic(String.format("%s-%s", v.getChannelId(), v.getDescription()), "reqDeletePerson-init", init)
                                                            .addStatistic(String.format("%s-%s", v.getChannelId(), v.getDescription()), "reqDeletePerson-end", System.currentTimeMillis())))
                                                    .keyAccessId(deletePersonResponseDTO.getKeyAccessId())
                                                    .build();

                                            fillResponseDataError(error, deletePersonResponseDTO, v);
                                        } else if (v.isActive()) {
                                            // Each channel first reports the lookup's own code;
                                            // when the lookup returns nothing, only a partial3 log
                                            // line is written and the channel gets no entry.
                                            subjectServiceClient.getSubjectList(deletePersonRequestDTO.getKeyAccessId(), v)
                                                    .map(sl -> {
                                                        log.info("Request to delete person : keyAccessId={}, ip={}, desc={}, partial1={}ms", deletePersonRequestDTO.getKeyAccessId(), v.getControllerIp(), v.getDescription(), System.currentTimeMillis() - init);

                                                        // This entry records the lookup status with source
                                                        // CONTROLID and only a start statistic; its end
                                                        // statistic is added later if the lookup was not OK.
                                                        PersonPayloadResponseDTO personPayloadResponseDTO = PersonPayloadResponseDTO.builder()
                                                                .pendencyId(deletePersonRequestDTO.getPendencyIdByControllerIP(v.getControllerIp()))
                                                                .channelId(v.getChannelId())
                                                                .controllerIp(v.getControllerIp())
                                                                .source(SourceEnum.CONTROLID.toString())
                                                                .status(sl.getCode())
                                                                .build()
                                                                .addStatistic(String.format("%s-%s", v.getChannelId(), v.getDescription()), "reqDeletePerson-init", init);

                                                        // The entry is added before any deletion runs, so a
                                                        // person with two subjects on one device gets three
                                                        // entries from that device: the lookup and one per
                                                        // delete.
                                                        payload.add(personPayloadResponseDTO);

                                                        // Only an OK lookup leads to deletions; any other
                                                        // code is reported as-is and nothing is deleted.
                                                        if (sl.getCode().equals(Constants.OK)) {
                                                            sl.getData().forEach(data -> {
                                                                try {
                                                                    // Subject ids are narrowed with intValue for the
                                                                    // delete call; an empty delete result adds no entry
                                                                    // for that subject.
                                                                    subjectServiceClient.deleteSubject(data.getId().intValue(), v)
                                                                            .ifPresent(ds -> payload.add(PersonPayloadResponseDTO.builder()
                                                                                    .pendencyId(deletePersonRequestDTO.getPendencyIdByControllerIP(v.getControllerIp()))
                                                                                    .channelId(v.getChannelId())
                                                                                    .controllerIp(v.getControllerIp())
                                                                                    .name(v.getDescription())
                                                                                    .source(SourceEnum.CONTROLID.toString())
                                                                                    .status(ds.getCode())
                                                                                    .build()
                                                                                    .addStatistic(String.format("%s-%s", v.getChannelId(), v.getDescription()), "reqDeletePerson-end", System.currentTimeMillis())
                                                                            ));
                                                                    log.info("Request to delete person : keyAccessId={}, ip={}, desc={}, partial2={}ms", deletePersonRequestDTO.getKeyAccessId(), v.getControllerIp(), v.getDescription(), System.currentTimeMillis() - init);

                                                                } catch (IntegrationException e) {
                                                                    // A failure on one subject records its error code
                                                                    // and moves on to the next subject, so one failing
                                                                    // delete does not stop the others.
                                                                    final var error = ResponseDTO.builder()
                                                                            .payload(Arrays.asList(PayloadResponseDTO.builder()
                                                                                    .pendencyId(deletePersonRequestDTO.getPendencyIdByControllerIP(v.getControllerIp()))
                                                                                    .channelId(v.getChannelId())
                                                                                    .name(v.getDescription())
                                                                                    .source(SourceEnum.MODULE.name())
                                                                                    .status(e.getErrorCode())
                                                                                    .build()
                                                                                    .addStatistic(String.format("%s-%s", v.getChannelId(), v.getDescription()), "reqDeletePerson-end", System.currentTimeMillis())))
                                                                            .keyAccessId(deletePersonRequestDTO.getKeyAccessId())
                                                                            .build();
                                                                    fillResponseDataError(error, deletePersonResponseDTO, v);
                                                                }
                                                            });
                                                        } else {
                                                            // The entry is already in the payload list, so
                                                            // adding the end statistic to the same object still
                                                            // shows up in the response.
                                                            personPayloadResponseDTO.addStatistic(String.format("%s-%s", v.getChannelId(), v.getDescription()), "reqDeletePerson-end", System.currentTimeMillis());
                                                        }
                                                        // The mapped value is only used to tell a present
                                                        // lookup from an empty one; the result of map and
                                                        // orElseGet is discarded.
                                                        return sl;
                                                    })
                                                    .orElseGet(() -> { log.info("Request to delete person : keyAccessId={}, ip={}, desc={}, partial3={}ms", deletePersonRequestDTO.getKeyAccessId(), v.getControllerIp(), v.getDescription(), System.currentTimeMillis() - init); return null; });
                                        }
                                    } catch (IntegrationException e) {
                                        // Covers IntegrationException from the lookup or the
                                        // channel checks; other exception types are not caught in
                                        // this lambda.
                                        final var error = ResponseDTO.builder()
                                                .payload(Arrays.asList(PayloadResponseDTO.builder()
                                                        .pendencyId(deletePersonRequestDTO.getPendencyIdByControllerIP(v.getControllerIp()))
                                                        .channelId(v.getChannelId())
                                                        .name(v.getDescription())
                                                        .source(SourceEnum.MODULE.name())
                                                        .status(e.getErrorCode())
                                                        .build()
                                                        .addStatistic(String.format("%s-%s", v.getChannelId(), v.getDescription()), "reqDeletePerson-init", init)
                                                        .addStatistic(String.format("%s-%s", v.getChannelId(), v.getDescription()), "reqDeletePerson-end", System.currentTimeMillis())))
                                                .keyAccessId(deletePersonRequestDTO.getKeyAccessId())
                                                .build();
                                        fillResponseDataError(error, deletePersonResponseDTO, v);
                                    }
                                });
                    }

                    // Runs after the parallel forEach has finished, so the entries from every
                    // channel are attached in one call, after any error entries added directly.
                    deletePersonResponseDTO.addPayload(payload);

                    return deletePersonResponseDTO;
                })
                .collect(Collectors.toList());

        long time = System.currentTimeMillis() - init;

        log.info("Finish request to delete facial person : txId={}, size={}, time={}ms",
                event.getTransaction().getTxId(),
                event.getTransaction().getPayload().size(),
                time);

        // Delete results are published with the fast-response flag false and true as the fourth
        // argument, like updates.
        final var tx = new TransactionDTO<>(event.getTransaction().getTxId(), deletePeopleResponses, false, true, event.getTransaction().getQueueName());
        eventPublisher.postAsync(new FacialDeletePersonResponseEvent(this, tx));
    }

    /**
     * Adapts the single save result to the list form that fillResponseData and sendFastResponse
     * take.
     */
    private List<SavePersonControlIDResponseDTO> savePerson(final SavePersonRequestDTO dto,
                                                            final FacialConfigRequest config) {
        return Arrays.asList(biometryService.save(dto, config));
    }

    /**
     * Takes the base ConfigRequest type; the handler passes a FacialConfigRequest.
     */
    private List<UpdatePersonControlIDResponseDTO> updatePerson(final UpdatePersonRequestDTO updatePersonRequestDTO,
                                                                final ConfigRequest config) {
        return Arrays.asList(biometryService.update(updatePersonRequestDTO, config));
    }

    /**
     * Checks the first photo on the given device and attaches start and end timestamps, keyed by
     * channel id and description, to the result; the list holds at most one element.
     */
    private List<FacialCheckPhotoQualityControlIDResponseDTO> checkPhotoQuality(final String keyAccessId,
                                                                                final List<String> photos,
                                                                                final FacialConfigRequest config) {
        final var init = System.currentTimeMillis();

        List<FacialCheckPhotoQualityControlIDResponseDTO> list = new ArrayList<>();

        // Only the first photo is checked; an empty photo list gives an empty result.
        if (photos.isEmpty()) {
            return list;
        }
        final var photo = photos.get(0);
        // An empty result from the client leaves the list empty, which the photo-check handler
        // treats the same as a result.
        facialPhotoCheckServiceClient.checkPhotoQuality(photo, config.getControllerIp(), config.getControllerPort(), config.getChannelId(), keyAccessId)
                .ifPresent(check -> {
                    list.add(check);
                    // The statistics are added after the result is in the list; since the list
                    // holds the same object, they still reach fillResponseData.
                    check.addStatistic(String.format("%s-%s", config.getChannelId(), config.getDescription()), "reqPhotoCheck-init", init);
                    check.addStatistic(String.format("%s-%s", config.getChannelId(), config.getDescription()), "reqPhotoCheck-end", System.currentTimeMillis());
                });

        return list;
    }

    /**
     * Picks one logged-in device for a photo check: with useRRS, the next logged-in device in
     * channel-id order; otherwise, or if none is logged in, any logged-in master, then any
     * logged-in channel. Returns empty only when no channel is logged in.
     */
    private Optional<FacialConfigRequest> getOnlineDevice(Map<String, FacialConfigRequest> channelMap, boolean useRRS) {
        // find in round robin choice
        if (useRRS) {
            // Sorting by channel id gives the rotation a stable order regardless of map iteration
            // order.
            List<FacialConfigRequest> loggedIn = channelMap.values().stream()
                    .filter(ch -> ch.isLoggedIn())
                    .sorted(Comparator.comparingLong(ConfigRequest::getChannelId))
                    .collect(Collectors.toList());

            if (!loggedIn.isEmpty()) {
                // The shared counter advances on every round-robin call; with counter 5 and three
                // logged-in devices, index is 5 % 3 = 2, the highest channel id. If the logged-in
                // set changes size, the same counter lands on a different device.
                final var index = roundRobinSelectorCurrentIndex.getAndIncrement() % loggedIn.size();
                final var selected = loggedIn.get(index);
                log.debug("Round robin channel selected : index={}, useRRS={}, selected={}", index, useRRS, selected);
                return Optional.of(selected);
            }

            // Falls through to the master search, which also finds nothing when no device is
            // logged in.
            log.warn("Round robin selector not executed because there is no online devices : useRRS={}, loggedIn={}", useRRS, loggedIn);
        }

        // find master, if needed
        var master = channelMap.values().stream()
                .filter(ch -> ch.isMasterDevice() && ch.isLoggedIn())
                .findAny();

        log.trace("got master : useRRS={}, device={}", useRRS, master);

        // find any channel online
        if(!master.isPresent()) {
            // Without a logged-in master, any logged-in channel is used; findAny makes no promise
            // about which one.
            master = channelMap.values().stream()
                    .filter(ch -> ch.isLoggedIn())
                    .findAny();
            log.trace("was empty so got any : useRRS={}, device={}", useRRS, master);
        }

        // May be empty; the photo-check handler then reports the active offline channels instead.
        return master;
    }

    /**
     * Turns device results into payload entries, one per result, with source CONTROLID_IDFACE, the
     * result's code as status and its statistics. Channel id and name come from config; pendencyId
     * may be null, as in photo checks.
     */
    private void fillResponseData(final List<? extends ControlIDResponseDTO<?>> response,
                                  final ControlIDModuleResponseDTO facialModuleResponseDTO,
                                  final FacialConfigRequest config,
                                  final Integer pendencyId) {
        List<PersonPayloadResponseDTO> listPayload = new ArrayList<>();

        response.forEach(subject ->
                listPayload.add(PersonPayloadResponseDTO.builder()
                        .pendencyId(pendencyId)
                        .channelId(config.getChannelId())
                        .name(config.getDescription())
                        .source(SourceEnum.CONTROLID_IDFACE.toString())
                        .status(subject.getCode())
                        .statistics(subject.getStatistics())
                        .build()));

        facialModuleResponseDTO.addPayload(listPayload);
    }

    /**
     * Copies each entry of an error ResponseDTO into the module response, keeping its pendency id,
     * source, status and statistics. Channel id and name are taken from config instead of the
     * error entry.
     */
    private void fillResponseDataError(final ResponseDTO errorResponse,
                                       final ControlIDModuleResponseDTO facialModuleResponseDTO,
                                       final FacialConfigRequest config) {
        List<PersonPayloadResponseDTO> listPayload = new ArrayList<>();

        errorResponse.getPayload().forEach(payload ->
                listPayload.add(PersonPayloadResponseDTO.builder()
                        .pendencyId(payload.getPendencyId())
                        .channelId(config.getChannelId())
                        .name(config.getDescription())
                        .source(payload.getSource())
                        .status(payload.getStatus())
                        .statistics(payload.getStatistics())
                        .build()));
        facialModuleResponseDTO.addPayload(listPayload);
    }

    /**
     * Wraps one channel's error in a new single-person response, separate from the aggregate one,
     * and publishes it as a fast save response.
     */
    private void sendFastResponse(ResponseDTO response, SavePersonRequestDTO savePersonRequestDTO, FacialConfigRequest channelConfig, TransactionDTO<?> transaction) {
        SavePersonResponseDTO savePersonFastResponseDTO = new SavePersonResponseDTO(savePersonRequestDTO.getKeyAccessId());
        fillResponseDataError(response, savePersonFastResponseDTO, channelConfig);
        sendFastResponse(savePersonFastResponseDTO, savePersonRequestDTO, channelConfig, transaction);
    }

    /**
     * Same as the error overload but built from device results; pendencyId is passed through to
     * the entries.
     */
    private void sendFastResponse(List<? extends ControlIDResponseDTO<?>> response, SavePersonRequestDTO savePersonRequestDTO, FacialConfigRequest channelConfig, Integer pendencyId, TransactionDTO<?> tx) {
        SavePersonResponseDTO savePersonFastResponseDTO = new SavePersonResponseDTO(savePersonRequestDTO.getKeyAccessId());
        fillResponseData(response, savePersonFastResponseDTO, channelConfig, pendencyId);
        sendFastResponse(savePersonFastResponseDTO, savePersonRequestDTO, channelConfig, tx);
    }

    /**
     * Publishes one person's single-channel response as its own transaction, marked fast with
     * false as the fourth argument, on the original queue.
     */
    private void sendFastResponse(SavePersonResponseDTO savePersonFastResponseDTO, SavePersonRequestDTO savePersonRequestDTO, FacialConfigRequest channelConfig, TransactionDTO<?> transaction) {
        List<SavePersonResponseDTO> savePeopleFastResponses = new ArrayList<>();
        savePeopleFastResponses.add(savePersonFastResponseDTO);
        // With pendency id 17 for this controller and txId "abc", the id is "pid-17_abc"; a null
        // pendency id gives "pid-null_abc".
        String modifiedTxId = String.format("pid-%s_%s", savePersonRequestDTO.getPendencyIdByControllerIP(channelConfig.getControllerIp()), transaction.getTxId());
        // Each fast response holds exactly one person's response for one channel, so a save over
        // three devices publishes three of these plus the final aggregate event.
        TransactionDTO<List<SavePersonResponseDTO>> tx = new TransactionDTO<>(modifiedTxId, savePeopleFastResponses, true, false, transaction.getQueueName());
        eventPublisher.postAsync(new FacialSavePersonResponseEvent(this, tx));
    }
}
