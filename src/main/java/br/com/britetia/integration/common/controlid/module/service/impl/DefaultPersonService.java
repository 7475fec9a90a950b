/*
 * Reacts to Spring application events that ask to save, update or delete people, check a photo,
 * erase all users, or save or delete an identifier on ControlID controllers, and answers most of
 * them by posting a response event through EventPublisher. Person requests fan out in parallel
 * over the ChannelMap controllers whose IPs the request lists. Each controller's outcome becomes
 * one or more status entries, tagged with pendency id, channel, IP and source, on that person's
 * response DTO. Save and update first run the person's biometrics through recognition on each
 * controller and refuse when a match belongs to another key access id. hasOfflines runs before any
 * controller work and, outside server mode, turns a person's request into not-logged-in errors if
 * any of its controllers is down.
 */
package br.com.britetia.integration.common.controlid.module.service.impl;

import br.com.britetia.integration.common.controlid.module.channel.ChannelMap;
import br.com.britetia.integration.common.controlid.module.config.ApplicationProperties;
import br.com.britetia.integration.common.controlid.module.config.Constants;
import br.com.britetia.integration.common.controlid.module.enumerator.SourceEnum;
import br.com.britetia.integration.common.controlid.module.exception.IntegrationException;
import br.com.britetia.integration.common.controlid.module.service.ControlIDService;
import br.com.britetia.integration.common.controlid.module.service.client.ObjectService;
import br.com.britetia.integration.common.controlid.module.service.client.impl.SubjectServiceClient;
import br.com.britetia.integration.common.controlid.module.service.config.ConfigRequest;
import br.com.britetia.integration.common.controlid.module.service.dto.BiometryDto;
import br.com.britetia.integration.common.controlid.module.service.dto.ControlIDModuleResponseDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.ControlIDResponseDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.DeletePersonRequestDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.DeletePersonResponseDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.EraseUsersResponseDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.LoadUserDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.PayloadResponseDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.PersonPayloadResponseDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.PhotoCheckRequestDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.PhotoCheckResponseDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.RecognizeControlIDResponseDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.Requestable;
import br.com.britetia.integration.common.controlid.module.service.dto.ResponseDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.SavePersonControlIDResponseDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.SavePersonRequestDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.SavePersonResponseDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.TransactionDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.UpdatePersonControlIDResponseDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.UpdatePersonRequestDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.UpdatePersonResponseDTO;
import br.com.britetia.integration.common.controlid.module.service.helper.ControlIDHelper;
import br.com.britetia.integration.fingerprint.controlid.module.event.ControlIDDeleteIdentifierEvent;
import br.com.britetia.integration.fingerprint.controlid.module.event.ControlIDHardwareEraseUsersEvent;
import br.com.britetia.integration.fingerprint.controlid.module.event.ControlIDSaveIdentifierEvent;
import br.com.britetia.integration.fingerprint.controlid.module.event.DeletePersonRequestEvent;
import br.com.britetia.integration.fingerprint.controlid.module.event.DeletePersonResponseEvent;
import br.com.britetia.integration.fingerprint.controlid.module.event.EraseUsersResponseEvent;
import br.com.britetia.integration.fingerprint.controlid.module.event.PhotoCheckRequestEvent;
import br.com.britetia.integration.fingerprint.controlid.module.event.PhotoCheckResponseEvent;
import br.com.britetia.integration.fingerprint.controlid.module.event.SavePersonRequestEvent;
import br.com.britetia.integration.fingerprint.controlid.module.event.SavePersonResponseEvent;
import br.com.britetia.integration.fingerprint.controlid.module.event.UpdatePersonRequestEvent;
import br.com.britetia.integration.fingerprint.controlid.module.event.UpdatePersonResponseEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.event.EventListener;
import org.springframework.http.ResponseEntity;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;

@Service
public class DefaultPersonService {

  private static final Logger log = LoggerFactory.getLogger(DefaultPersonService.class);

  /**
   * Posts every response event; each handler that replies goes through postAsync on it.
   */
  private final EventPublisher eventPublisher;
  /**
   * Client for a controller's subject calls: recognizing one biometry, and listing and deleting
   * the subjects stored for a key access id.
   */
  private final SubjectServiceClient subjectServiceClient;
  /**
   * Source of controller configurations. getChannelMap feeds the person and identifier handlers,
   * and getAllChannelMap is read only by erase users, where it is looked up by controller IP.
   */
  private final ChannelMap channelMap;
  /**
   * Performs the save, update, saveIdentifier and deleteIdentifier calls against one controller
   * configuration.
   */
  private final ControlIDService biometryService;
  /**
   * Used only by erase users, to send destroyObject to one controller.
   */
  private final ObjectService objectService;
  /**
   * Read only for the module mode that decides whether hasOfflines checks anything.
   */
  private final ApplicationProperties applicationProperties;

  /**
   * Defaults to false when the property is absent, and then erase users answers not implemented
   * without contacting any controller.
   */
  @Value("${application.erase-users.rest-call-enabled:false}")
  private boolean eraseUsersRestCallEnabled;

  /**
   * Constructor injection; all six collaborators are stored in final fields and used as given.
   */
  public DefaultPersonService(EventPublisher eventPublisher, SubjectServiceClient subjectServiceClient,
      ChannelMap channelMap, ControlIDService biometryService, ObjectService objectService,
      ApplicationProperties applicationProperties) {
    this.eventPublisher = eventPublisher;
    this.subjectServiceClient = subjectServiceClient;
    this.channelMap = channelMap;
    this.biometryService = biometryService;
    this.objectService = objectService;
    this.applicationProperties = applicationProperties;
  }

  /**
   * If any controller is offline, get the pendency id and fill response data with error code
   */
    private boolean hasOfflines(Requestable requestDTO, ControlIDModuleResponseDTO response) {

        // In server mode the check is off and the method returns false, so callers judge each
        // controller inside their own loops. Otherwise a null request checks every configured
        // controller, while a request checks only the controllers whose IPs it lists. Activity is
        // not considered here, so a listed controller that is inactive and logged out still counts
        // as offline. A true result makes the caller skip every controller for that person.
        // Example: the request lists IPs A and B and B is logged out, so B gets an error entry, A
        // gets nothing, and true is returned.
        if (this.applicationProperties.getControlid().getModuleMode().equals(Constants.CONTROLID_MODULE_MODE_SRV_VALUE)){
            return false;
        }

        Map<String, ConfigRequest> map = channelMap.getChannelMap();
        List<ConfigRequest> offlines = null;
        if(requestDTO==null){
            // With no request, every configured controller is a candidate and the pendency id of
            // each error below stays null.
            offlines = map
                    .values()
                    .parallelStream()
                    .filter(conf -> !conf.isLoggedIn())
                    .collect(Collectors.toList());
        }else{
            // A controller the request does not list is ignored even when logged out, so a
            // person's request is only blocked by controllers it targets.
            offlines = map
                    .values()
                    .parallelStream()
                    .filter(ch -> requestDTO.getControllersIps().contains(ch.getControllerIp()))
                    .filter(conf -> !conf.isLoggedIn())
                    .collect(Collectors.toList());
        }

        if (!offlines.isEmpty()) {
            // Errors are built in parallel, so offline entries may reach the response in any
            // order.
            offlines
                    .parallelStream()
                    .forEach(conf -> {
                        // The one-entry ResponseDTO exists only to reuse fillResponseDataError,
                        // which keeps pendency id, source and status and takes channel, IP and
                        // name from conf.
                        ResponseDTO error = ResponseDTO.builder()
                                .payload(Arrays.asList(PayloadResponseDTO.builder()
                                        .pendencyId(requestDTO != null ? requestDTO.getPendencyIdByControllerIP(conf.getControllerIp()) : null)
                                        .channelId(conf.getChannelId())
                                        .name(conf.getDescription())
                                        .source(SourceEnum.MODULE.name())
                                        .status(Constants.CONTROLLER_NOT_LOGGED_IN)
                                        .build()))
                                .keyAccessId(response.getKeyAccessId())
                                .build();

                        fillResponseDataError(error, response, conf);
                    });
        }

        // True means at least one targeted controller was offline and its not-logged-in entry is
        // already on response.
        return !offlines.isEmpty();
    }

  /**
   * Handles a save request. Each person in the transaction is processed in parallel, and each
   * person's targeted controllers are processed in parallel too, so one person is saved on all its
   * controllers at once. A controller yields an entry for not logged in, a duplicate or invalid
   * template, the save code, or an exception's error code. The per-person responses go out
   * together in one SavePersonResponseEvent under the request's txId.
   */
  @Async
  @EventListener
  public void handler(SavePersonRequestEvent event) {

    // Start time for every elapsed value logged in this request, including the partial1 and
    // partial2 totals.
    long init = System.currentTimeMillis();

    List<SavePersonRequestDTO> savePeopleRequests = event.getTransaction().getPayload();

    // collect on this ordered parallel stream keeps the responses in request order, so response i
    // belongs to request i.
    List<SavePersonResponseDTO> savePeopleResponses = savePeopleRequests
        .parallelStream()
        .map(savePersonRequestDTO -> {
          // time is measured from the handler start, so under parallel processing it shows how
          // long the batch had run before this person began.
          log.info("Request to save person : txId={}, keyAccessId={}, time={}ms", event.getTransaction().getTxId(), savePersonRequestDTO.getKeyAccessId(), (System.currentTimeMillis() - init));

          // Built before any controller work, so offline entries and per-controller entries all
          // land on the same response for this key access id.
          SavePersonResponseDTO savePersonResponseDTO = new SavePersonResponseDTO(savePersonRequestDTO.getKeyAccessId());

          Map<String, ConfigRequest> channelMap = this.channelMap.getChannelMap();

          // If any targeted controller is offline, this person is saved nowhere and the response
          // holds only the not-logged-in entries.
          if(!hasOfflines(savePersonRequestDTO,savePersonResponseDTO)) {

              // Controllers not in the request's controllersIps are skipped; a listed but inactive
              // controller matches neither branch below and adds no entry.
              channelMap
                      .values()
                      .parallelStream()
                      .filter(v -> savePersonRequestDTO.getControllersIps().contains(v.getControllerIp()))
                      .forEach(v -> {
                          // The try is per controller, so one controller's failure becomes its own
                          // error entry and the other controllers carry on.
                          try {
                              // Reached when hasOfflines did not check, as in server mode, or when
                              // a controller logged out after that check; an active logged-out
                              // controller gets CONTROLLER_NOT_LOGGED_IN.
                              if (!v.isLoggedIn() && v.isActive()) {
                                  ResponseDTO error = ResponseDTO.builder()
                                          .payload(Arrays.asList(PayloadResponseDTO.builder()
                                                  .pendencyId(savePersonRequestDTO.getPendencyIdByControllerIP(v.getControllerIp()))
                                                  .channelId(v.getChannelId())
                                                  .name(v.getDescription())
                                                  .source(SourceEnum.MODULE.name())
                                                  .status(Constants.CONTROLLER_NOT_LOGGED_IN)
                                                  .build()))
                                          .keyAccessId(savePersonRequestDTO.getKeyAccessId())
                                          .build();

                                  fillResponseDataError(error, savePersonResponseDTO, v);
                              } else if (v.isActive()) {
                                  // Every biometry of the person is recognized on this controller
                                  // before anything is written.
                                  List<BiometryDto> biometrys = savePersonRequestDTO.getBiometrys();

                                  // recognizems times only the recognition call, reported as
                                  // recognize in the log below.
                                  long recognizems = System.currentTimeMillis();
                                  // For an IDBox controller, or a person with no biometrics, the
                                  // list comes back empty and the save goes ahead.
                                  List<RecognizeControlIDResponseDTO> rec = recognize(biometrys, savePersonRequestDTO.getKeyAccessId(), v);

                                  // recognize is the duration of the recognition call and partial1
                                  // the time since the handler started.
                                  log.info(
                                          "Request to save person : txId={}, keyAccessId={}, ip={}, desc={}, recognize={}ms, partial1={}ms",
                                          event.getTransaction().getTxId(),
                                          savePersonRequestDTO.getKeyAccessId(),
                                          v.getControllerIp(),
                                          v.getDescription(),
                                          (System.currentTimeMillis() - recognizems),
                                          (System.currentTimeMillis() - init)
                                  );

                                  // A result blocks the save when its error is anything but
                                  // STRANGER and its person has another key access id. Example:
                                  // saving key X, results [STRANGER, match on key Y] block the
                                  // save, while [STRANGER, match on key X] let it proceed. Because
                                  // of the && order, getPerson is read only for results that are
                                  // not STRANGER.
                                  if (rec
                                          .stream()
                                          .anyMatch(x ->
                                                  !x.getError().equals(Constants.STRANGER) &&
                                                  !ControlIDHelper.compare(x.getPerson().getKeyaccessId(), savePersonRequestDTO.getKeyAccessId()))) {

                                      // Picks between the two refusals: if any result carries the
                                      // invalid template error the entry reports that, otherwise
                                      // it reports that the biometry already exists for another
                                      // key.
                                      boolean hasInvalidTemplate = rec
                                          .stream()
                                          .anyMatch(x ->
                                                  x.getError().equals(Constants.CANNOT_RECORD_PHOTO_BECAUSE_TEMPLATE_IS_NOT_VALID_ERROR));

                                      ResponseDTO error = ResponseDTO.builder()
                                              .payload(Arrays.asList(PayloadResponseDTO.builder()
                                                      .pendencyId(savePersonRequestDTO.getPendencyIdByControllerIP(v.getControllerIp()))
                                                      .channelId(v.getChannelId())
                                                      .name(v.getDescription())
                                                      .source(SourceEnum.MODULE.name())
                                                      .status(
                                                              hasInvalidTemplate ? Constants.CANNOT_RECORD_PHOTO_BECAUSE_TEMPLATE_IS_NOT_VALID_ERROR : Constants.CANNOT_RECORD_PHOTO_BECAUSE_ALREADY_EXISTING_ERROR
                                                      )
                                                      .build()))
                                              .keyAccessId(savePersonRequestDTO.getKeyAccessId())
                                              .build();

                                      // The person is not saved on this controller; the other
                                      // controllers are decided on their own recognition results.
                                      fillResponseDataError(error, savePersonResponseDTO, v);
                                  } else {
                                        // savems times only the save call, reported as save in the
                                        // log below.
                                        long savems = System.currentTimeMillis();
                                        // Reached only when no result pointed to another key; the
                                        // controller's reply code becomes this entry's status.
                                        SavePersonControlIDResponseDTO savedPhotos = savePerson(savePersonRequestDTO, v);
                                        log.info(
                                                "Request to save person : txId={}, keyAccessId={}, ip={}, desc={}, save={}ms, partial2={}ms",
                                                event.getTransaction().getTxId(),
                                                savePersonRequestDTO.getKeyAccessId(),
                                                v.getControllerIp(),
                                                v.getDescription(),
                                                (System.currentTimeMillis() - savems),
                                                (System.currentTimeMillis() - init)
                                        );

                                        // Looked up by this controller's IP, so each controller's
                                        // entry carries its own pendency id.
                                        Integer pendencyId = savePersonRequestDTO.getPendencyIdByControllerIP(v.getControllerIp());
                                      // Both branches add one entry whose status is the save code;
                                      // only the boolean passed differs.
                                      if (savedPhotos.getCode().equals(Constants.OK)) {
                                          fillResponseData(false, Arrays.asList(savedPhotos), savePersonResponseDTO, v, pendencyId);
                                      } else {
                                          fillResponseData(true, Arrays.asList(savedPhotos), savePersonResponseDTO, v, pendencyId);
                                      }
                                  }

                              }
                          } catch (IntegrationException e) {
                              // An IntegrationException keeps its own error code as the entry
                              // status, with MODULE as source.
                              ResponseDTO error = ResponseDTO.builder()
                                      .payload(Arrays.asList(PayloadResponseDTO.builder()
                                              .pendencyId(savePersonRequestDTO.getPendencyIdByControllerIP(v.getControllerIp()))
                                              .channelId(v.getChannelId())
                                              .name(v.getDescription())
                                              .source(SourceEnum.MODULE.name())
                                              .status(e.getErrorCode())
                                              .build()))
                                      .keyAccessId(savePersonRequestDTO.getKeyAccessId())
                                      .build();

                              fillResponseDataError(error, savePersonResponseDTO, v);

                          } catch (Exception e) {
                              // Any other exception is reported as UNKNOWN_ERROR for this
                              // controller.
                              ResponseDTO error = ResponseDTO.builder()
                                      .payload(Arrays.asList(PayloadResponseDTO.builder()
                                              .pendencyId(savePersonRequestDTO.getPendencyIdByControllerIP(v.getControllerIp()))
                                              .channelId(v.getChannelId())
                                              .name(v.getDescription())
                                              .source(SourceEnum.MODULE.name())
                                              .status(Constants.UNKNOWN_ERROR)
                                              .build()))
                                      .keyAccessId(savePersonRequestDTO.getKeyAccessId())
                                      .build();

                              fillResponseDataError(error, savePersonResponseDTO, v);
                          }
                      });
          }

          // Returned whether or not any controller was called; a person stopped by hasOfflines
          // returns with only its error entries.
          return savePersonResponseDTO;
        })
        .collect(Collectors.toList());

    // size counts the people in the transaction and time covers the whole batch.
    log.info("Finish request to save person : txId={}, size={}, time={}ms", event.getTransaction().getTxId(), event.getTransaction().getPayload().size(), (System.currentTimeMillis() - init));

    // The reply reuses the request's txId so the receiver can pair it with the request.
    TransactionDTO<List<SavePersonResponseDTO>> tx = new TransactionDTO<List<SavePersonResponseDTO>>(event.getTransaction().getTxId(),
        savePeopleResponses);
    // Posted only after every person and controller finished, so one slow controller delays the
    // reply for the whole transaction.
    this.eventPublisher.postAsync(new SavePersonResponseEvent(this, tx));
  }

  /**
   * Handles a delete request by running deletePerson for each person in parallel and publishing
   * all responses in one DeletePersonResponseEvent under the request's txId.
   */
  @Async
  @EventListener
  public void handler(DeletePersonRequestEvent event) {

    long init = System.currentTimeMillis();

    // collect keeps the responses in request order despite the parallel stream.
    List<DeletePersonResponseDTO> deletePeopleResponses = event.getTransaction()
        .getPayload()
        .parallelStream()
        .map(deletePersonRequestDTO -> {
          log.info("Request to delete person : keyAccessId={}, time={}ms", deletePersonRequestDTO.getKeyAccessId(), (System.currentTimeMillis() - init));
          // deletePerson does its own offline check and controller loop and always returns a
          // response for the person.
          return deletePerson(deletePersonRequestDTO);
        })
        .collect(Collectors.toList());

    long time = (System.currentTimeMillis() - init);
    // size is the number of people in the transaction and time covers the whole batch.
    log.info("Finish request to delete person : txId={}, size={}, time={}ms", event.getTransaction().getTxId(), event.getTransaction().getPayload().size(), time);

    TransactionDTO<List<DeletePersonResponseDTO>> tx = new TransactionDTO<List<DeletePersonResponseDTO>>(event.getTransaction().getTxId(),
        deletePeopleResponses);
    this.eventPublisher.postAsync(new DeletePersonResponseEvent(this, tx));
  }

  /**
   * Handles an update request the same way as save. Each person runs in parallel and each targeted
   * controller in parallel; recognition comes first, then biometryService.update. Every outcome is
   * recorded on that person's UpdatePersonResponseDTO, and one UpdatePersonResponseEvent is posted
   * for the transaction.
   */
  @Async
  @EventListener
  public void handler(UpdatePersonRequestEvent event) {

    long init = System.currentTimeMillis();

    List<UpdatePersonRequestDTO> updatePeopleRequests = event.getTransaction().getPayload();

    // collect keeps the responses in the same order as the requests.
    List<UpdatePersonResponseDTO> updatePeopleResponses = updatePeopleRequests
        .parallelStream()
        .map(updatePersonRequestDTO -> {
          log.info("Request to update person : txId={}, keyAccessId={}, time={}ms", event.getTransaction().getTxId(), updatePersonRequestDTO.getKeyAccessId(), (System.currentTimeMillis() - init));

          // Starts with only the key access id; hasOfflines and the controller loop add every
          // entry to it.
          UpdatePersonResponseDTO updatePersonResponseDTO = new UpdatePersonResponseDTO(updatePersonRequestDTO.getKeyAccessId());

          Map<String, ConfigRequest> channelMap = this.channelMap.getChannelMap();

          // All or nothing per person: one offline targeted controller stops the update on every
          // controller for this person.
          if(!hasOfflines(updatePersonRequestDTO,updatePersonResponseDTO)) {


              // Only listed controllers are touched; listed but inactive ones fall through both
              // branches and leave no entry.
              channelMap
                      .values()
                      .parallelStream()
                      .filter(v -> updatePersonRequestDTO.getControllersIps().contains(v.getControllerIp()))
                      .forEach(v -> {
                          // The try is per controller, so a failure on one controller does not
                          // stop the update on the others.
                          try {
                              // Reached in server mode or after a late logout; the error takes its
                              // key access id from the response, which was built from the same
                              // request value.
                              if (!v.isLoggedIn() && v.isActive()) {
                                  ResponseDTO error = ResponseDTO.builder()
                                          .payload(Arrays.asList(PayloadResponseDTO.builder()
                                                  .pendencyId(updatePersonRequestDTO.getPendencyIdByControllerIP(v.getControllerIp()))
                                                  .channelId(v.getChannelId())
                                                  .name(v.getDescription())
                                                  .source(SourceEnum.MODULE.name())
                                                  .status(Constants.CONTROLLER_NOT_LOGGED_IN)
                                                  .build()))
                                          .keyAccessId(updatePersonResponseDTO.getKeyAccessId())
                                          .build();

                                  fillResponseDataError(error, updatePersonResponseDTO, v);

                              } else if (v.isActive()) {
                                  List<BiometryDto> biometrys = updatePersonRequestDTO.getBiometrys();

                                  long recognizems = System.currentTimeMillis();
                                  // Empty for an IDBox controller or a person with no biometrics,
                                  // and then the update goes ahead.
                                  List<RecognizeControlIDResponseDTO> rec = recognize(biometrys, updatePersonRequestDTO.getKeyAccessId(), v);
                                  log.info(
                                          "Request to update person : txId={}, keyAccessId={}, ip={}, desc={}, recognize={}ms, partial1={}ms",
                                          event.getTransaction().getTxId(),
                                          updatePersonRequestDTO.getKeyAccessId(),
                                          v.getControllerIp(),
                                          v.getDescription(),
                                          (System.currentTimeMillis() - recognizems),
                                          (System.currentTimeMillis() - init)
                                  );

                                  // Same rule as for save. Example: updating key X with [STRANGER,
                                  // STRANGER] proceeds, while any non-STRANGER result for key Y
                                  // refuses the update on this controller.
                                  if (rec
                                          .stream()
                                          .anyMatch(x ->
                                                  !x.getError().equals(Constants.STRANGER) &&
                                                  !ControlIDHelper.compare(x.getPerson().getKeyaccessId(), updatePersonRequestDTO.getKeyAccessId())
                                          )) {

                                      // An invalid template result anywhere in the list makes the
                                      // refusal report that error instead of the already existing
                                      // one.
                                      boolean hasInvalidTemplate = rec
                                              .stream()
                                              .anyMatch(x -> x.getError().equals(Constants.CANNOT_RECORD_PHOTO_BECAUSE_TEMPLATE_IS_NOT_VALID_ERROR));

                                      ResponseDTO error = ResponseDTO.builder()
                                              .payload(Arrays.asList(PayloadResponseDTO.builder()
                                                      .pendencyId(updatePersonRequestDTO.getPendencyIdByControllerIP(v.getControllerIp()))
                                                      .channelId(v.getChannelId())
                                                      .name(v.getDescription())
                                                      .source(SourceEnum.MODULE.name())
                                                      .status(
                                                              hasInvalidTemplate ?
                                                                      Constants.CANNOT_RECORD_PHOTO_BECAUSE_TEMPLATE_IS_NOT_VALID_ERROR :
                                                                      Constants.CANNOT_RECORD_PHOTO_BECAUSE_ALREADY_EXISTING_ERROR)
                                                      .build()))
                                              .keyAccessId(updatePersonRequestDTO.getKeyAccessId())
                                              .build();

                                      fillResponseDataError(error, updatePersonResponseDTO, v);
                                  } else {
                                    long updatems = System.currentTimeMillis();
                                    // Reached only when no result pointed to another key; the
                                    // returned code becomes the entry status.
                                    UpdatePersonControlIDResponseDTO updatePhotos = updatePerson(updatePersonRequestDTO, v);
                                    log.info(
                                            "Request to update person : txId={}, keyAccessId={}, ip={}, desc={}, update={}ms, partial2={}ms",
                                            event.getTransaction().getTxId(),
                                            updatePersonRequestDTO.getKeyAccessId(),
                                            v.getControllerIp(),
                                            v.getDescription(),
                                            (System.currentTimeMillis() - updatems),
                                            (System.currentTimeMillis() - init)
                                    );

                                    // Pendency id for this controller's IP, shared by both
                                    // branches below.
                                    Integer pendencyId = updatePersonRequestDTO.getPendencyIdByControllerIP(v.getControllerIp());
                                    // Either branch adds one entry with the update code as status;
                                    // only the boolean passed differs.
                                    if (updatePhotos.getCode().equals(Constants.OK)) {
                                          fillResponseData(false, Arrays.asList(updatePhotos), updatePersonResponseDTO, v, pendencyId);
                                      } else {
                                          fillResponseData(true, Arrays.asList(updatePhotos), updatePersonResponseDTO, v, pendencyId);
                                      }
                                  }

                              }

                          } catch (IntegrationException e) {
                              // IntegrationException keeps its own error code, with MODULE as
                              // source.
                              ResponseDTO error = ResponseDTO.builder()
                                      .payload(Arrays.asList(PayloadResponseDTO.builder()
                                              .pendencyId(updatePersonRequestDTO.getPendencyIdByControllerIP(v.getControllerIp()))
                                              .channelId(v.getChannelId())
                                              .name(v.getDescription())
                                              .source(SourceEnum.MODULE.name())
                                              .status(e.getErrorCode())
                                              .build()))
                                      .keyAccessId(updatePersonRequestDTO.getKeyAccessId())
                                      .build();

                              fillResponseDataError(error, updatePersonResponseDTO, v);

                          } catch (Exception e) {
                              // Any other exception is reported as UNKNOWN_ERROR for this
                              // controller.
                              ResponseDTO error = ResponseDTO.builder()
                                      .payload(Arrays.asList(PayloadResponseDTO.builder()
                                              .pendencyId(updatePersonRequestDTO.getPendencyIdByControllerIP(v.getControllerIp()))
                                              .channelId(v.getChannelId())
                                              .name(v.getDescription())
                                              .source(SourceEnum.MODULE.name())
                                              .status(Constants.UNKNOWN_ERROR)
                                              .build()))
                                      .keyAccessId(updatePersonRequestDTO.getKeyAccessId())
                                      .build();

                              fillResponseDataError(error, updatePersonResponseDTO, v);
                          }
                      });
          }

          // Returned even when hasOfflines stopped the work, carrying only the offline entries
          // then.
          return updatePersonResponseDTO;
        })
        .collect(Collectors.toList());

    long time = (System.currentTimeMillis() - init);
    log.info("Finish request to update person : txId={}, size={}, time={}ms", event.getTransaction().getTxId(), event.getTransaction().getPayload().size(), time);

    // The reply reuses the request's txId.
    TransactionDTO<List<UpdatePersonResponseDTO>> tx = new TransactionDTO<>(event.getTransaction().getTxId(),
        updatePeopleResponses);
    // Posted once, after every person and controller of the transaction is done.
    this.eventPublisher.postAsync(new UpdatePersonResponseEvent(this, tx));
  }

  /**
   * Handles a photo check on the publishing thread. No controller is contacted: the reply holds
   * only the request's key access id and is posted asynchronously.
   */
  @EventListener
  public void handler(PhotoCheckRequestEvent event) {

    long init = System.currentTimeMillis();

    PhotoCheckRequestDTO photoCheckRequestDTO = event.getPhotoCheckRequest();

    log.info("Request to photo check : keyAccessId={}", event.getPhotoCheckRequest().getKeyAccessId());

    // Built with the key access id alone; nothing else is set on it here.
    PhotoCheckResponseDTO photoCheckResponseDTO = new PhotoCheckResponseDTO(photoCheckRequestDTO.getKeyAccessId());

    // time covers only building that response.
    long time = (System.currentTimeMillis() - init);
    log.info("Finish request to photo check : keyAccessId={}, time={}ms", event.getPhotoCheckRequest().getKeyAccessId(), time);

    eventPublisher.postAsync(new PhotoCheckResponseEvent(this, photoCheckResponseDTO));
  }

  /**
   * Delegates to biometryService.update for one controller; any exception reaches the caller's
   * per-controller catch.
   */
  private UpdatePersonControlIDResponseDTO updatePerson(UpdatePersonRequestDTO updatePersonRequestDTO, ConfigRequest config) {
    return this.biometryService.update(updatePersonRequestDTO, config);
  }

  /**
   * Deletes one person from each controller its request lists by listing the subjects stored for
   * the key access id and then deleting each one by id. Listing and deletion entries go into a
   * shared list attached at the end. Not-logged-in and exception entries are added to the response
   * directly, before that list. As with save, one offline targeted controller skips the whole
   * person.
   */
  private DeletePersonResponseDTO deletePerson(DeletePersonRequestDTO deletePersonRequestDTO) {

    // Start of the partial times in this method's logs, measured per person rather than per batch.
    long init = System.currentTimeMillis();

    DeletePersonResponseDTO deletePersonResponseDTO = new DeletePersonResponseDTO(deletePersonRequestDTO.getKeyAccessId());

    // Several controllers append to it at once from the parallel stream below.
    List<PersonPayloadResponseDTO> payload = Collections.synchronizedList(new ArrayList<PersonPayloadResponseDTO>());

    Map<String, ConfigRequest> channelMap = this.channelMap.getChannelMap();

    // The request is passed, so only this person's listed controllers are checked.
    if(!hasOfflines(deletePersonRequestDTO,deletePersonResponseDTO)) {

        // Listed controllers only; an inactive listed controller adds no entry.
        channelMap
                .values()
                .parallelStream()
                .filter(v -> deletePersonRequestDTO.getControllersIps().contains(v.getControllerIp()))
                .forEach(v -> {
                    // Exceptions from listing end in the catches below, while an
                    // IntegrationException from one subject's deletion is caught inside the loop.
                    try {
                        // Reached in server mode or after a late logout; the controller gets
                        // CONTROLLER_NOT_LOGGED_IN and nothing is deleted there.
                        if (!v.isLoggedIn() && v.isActive()) {
                            ResponseDTO error = ResponseDTO.builder()
                                    .payload(Arrays.asList(PayloadResponseDTO.builder()
                                            .pendencyId(deletePersonRequestDTO.getPendencyIdByControllerIP(v.getControllerIp()))
                                            .channelId(v.getChannelId())
                                            .name(v.getDescription())
                                            .source(SourceEnum.MODULE.name())
                                            .status(Constants.CONTROLLER_NOT_LOGGED_IN)
                                            .build()))
                                    .keyAccessId(deletePersonResponseDTO.getKeyAccessId())
                                    .build();

                            fillResponseDataError(error, deletePersonResponseDTO, v);
                        } else if (v.isActive()) {
                            // getSubjectList returns an Optional: a present list adds an entry
                            // with its code, and an empty one only logs partial3 and adds nothing
                            // for this controller.
                            subjectServiceClient
                                    .getSubjectList(deletePersonRequestDTO.getKeyAccessId(), v)
                                    .map(sl -> {

                                        log.info("Request to delete person : keyAccessId={}, ip={}, desc={}, partial1={}ms", deletePersonRequestDTO.getKeyAccessId(), v.getControllerIp(), v.getDescription(), (System.currentTimeMillis() - init));

                                        // This entry records the listing result, not a deletion,
                                        // and unlike the deletion entries it carries no name.
                                        payload.add(PersonPayloadResponseDTO
                                                .builder()
                                                .pendencyId(deletePersonRequestDTO.getPendencyIdByControllerIP(v.getControllerIp()))
                                                .channelId(v.getChannelId())
                                                .controllerIp(v.getControllerIp())
                                                .source(SourceEnum.CONTROLID.toString())
                                                .status(sl.getCode())
                                                .build());

                                        // Subjects are deleted only when the listing code is OK;
                                        // any other code stays as this controller's only entry.
                                        // Example: a key with two subjects on one controller gives
                                        // three entries there, one for the list and one per
                                        // deletion.
                                        if (sl.getCode().equals(Constants.OK)) {
                                            sl
                                                    .getData()
                                                    .forEach((data) -> {
                                                        // The try is per subject, so an IntegrationException
                                                        // on one subject adds its error and the next subject
                                                        // is still deleted.
                                                        try {
                                                            // The id is narrowed with intValue to the int the
                                                            // client takes; an empty result adds no entry.
                                                            subjectServiceClient.deleteSubject(data.getId().intValue(), v)
                                                                    .ifPresent(ds -> {

                                                                        payload.add(
                                                                                PersonPayloadResponseDTO
                                                                                        .builder()
                                                                                        .pendencyId(deletePersonRequestDTO.getPendencyIdByControllerIP(v.getControllerIp()))
                                                                                        .channelId(v.getChannelId())
                                                                                        .controllerIp(v.getControllerIp())
                                                                                        .name(v.getDescription())
                                                                                        .source(SourceEnum.CONTROLID.toString())
                                                                                        .status(ds.getCode())
                                                                                        .build());
                                                                    });

                                                            // Logged after each subject whose deletion did not
                                                            // throw.
                                                            log.info("Request to delete person : keyAccessId={}, ip={}, desc={}, partial2={}ms", deletePersonRequestDTO.getKeyAccessId(), v.getControllerIp(), v.getDescription(), (System.currentTimeMillis() - init));
                                                        } catch (IntegrationException e) {
                                                            // A failed subject deletion becomes an error entry
                                                            // with the exception's code, added to the response
                                                            // directly.
                                                            ResponseDTO error = ResponseDTO.builder()
                                                                    .payload(Arrays.asList(PayloadResponseDTO.builder()
                                                                            .pendencyId(deletePersonRequestDTO.getPendencyIdByControllerIP(v.getControllerIp()))
                                                                            .channelId(v.getChannelId())
                                                                            .name(v.getDescription())
                                                                            .source(SourceEnum.MODULE.name())
                                                                            .status(e.getErrorCode())
                                                                            .build()))
                                                                    .keyAccessId(deletePersonRequestDTO.getKeyAccessId())
                                                                    .build();

                                                            fillResponseDataError(error, deletePersonResponseDTO, v);
                                                        }
                                                    });
                                        }
                                        // The mapped value is discarded; map is used here only for
                                        // what it adds to payload.
                                        return sl;
                                    })
                                    .orElseGet(() -> {
                                        log.info("Request to delete person : keyAccessId={}, ip={}, desc={}, partial3={}ms", deletePersonRequestDTO.getKeyAccessId(), v.getControllerIp(), v.getDescription(), (System.currentTimeMillis() - init));
                                        // Returning null only satisfies orElseGet; the result is
                                        // not used.
                                        return null;
                                    });

                        }
                    } catch (IntegrationException e) {
                        // An IntegrationException from listing the subjects becomes an entry with
                        // its error code.
                        ResponseDTO error = ResponseDTO.builder()
                                .payload(Arrays.asList(PayloadResponseDTO.builder()
                                        .pendencyId(deletePersonRequestDTO.getPendencyIdByControllerIP(v.getControllerIp()))
                                        .channelId(v.getChannelId())
                                        .name(v.getDescription())
                                        .source(SourceEnum.MODULE.name())
                                        .status(e.getErrorCode())
                                        .build()))
                                .keyAccessId(deletePersonRequestDTO.getKeyAccessId())
                                .build();

                        fillResponseDataError(error, deletePersonResponseDTO, v);
                    } catch (Exception e) {
                        // Any other failure, such as a lost connection, is reported as
                        // UNKNOWN_ERROR for this controller, as in save and update.
                        log.error("Delete failed : keyAccessId={}, ip={}", deletePersonRequestDTO.getKeyAccessId(), v.getControllerIp(), e);
                        ResponseDTO error = ResponseDTO.builder()
                                .payload(Arrays.asList(PayloadResponseDTO.builder()
                                        .pendencyId(deletePersonRequestDTO.getPendencyIdByControllerIP(v.getControllerIp()))
                                        .channelId(v.getChannelId())
                                        .name(v.getDescription())
                                        .source(SourceEnum.MODULE.name())
                                        .status(Constants.UNKNOWN_ERROR)
                                        .build()))
                                .keyAccessId(deletePersonRequestDTO.getKeyAccessId())
                                .build();

                        fillResponseDataError(error, deletePersonResponseDTO, v);
                    }
                });
    }
    // The collected entries are attached once all controllers finished, even when hasOfflines
    // stopped the work and the list is empty.
    deletePersonResponseDTO.addPayload(payload);
    return deletePersonResponseDTO;
  }

  /**
   * Turns controller replies into payload entries, one per reply, with the reply's code as status
   * and channel, IP and name taken from config. Callers pass a one-element list, so each call adds
   * one entry.
   */
  private void fillResponseData(boolean success, List<? extends ControlIDResponseDTO<?>> response,
      ControlIDModuleResponseDTO moduleResponse, ConfigRequest config, Integer pendencyId) {
    List<PersonPayloadResponseDTO> listPayload = new ArrayList<PersonPayloadResponseDTO>();
    response.forEach(subject -> {
      PersonPayloadResponseDTO payload = PersonPayloadResponseDTO.builder()
          .pendencyId(pendencyId)
          .channelId(config.getChannelId())
          .controllerIp(config.getControllerIp())
          .name(config.getDescription())
          .source(SourceEnum.CONTROLID.toString())
          .status(subject.getCode())
          .build();
      listPayload.add(payload);
    });
    // All entries of one call are added to the module response together.
    moduleResponse.addPayload(listPayload);
  }

  /**
   * Copies each payload of an error ResponseDTO into a person payload entry. It keeps pendency id,
   * source and status, and takes channel, IP and name from config rather than from the error.
   */
  private void fillResponseDataError(ResponseDTO errorResponse,
      ControlIDModuleResponseDTO moduleResponse, ConfigRequest config) {
    List<PersonPayloadResponseDTO> listPayload = new ArrayList<PersonPayloadResponseDTO>();
    errorResponse.getPayload().forEach(payload -> {
      PersonPayloadResponseDTO dto = PersonPayloadResponseDTO.builder()
          .pendencyId(payload.getPendencyId())
          .channelId(config.getChannelId())
          .controllerIp(config.getControllerIp())
          .name(config.getDescription())
          .source(payload.getSource())
          .status(payload.getStatus())
          .build();
      listPayload.add(dto);
    });
    // The entries are appended to whatever the module response already holds.
    moduleResponse.addPayload(listPayload);
  }

  /**
   * Delegates to biometryService.save for one controller; any exception reaches the caller's
   * per-controller catch.
   */
  private SavePersonControlIDResponseDTO savePerson(SavePersonRequestDTO savePersonRequestDTO, ConfigRequest config) {
    return this.biometryService.save(savePersonRequestDTO, config);
  }

  /**
   * Sends each biometry to the controller's recognition call in parallel and keeps the results
   * that come back present. An IDBox controller is skipped and yields an empty list, as does an
   * empty biometrics list, and callers treat an empty list as no conflict. Example: three
   * biometries with one empty reply give a list of two.
   */
  private List<RecognizeControlIDResponseDTO> recognize(List<BiometryDto> biometrys, String keyAccessId, ConfigRequest config) {
    // filled from a parallel stream, so the list must be thread-safe
    List<RecognizeControlIDResponseDTO> list = Collections.synchronizedList(new ArrayList<>());

    if (!config.isIDBox()) {
      biometrys
          .parallelStream()
          .forEach(biometry -> {
            // Each call gets the controller IP, channel id and the person's key access id; results
            // arrive in any order.
            subjectServiceClient
                .recognize(biometry, config.getControllerIp(), 80, config.getChannelId(), keyAccessId, config)
                .ifPresent(list::add);
          });
    }

    // Order of results is not meaningful, since callers only test them with anyMatch.
    return list;
  }


    /**
     * Handles a request to erase all users from one controller, on the publishing thread. With the
     * REST call disabled it replies not implemented. Otherwise it looks up the controller by IP
     * and sends destroyObject; a 2xx reply is success, and a missing config, null reply or
     * exception is failed. A reply goes to the event's response topic only when the event has a
     * txId.
     */
    @EventListener
    public void handles(ControlIDHardwareEraseUsersEvent event) {

        // Start time for the elapsedMs values in the logs below.
        long start = System.currentTimeMillis();

        // The builder is filled in as the outcome becomes known and only built when a reply is
        // sent.
        EraseUsersResponseDTO.EraseUsersResponseDTOBuilder response = EraseUsersResponseDTO.builder()
                .txId(event.getTxId())
                .controllerId(event.getControllerId())
                .controllerIp(event.getControllerIp())
                .source(SourceEnum.CONTROLID.name());

        log.info(
                "ControlID erase users handling started : txId={}, controllerIp={}, controllerId={}, responseTopic={}, restCallEnabled={}",
                event.getTxId(),
                event.getControllerIp(),
                event.getControllerId(),
                event.getResponseTopic(),
                eraseUsersRestCallEnabled
        );

        if (!eraseUsersRestCallEnabled) {
            // Set before the txId check, so the not-implemented status applies whenever the flag
            // is off.
            response.status(EraseUsersResponseDTO.STATUS_NOT_IMPLEMENTED).message("erase all users is not implemented for this module");
            log.info(
                    "ControlID erase users skipped because rest call is disabled : txId={}, controllerIp={}, controllerId={}",
                    event.getTxId(),
                    event.getControllerIp(),
                    event.getControllerId()
            );
            // Without a txId no reply is posted, even for this not-implemented answer.
            if (event.getTxId() != null) {
                this.eventPublisher.postAsync(new EraseUsersResponseEvent(this, response.build(), event.getResponseTopic()));
            }
            // Returns before any lookup, so a disabled module never contacts the controller.
            return;
        }

        try {
            // Looked up in getAllChannelMap by controller IP, unlike the person handlers; login
            // and activity are not checked here.
            ConfigRequest configRequestDTO = this.channelMap.getAllChannelMap().get(event.getControllerIp());

            // No configuration for that IP means failed, and destroyObject is never called.
            if (configRequestDTO == null) {
                response
                        .status(EraseUsersResponseDTO.STATUS_FAILED)
                        .message("config not found");
                log.warn(
                        "ControlID erase users config not found : txId={}, controllerIp={}, controllerId={}",
                        event.getTxId(),
                        event.getControllerIp(),
                        event.getControllerId()
                );
            } else {
                // Passed to destroyObject as constructed, with no fields set here.
                LoadUserDTO loadUserDTO = new LoadUserDTO();
                ResponseEntity<?> destroyResponse = this.objectService.destroyObject(configRequestDTO.getControladoraDTO(), loadUserDTO);
                // httpStatus is logged as null when destroyObject returned nothing.
                log.info(
                        "ControlID erase users destroyObject finished : txId={}, controllerIp={}, controllerId={}, httpStatus={}, elapsedMs={}",
                        event.getTxId(),
                        event.getControllerIp(),
                        event.getControllerId(),
                        destroyResponse != null ? destroyResponse.getStatusCodeValue() : null,
                        (System.currentTimeMillis() - start)
                );
                // The null check comes first, so a missing reply counts as failed instead of
                // throwing. Example: a 204 reply is success, a 404 or 500 is failed.
                if (destroyResponse != null && destroyResponse.getStatusCode().is2xxSuccessful()) {
                    response
                            .status(EraseUsersResponseDTO.STATUS_SUCCESS)
                            .message("erased all users");
                } else {
                    response
                            .status(EraseUsersResponseDTO.STATUS_FAILED)
                            .message("erase all users request failed");
                }
            }
        } catch (Exception e) {
            // Any exception, including one from the lookup, ends as failed with the exception's
            // message as text.
            log.error("Cannot erase all users : event={}", event, e);
            response
                    .status(EraseUsersResponseDTO.STATUS_FAILED)
                    .message(e.getMessage());
        }

        // Same rule as the disabled path: no txId, no reply.
        if (event.getTxId() != null) {
            // Built once, so the logged values and the posted reply are the same object.
            EraseUsersResponseDTO responseDTO = response.build();
            log.info(
                    "ControlID erase users response event queued : txId={}, controllerIp={}, controllerId={}, status={}, success={}, responseTopic={}, elapsedMs={}",
                    responseDTO.getTxId(),
                    responseDTO.getControllerIp(),
                    responseDTO.getControllerId(),
                    responseDTO.getStatus(),
                    responseDTO.getSuccess(),
                    event.getResponseTopic(),
                    (System.currentTimeMillis() - start)
            );
            this.eventPublisher.postAsync(new EraseUsersResponseEvent(this, responseDTO, event.getResponseTopic()));
        }
    }

    /**
     * Sends the identifier for a key access id to every controller that is logged in and active,
     * in parallel, on the publishing thread. Offline or inactive controllers are skipped without
     * any record, and no response event is posted.
     */
    @EventListener
    public void handles(ControlIDSaveIdentifierEvent event) {
        Map<String, ConfigRequest> channelMap = this.channelMap.getChannelMap();
        channelMap
                .values()
                .parallelStream()
                .filter(v -> v.isLoggedIn() && v.isActive())
                .forEach(v -> {
                    // The try is per controller, so one failing controller does not stop the
                    // others.
                    try {
                        this.biometryService.saveIdentifier(event.getKeyaccessId(), event.getIdentifier(), v.getControladoraDTO(), v);
                    } catch (Exception e) {
                        // There is no reply topic for identifiers, so a failure is logged as an
                        // error with the controller it concerns.
                        log.error("Save identifier failed : keyaccessId={}, identifier={}, ip={}", event.getKeyaccessId(), event.getIdentifier(), v.getControllerIp(), e);
                    }
                });
    }

    /**
     * Removes the identifier from every logged-in, active controller in parallel, asynchronously.
     * As with save identifier nothing is posted back.
     */
    @Async
    @EventListener
    public void handles(ControlIDDeleteIdentifierEvent event) {
        Map<String, ConfigRequest> channelMap = this.channelMap.getChannelMap();
        channelMap
                .values()
                .parallelStream()
                .filter(v -> v.isLoggedIn() && v.isActive())
                .forEach(v -> {
                    try {
                        // The try is per controller, so the remaining controllers are still
                        // processed after a failure.
                        this.biometryService.deleteIdentifier(event.getIdentifier(), v.getControladoraDTO(), v);
                    } catch (Exception e) {
                        // The failure goes to standard error through printStackTrace, not through
                        // the class logger.
                        e.printStackTrace();
                    }
                });
    }
}
