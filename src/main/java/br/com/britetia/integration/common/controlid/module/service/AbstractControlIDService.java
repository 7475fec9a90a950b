/*
 * Synchronises people and their cards with a networked access controller, addressed by a
 * ControladoraDTO. It does this by building load, create and destroy request objects and sending
 * them through objectService, while templateService handles biometric templates and
 * userImageService handles photos. save and update follow the same sequence: find users by
 * keyAccessId with getUserList, remove each one with delete, create a fresh user, then attach
 * templates, facial images or a photo depending on the config flags. After that they store the
 * card through saveIdentifier and link the first access rule the controller returns. The methods
 * that return a DTO report failures through a Constants code instead of throwing, but a failed
 * card creation in the Long-id saveIdentifier is rethrown to its caller. The class holds no
 * mutable state; its four collaborators are fixed at construction.
 */
package br.com.britetia.integration.common.controlid.module.service;

import br.com.britetia.integration.common.controlid.module.config.Constants;
import br.com.britetia.integration.common.controlid.module.service.client.ObjectService;
import br.com.britetia.integration.common.controlid.module.service.client.TemplateService;
import br.com.britetia.integration.common.controlid.module.service.client.UserImageService;
import br.com.britetia.integration.common.controlid.module.service.config.ConfigRequest;
import br.com.britetia.integration.common.controlid.module.service.dto.AccessRuleValuesDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.BiometryDto;
import br.com.britetia.integration.common.controlid.module.service.dto.CardValuesDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.ControladoraDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.DeletePersonControlIDResponseDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.ExtractedTemplateDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.FacialCheckPhotoQualityControlIDResponseDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.GetSubjectListControlIDDataResponseDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.GetSubjectListControlIDResponseDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.LoadAccessRulesDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.LoadCardDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.LoadTemplateDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.LoadUserDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.LoadedAccessRulesDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.LoadedTemplateDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.LoadedUserDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.RecognizeControlIDPersonResponseDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.RecognizeControlIDResponseDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.SaveCardDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.SavePersonControlIDDataResponseDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.SavePersonControlIDResponseDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.SavePersonRequestDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.SaveTemplateDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.SaveUserAccessRuleDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.SaveUserDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.TemplateValuesDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.UpdatePersonControlIDDataResponseDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.UpdatePersonControlIDResponseDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.UpdatePersonRequestDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.UserAccessRuleValuesDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.UserValuesDTO;
import br.com.britetia.integration.common.controlid.module.service.helper.ControlIDHelper;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Strings;
import com.google.common.primitives.Longs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.util.Base64Utils;

/**
 * The class is abstract, so a concrete subclass supplies the beans to the constructor. Every
 * method works on the ControladoraDTO it is given or the one that config returns.
 */
@Service
public abstract class AbstractControlIDService
        implements
        ControlIDService {

    /**
     * Used for elapsed-time logs in finally blocks and for failure logs that carry the request and
     * controller.
     */
    private static final Logger log = LoggerFactory.getLogger(AbstractControlIDService.class);

    /**
     * Turns the bodies returned by objectService into the Loaded and UserValuesDTO types. Each
     * readValue here first casts the body to String, so objectService must return text bodies or a
     * ClassCastException ends the call in its catch block.
     */
    private final ObjectMapper objectMapper;
    private final ObjectService objectService;
    private final UserImageService userImageService;
    private final TemplateService templateService;

    /**
     * The parameter order puts templateService before userImageService, unlike the field
     * declarations, so keep that in mind when wiring a subclass.
     */
    public AbstractControlIDService(ObjectMapper objectMapper,
                                    ObjectService objectService,
                                    TemplateService templateService,
                                    UserImageService userImageService) {
        this.objectMapper = objectMapper;
        this.objectService = objectService;
        this.templateService = templateService;
        this.userImageService = userImageService;
    }

    @Override
    public RecognizeControlIDResponseDTO exists(String ip,
                                                Integer port,
                                                BiometryDto biometry,
                                                String keyAccessId,
                                                ConfigRequest config) {
        // Captured before the try so the finally block can log elapsed time on every exit,
        // including the early returns.
        long init = System.currentTimeMillis();
        try {

            // templateJaExiste reflects matchTemplate's answer for the captured template, and
            // usuarioJaExiste becomes true once a user is found for keyAccessId. The two atomic
            // flags record the ownership outcomes that the rejection check below combines.
            Boolean templateJaExiste = false;
            Boolean usuarioJaExiste = false;
            AtomicBoolean usuarioNaoExisteMasTemplateSim = new AtomicBoolean(false);
            AtomicBoolean templateJaExisteEPertenceAoUsuario = new AtomicBoolean(false);


            // A null port throws here; the exception is caught below and the method returns
            // UNKNOWN_ERROR.
            ControladoraDTO controladoraDTO = ControladoraDTO.builder().ip(ip).port(port.toString()).build();

            // Without an extracted template nothing can be compared, so the call is rejected with
            // the invalid-template error and an empty person before any user lookup.
            ResponseEntity<ExtractedTemplateDTO> template = templateService.getTemplate(controladoraDTO, biometry, keyAccessId);
            if (template == null || template.getBody() == null || template.getBody().getTemplate() == null) {
                return RecognizeControlIDResponseDTO.builder()
                        .error(Constants.CANNOT_RECORD_PHOTO_BECAUSE_TEMPLATE_IS_NOT_VALID_ERROR)
                        .person(RecognizeControlIDPersonResponseDTO.builder().build())
                        .build();
            }

            LoadUserDTO loadUserDTO = new LoadUserDTO();
            loadUserDTO.setWhere(keyAccessId);
            // The body is parsed only when the response is not null; a null response sends control
            // to the else branch at the end.
            ResponseEntity<?> loadObject = this.objectService.loadObject(controladoraDTO, loadUserDTO, LoadedUserDTO.class);

            // matchTemplate only answers whether the template is known. Which user holds it is
            // settled separately below by comparing it against the found user's own templates.
            templateJaExiste = templateService.matchTemplate(controladoraDTO, template.getBody().getTemplate(), keyAccessId);

            if (loadObject != null) {
                LoadedUserDTO users = this.objectMapper.readValue((String) loadObject.getBody(), LoadedUserDTO.class);

                // Only the first matched user is examined; any further users with the same
                // keyAccessId are ignored here.
                if (users.getUsers().size() > 0) {
                    usuarioJaExiste = true;
                    //É importante que se confira também qual o id do usuário que possui este template
                    LoadTemplateDTO loadTemplateDTO = new LoadTemplateDTO();
                    // Loads the templates stored for that user's controller id so they can be
                    // checked one by one.
                    loadTemplateDTO.setWhere(users.getUsers().get(0).getId());
                    ResponseEntity<?> loadTemplate = this.objectService.loadObject(controladoraDTO, loadTemplateDTO, LoadedTemplateDTO.class);
                    if (loadTemplate != null && loadTemplate.hasBody()) {
                        LoadedTemplateDTO loadedTemplateDTO = this.objectMapper.readValue((String) loadTemplate.getBody(), LoadedTemplateDTO.class);
                        // Each stored template is Base64 text. It is decoded and compared
                        // one-to-one with the captured template, and the loop stops at the first
                        // match.
                        for (TemplateValuesDTO t : loadedTemplateDTO.getTemplates()) {
                            if (templateService.matchTemplates(controladoraDTO, template.getBody().getTemplate(), Base64Utils.decodeFromString(t.getTemplate()), keyAccessId)) {
                                templateJaExisteEPertenceAoUsuario.set(true);
                                break;
                            }
                        }
                    }
                } else {
                    // No user for keyAccessId but a known template means the template is
                    // registered to someone else.
                    if (templateJaExiste) {
                        usuarioNaoExisteMasTemplateSim.set(true);
                    }
                }
            } else {
                // The same rule applies when the user lookup returned no response at all.
                if (templateJaExiste) {
                    usuarioNaoExisteMasTemplateSim.set(true);
                }
            }

            // Worked cases: user found, template known, none of the user's own templates match
            // gives ALREADY_EXISTING; user found, template known and one own template matches
            // gives OK; user found and template unknown gives OK; no user and template known gives
            // ALREADY_EXISTING; no user and template unknown gives OK.
            if ((usuarioJaExiste && templateJaExiste && templateJaExisteEPertenceAoUsuario.get() == false) || (usuarioNaoExisteMasTemplateSim.get())) {
                return RecognizeControlIDResponseDTO.builder()
                        .error(Constants.CANNOT_RECORD_PHOTO_BECAUSE_ALREADY_EXISTING_ERROR)
                        .person(RecognizeControlIDPersonResponseDTO.builder().build())
                        .build();
            }
            // On success the requested keyAccessId is echoed back in the person; the error
            // responses carry an empty person instead.
            return RecognizeControlIDResponseDTO.builder()
                    .error(Constants.OK)
                    .person(RecognizeControlIDPersonResponseDTO.builder().keyaccessId(keyAccessId).build())
                    .build();
        } catch (Exception e) {
            // Any exception, including a failed readValue or a null list from getUsers, ends up
            // here and falls through to the UNKNOWN_ERROR result below.
            e.printStackTrace();
        } finally {
            log.info("Biometry exists execution : time={}ms", (System.currentTimeMillis() - init));
        }
        return RecognizeControlIDResponseDTO.builder()
                .error(Constants.UNKNOWN_ERROR)
                .person(RecognizeControlIDPersonResponseDTO.builder().build())
                .build();
    }

    /**
     * Makes no controller call. It returns OK with an empty person, and STRANGER only if building
     * that response throws.
     */
    @Override
    public RecognizeControlIDResponseDTO exists(BiometryDto biometry,
                                                ConfigRequest config) {
        try {
            return RecognizeControlIDResponseDTO.builder()
                    .error(Constants.OK)
                    .person(RecognizeControlIDPersonResponseDTO.builder().build())
                    .build();
        } catch (Exception e) {
            e.printStackTrace();
            return RecognizeControlIDResponseDTO.builder()
                    .error(Constants.STRANGER)
                    .person(RecognizeControlIDPersonResponseDTO.builder().build())
                    .build();
        }
    }

    /**
     * Replaces the card for userId in three steps: destroy cards selected by identifier, destroy
     * cards selected by userId, then create one card linking identifier to userId. A null or empty
     * identifier skips all three steps, and only the elapsed time is logged.
     */
    @Override
    public void saveIdentifier(String identifier,
                               ControladoraDTO controladoraDTO,
                               Long userId,
                               ConfigRequest config) {
        long init = System.currentTimeMillis();
        try {
            if (!Strings.isNullOrEmpty(identifier)) {
                try {
                    // The converted card value appears only in the log; the card below is stored
                    // with the raw identifier.
                    log.warn("saveIdentifier : userId={}, identifier={}, cardValue={}", userId, identifier, ControlIDHelper.convertFromKeyAccessCardValueToControlIDCardValue(identifier));
                    LoadCardDTO loadCardDTO = new LoadCardDTO();
                    loadCardDTO.setWhere(identifier);
                    // Each destroy has its own try, so a failure or a missing card in one step
                    // still lets the next step run.
                    objectService.destroyObject(controladoraDTO, loadCardDTO);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    LoadCardDTO loadCardDTO = new LoadCardDTO();
                    // Here the where is set from the Long userId rather than from the identifier
                    // string.
                    loadCardDTO.setWhere(userId);
                    objectService.destroyObject(controladoraDTO, loadCardDTO);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    log.warn("saveIdentifier 2 : userId={}, identifier={}, cardValue={}", userId, identifier, ControlIDHelper.convertFromKeyAccessCardValueToControlIDCardValue(identifier));
                    // The card is sent as a single-element values list holding the user id and the
                    // identifier.
                    SaveCardDTO saveCardDTO = new SaveCardDTO();
                    CardValuesDTO cardValuesDTO = new CardValuesDTO();
                    cardValuesDTO.setUser_id(userId);
                    cardValuesDTO.setValue(identifier);
                    saveCardDTO.setValues(Arrays.asList(cardValuesDTO));
                    // A failure to create the card is rethrown, so save and update report it.
                    objectService.createObject(controladoraDTO, saveCardDTO, null);
                } catch (Exception e) {
                    // Logged and rethrown, so the finally block still records elapsed time and the
                    // caller's catch sees the failure.
                    log.error("Card creation failed : userId={}, identifier={}, ctrl={}", userId, identifier, controladoraDTO);
                    throw e;
                }
            }
        } finally {
            log.info("Biometry save identifier execution : time={}ms", (System.currentTimeMillis() - init));
        }
    }

    /**
     * Rebuilds the person from scratch: it removes every user already listed under keyAccessId,
     * then creates a new one. The id in the response is the one created by this call. If a later
     * step fails, the steps that already succeeded stay on the controller and the code becomes
     * SAVE_SUBJECT_ERROR.
     */
    @Override
    public SavePersonControlIDResponseDTO save(SavePersonRequestDTO savePersonRequestDTO,
                                               ConfigRequest config) {
        long init = System.currentTimeMillis();
        SavePersonControlIDResponseDTO savePersonResponseDTO = new SavePersonControlIDResponseDTO();
        // The statistic key joins channel id and description; for example, channel 3 with
        // description gate gives 3-gate.
        savePersonResponseDTO.addStatistic(String.format("%s-%s", config.getChannelId(), config.getDescription()), "reqSavePerson-init", init);

        try {
            // getUserList does not throw. On failure its data is unset, so this check skips
            // deletion.
            GetSubjectListControlIDResponseDTO userList = getUserList(savePersonRequestDTO.getKeyAccessId(), config.getControladoraDTO(), config);
            if (userList.getData() != null && userList.getData().size() > 0) {
                // delete catches its own errors, so one failed removal neither stops the loop nor
                // the save.
                userList.getData().stream().forEach(user -> delete(user.getId().intValue(), config));
            }

            // For IDBox the identifier must parse as a long. Longs.tryParse gives null for 12AB,
            // so the person is skipped; 1234 parses and the save goes on. By this point the
            // existing users have already been passed to delete.
            if (config.isIDBox() &&
                    (Strings.isNullOrEmpty(savePersonRequestDTO.getIdentifier())
                            || Longs.tryParse(savePersonRequestDTO.getIdentifier()) == null)) {
                log.warn("Person won't be sync because identifier is invalid : person={}, ctrl={}", savePersonRequestDTO, config.getControladoraDTO());
                SavePersonControlIDDataResponseDTO savePersonControlIDDataResponseDTO = new SavePersonControlIDDataResponseDTO();
                // setId is overwritten on each iteration, so the reported id is the last listed
                // user's, or stays unset for an empty list.
                userList.getData().stream().forEach(user -> savePersonControlIDDataResponseDTO.setId(user.getId().intValue()));

                savePersonResponseDTO.code(Constants.OK).data(savePersonControlIDDataResponseDTO);

                savePersonResponseDTO.addStatistic(String.format("%s-%s", config.getChannelId(), config.getDescription()), "reqSavePerson-end", System.currentTimeMillis());

                // The finally block still runs after this return and adds the end statistic a
                // second time.
                return savePersonResponseDTO;
            }

            SaveUserDTO saveUserDTO = new SaveUserDTO();
            UserValuesDTO userValuesDTO = new UserValuesDTO();
            userValuesDTO.setName(savePersonRequestDTO.getName());
            userValuesDTO.setRegistration(savePersonRequestDTO.getKeyAccessId());
            saveUserDTO.setValues(Arrays.asList(userValuesDTO));
            // Creates the user with name and registration set to keyAccessId. The first entry of
            // getIds in the parsed body is the new controller id used by every later step.
            ResponseEntity<?> createObject = this.objectService.createObject(config.getControladoraDTO(), saveUserDTO, UserValuesDTO.class);
            UserValuesDTO users = this.objectMapper.readValue((String) createObject.getBody(), UserValuesDTO.class);

            // IDBox attaches neither templates nor facial images. Facial configs send the photos
            // list, and other configs convert each biometry into a template.
            if (!config.isIDBox()) {
                if (config.isFacial()) {
                    if (savePersonRequestDTO.getPhotos() != null && !savePersonRequestDTO.getPhotos().isEmpty()) {
                        // Facial images go through with a null third argument and the request's
                        // keyAccessTimestamp. The per-photo quality results are only logged, never
                        // checked.
                        List<FacialCheckPhotoQualityControlIDResponseDTO.FacialPhotoQualityStatusData> results = userImageService.setFacialImages(config.getControladoraDTO(), users.getIds().get(0), null, savePersonRequestDTO.getKeyAccessTimestamp(), savePersonRequestDTO.getPhotos());
                        log.debug("set user facial images results : {}", results);
                    }
                } else {
                    if (savePersonRequestDTO.getBiometrys() != null && !savePersonRequestDTO.getBiometrys().isEmpty()) {
                        List<TemplateValuesDTO> arrayList = new ArrayList<>();
                        SaveTemplateDTO saveTemplateDTO = new SaveTemplateDTO();
                        // Each biometry is extracted through getTemplate and Base64-encoded, with
                        // finger type and position fixed at 0. All templates are then sent in one
                        // create call, so a null template response throws here after the user
                        // already exists.
                        savePersonRequestDTO.getBiometrys().stream().forEach(bio -> {
                            TemplateValuesDTO templateValuesDTO = new TemplateValuesDTO();
                            templateValuesDTO.setFinger_type(0);
                            templateValuesDTO.setFinger_position(0);
                            ResponseEntity<ExtractedTemplateDTO> template = templateService.getTemplate(config.getControladoraDTO(), bio, savePersonRequestDTO.getKeyAccessId());
                            templateValuesDTO.setTemplate(Base64Utils.encodeToString(template.getBody().getTemplate()));
                            templateValuesDTO.setUser_id(users.getIds().get(0));
                            arrayList.add(templateValuesDTO);
                        });
                        saveTemplateDTO.setValues(arrayList);
                        this.objectService.createObject(config.getControladoraDTO(), saveTemplateDTO, null);
                    }
                }
            }
            // A single photo is set for every non-facial config, IDBox included; a null or empty
            // string skips it.
            if (!config.isFacial()
                    && savePersonRequestDTO.getPhoto() != null
                    && !savePersonRequestDTO.getPhoto().equals("")) {
                userImageService.setImage(config.getControladoraDTO(),
                        users.getIds().get(0),
                        savePersonRequestDTO.getPhoto());
            }

            // A card creation failure propagates from saveIdentifier and turns the whole save into
            // SAVE_SUBJECT_ERROR.
            saveIdentifier(savePersonRequestDTO.getIdentifier(), config.getControladoraDTO(), users.getIds().get(0), config);

            // The load request carries no where, and only the first rule in the result is linked.
            // When the controller lists no rules, the user is left without one.
            ResponseEntity<?> accessRule = this.objectService.loadObject(config.getControladoraDTO(),
                    new LoadAccessRulesDTO(),
                    LoadedAccessRulesDTO.class);
            LoadedAccessRulesDTO accessRuleDTO = this.objectMapper.readValue((String) accessRule.getBody(), LoadedAccessRulesDTO.class);
            if (accessRuleDTO.getAccess_rules() != null && accessRuleDTO.getAccess_rules().size() > 0) {
                SaveUserAccessRuleDTO saveUserAccessRuleDTO = new SaveUserAccessRuleDTO(Arrays.asList(new UserAccessRuleValuesDTO(users.getIds().get(0), accessRuleDTO.getAccess_rules().get(0).getId())));
                this.objectService.createObject(config.getControladoraDTO(), saveUserAccessRuleDTO, null);
            }

            SavePersonControlIDDataResponseDTO savePersonControlIDDataResponseDTO = new SavePersonControlIDDataResponseDTO();
            // The long controller id is narrowed to int for the response.
            savePersonControlIDDataResponseDTO.setId(users.getIds().get(0).intValue());

            savePersonResponseDTO.code(Constants.OK).data(savePersonControlIDDataResponseDTO);

        } catch (Exception e) {
            // Any failure overrides the code, but data is left as it was, which is unset at this
            // point.
            savePersonResponseDTO.code(Constants.SAVE_SUBJECT_ERROR);
            log.error("Save failed : person={}, ctrl={}", savePersonRequestDTO, config.getControladoraDTO(), e);
        } finally {
            // Runs on every exit, so a response always carries an end statistic matching the init
            // one.
            savePersonResponseDTO.addStatistic(String.format("%s-%s", config.getChannelId(), config.getDescription()), "reqSavePerson-end", System.currentTimeMillis());
            log.info("Save execution : time={}ms", (System.currentTimeMillis() - init));
        }
        return savePersonResponseDTO;
    }

    /**
     * Maps each user found for keyAccessId to a subject entry holding the controller id, the
     * registration as keyaccessId and the name. On any failure, such as a null response or a null
     * users list, it returns GET_SUBJECT_LIST_ERROR without setting data, which save, update and
     * saveIdentifier test for.
     */
    @Override
    public GetSubjectListControlIDResponseDTO getUserList(String keyAccessId,
                                                          ControladoraDTO controladoraDTO,
                                                          ConfigRequest config) {
        long init = System.currentTimeMillis();
        try {
            LoadUserDTO loadUserDTO = new LoadUserDTO();
            loadUserDTO.setWhere(keyAccessId);
            ResponseEntity<?> loadObject = this.objectService.loadObject(controladoraDTO, loadUserDTO, LoadedUserDTO.class);
            LoadedUserDTO users = this.objectMapper.readValue((String) loadObject.getBody(), LoadedUserDTO.class);
            GetSubjectListControlIDResponseDTO responseDTO = new GetSubjectListControlIDResponseDTO();
            List<GetSubjectListControlIDDataResponseDTO> list = new ArrayList<>();
            // The stream keeps the controller's order, so later callers that take the first entry
            // get the first user the controller returned.
            users.getUsers().stream().forEach(user -> {
                GetSubjectListControlIDDataResponseDTO dto = new GetSubjectListControlIDDataResponseDTO();
                dto.setId(user.getId());
                dto.setKeyaccessId(user.getRegistration());
                dto.setName(user.getName());
                list.add(dto);
            });
            responseDTO.code(Constants.OK).data(list);
            return responseDTO;
        } catch (Exception e) {
            log.error("Get user list failed : keyAccessId={}, ctrl={}", keyAccessId, controladoraDTO, e);
        } finally {
            log.info("Get user list execution : time={}ms", (System.currentTimeMillis() - init));
        }
        GetSubjectListControlIDResponseDTO responseDTO = new GetSubjectListControlIDResponseDTO();
        // Only the error code is set here; a caller must check the code or data before using the
        // list.
        responseDTO.code(Constants.GET_SUBJECT_LIST_ERROR);
        return responseDTO;
    }

    /**
     * Destroys users selected by the given controller id. Success gives OK; any failure, including
     * a null id throwing on longValue, gives DELETE_SUBJECT_ERROR without throwing.
     */
    @Override
    public DeletePersonControlIDResponseDTO delete(Integer id,
                                                   ConfigRequest config) {
        long init = System.currentTimeMillis();
        DeletePersonControlIDResponseDTO responseDTO = new DeletePersonControlIDResponseDTO();
        try {
            LoadUserDTO loadUserDTO = new LoadUserDTO();
            // The Integer is widened to long before it is used as the where, matching the long
            // controller ids that save and update produce.
            loadUserDTO.setWhere(id.longValue());
            objectService.destroyObject(config.getControladoraDTO(), loadUserDTO);
            responseDTO.code(Constants.OK);
            return responseDTO;
        } catch (Exception e) {
            responseDTO.code(Constants.DELETE_SUBJECT_ERROR);
            log.error("Delete failed : id={}, ctrl={}", id, config.getControladoraDTO(), e);
        } finally {
            log.info("Delete execution : time={}ms", (System.currentTimeMillis() - init));
        }
        return responseDTO;
    }

    /**
     * Runs the same steps as save, with update response types and statistic labels. An update
     * therefore removes and recreates the user instead of changing it in place, and the returned
     * id belongs to the new user.
     */
    @Override
    public UpdatePersonControlIDResponseDTO update(UpdatePersonRequestDTO updatePersonRequestDTO,
                                                   ConfigRequest config) {
        long init = System.currentTimeMillis();
        UpdatePersonControlIDResponseDTO updatePersonResponseDTO = new UpdatePersonControlIDResponseDTO();
        updatePersonResponseDTO.addStatistic(String.format("%s-%s", config.getChannelId(), config.getDescription()), "reqUpdatePerson-init", init);

        try {
            // As in save, a failed lookup leaves data unset and the removal loop is skipped.
            GetSubjectListControlIDResponseDTO userList = getUserList(updatePersonRequestDTO.getKeyAccessId(), config.getControladoraDTO(), config);
            if (userList.getData() != null && userList.getData().size() > 0) {
                userList.getData().stream().forEach(user -> delete(user.getId().intValue(), config));
            }

            // Same numeric check as save; a non-numeric or empty identifier under IDBox ends the
            // update here with OK after the listed users were passed to delete.
            if (config.isIDBox()
                    && (Strings.isNullOrEmpty(updatePersonRequestDTO.getIdentifier())
                    || Longs.tryParse(updatePersonRequestDTO.getIdentifier()) == null)) {

                log.warn("Person won't be sync because identifier is invalid : person={}, ctrl={}",
                        updatePersonRequestDTO, config.getControladoraDTO());

                UpdatePersonControlIDDataResponseDTO updatePersonControlIDDataResponseDTO = new UpdatePersonControlIDDataResponseDTO();
                // The last listed user's id wins, matching the early return in save.
                userList.getData().stream().forEach(user -> updatePersonControlIDDataResponseDTO.setId(user.getId().intValue()));

                updatePersonResponseDTO.code(Constants.OK).data(updatePersonControlIDDataResponseDTO);

                updatePersonResponseDTO.addStatistic(String.format("%s-%s", config.getChannelId(), config.getDescription()), "reqUpdatePerson-end", System.currentTimeMillis());

                return updatePersonResponseDTO;
            }

            SaveUserDTO saveUserDTO = new SaveUserDTO();
            UserValuesDTO userValuesDTO = new UserValuesDTO();
            userValuesDTO.setName(updatePersonRequestDTO.getName());
            userValuesDTO.setRegistration(updatePersonRequestDTO.getKeyAccessId());
            saveUserDTO.setValues(Arrays.asList(userValuesDTO));
            // A new user is always created here, so the controller id after an update differs from
            // the one removed above.
            ResponseEntity<?> createObject = this.objectService.createObject(config.getControladoraDTO(), saveUserDTO, UserValuesDTO.class);
            UserValuesDTO users = this.objectMapper.readValue((String) createObject.getBody(), UserValuesDTO.class);

            // The same mode split as save: IDBox adds no templates or facial images, and each
            // biometry becomes a template with finger type and position 0.
            if (!config.isIDBox()) {
                if (config.isFacial()) {
                    if (updatePersonRequestDTO.getPhotos() != null && !updatePersonRequestDTO.getPhotos().isEmpty()) {
                        List<FacialCheckPhotoQualityControlIDResponseDTO.FacialPhotoQualityStatusData> results = userImageService.setFacialImages(config.getControladoraDTO(), users.getIds().get(0), null, updatePersonRequestDTO.getKeyAccessTimestamp(), updatePersonRequestDTO.getPhotos());
                        log.debug("set user facial images results : {}", results);
                    }
                } else {
                    if (updatePersonRequestDTO.getBiometrys() != null && !updatePersonRequestDTO.getBiometrys().isEmpty()) {
                        List<TemplateValuesDTO> arrayList = new ArrayList<>();
                        SaveTemplateDTO saveTemplateDTO = new SaveTemplateDTO();
                        updatePersonRequestDTO.getBiometrys().stream().forEach(bio -> {
                            TemplateValuesDTO templateValuesDTO = new TemplateValuesDTO();
                            templateValuesDTO.setFinger_type(0);
                            templateValuesDTO.setFinger_position(0);
                            ResponseEntity<ExtractedTemplateDTO> template = templateService.getTemplate(config.getControladoraDTO(), bio, updatePersonRequestDTO.getKeyAccessId());
                            templateValuesDTO.setTemplate(Base64Utils.encodeToString(template.getBody().getTemplate()));
                            templateValuesDTO.setUser_id(users.getIds().get(0));
                            arrayList.add(templateValuesDTO);
                        });
                        saveTemplateDTO.setValues(arrayList);
                        this.objectService.createObject(config.getControladoraDTO(), saveTemplateDTO, null);
                    }
                }
            }

            // The single photo goes through setImage only when the config is not facial and the
            // photo is present.
            if (!config.isFacial()
                    && updatePersonRequestDTO.getPhoto() != null
                    && !updatePersonRequestDTO.getPhoto().equals("")) {
                userImageService.setImage(config.getControladoraDTO(),
                        users.getIds().get(0),
                        updatePersonRequestDTO.getPhoto());
            }

            // A card failure rethrown from saveIdentifier becomes UPDATE_SUBJECT_ERROR below, even
            // though the user has already been created.
            saveIdentifier(updatePersonRequestDTO.getIdentifier(), config.getControladoraDTO(), users.getIds().get(0), config);

            ResponseEntity<?> accessRule = this.objectService.loadObject(config.getControladoraDTO(),
                    new LoadAccessRulesDTO(),
                    LoadedAccessRulesDTO.class);
            // Only the first access rule returned is linked, as in save.
            LoadedAccessRulesDTO accessRuleDTO =
                    this.objectMapper.readValue((String) accessRule.getBody(), LoadedAccessRulesDTO.class);
            if (accessRuleDTO.getAccess_rules() != null && accessRuleDTO.getAccess_rules().size() > 0) {
                SaveUserAccessRuleDTO saveUserAccessRuleDTO = new SaveUserAccessRuleDTO(Arrays.asList(new UserAccessRuleValuesDTO(users.getIds().get(0), accessRuleDTO.getAccess_rules().get(0).getId())));
                this.objectService.createObject(config.getControladoraDTO(), saveUserAccessRuleDTO, null);
            }

            UpdatePersonControlIDDataResponseDTO updatePersonControlIDDataResponseDTO = new UpdatePersonControlIDDataResponseDTO();
            // The long controller id is narrowed to int for the response.
            updatePersonControlIDDataResponseDTO.setId(users.getIds().get(0).intValue());

            updatePersonResponseDTO.code(Constants.OK).data(updatePersonControlIDDataResponseDTO);

        } catch (Exception e) {
            // The code is replaced, but the steps that succeeded before the failure stay on the
            // controller.
            updatePersonResponseDTO.code(Constants.UPDATE_SUBJECT_ERROR);
            log.error("Update failed : person={}, ctrl={}", updatePersonRequestDTO, config.getControladoraDTO(), e);
        } finally {
            // The end statistic is added on every exit, and a second time after the IDBox early
            // return.
            updatePersonResponseDTO.addStatistic(String.format("%s-%s", config.getChannelId(), config.getDescription()), "reqUpdatePerson-end", System.currentTimeMillis());
            log.info("Update execution : time={}ms", (System.currentTimeMillis() - init));
        }
        return updatePersonResponseDTO;
    }

    /**
     * Finds the person by keyaccessId and passes the first match's controller id to the Long-id
     * overload. With no matching user nothing is saved. A failed card creation propagates to this
     * method's caller, since there is no catch here.
     */
    @Override
    public void saveIdentifier(String keyaccessId,
                               String identifier,
                               ControladoraDTO controladoraDTO,
                               ConfigRequest config) {
        long init = System.currentTimeMillis();
        try {
            GetSubjectListControlIDResponseDTO userList = getUserList(keyaccessId, controladoraDTO, config);
            List<GetSubjectListControlIDDataResponseDTO> data = userList.getData();
            // getUserList leaves data null on failure; then there is no user to give the card to.
            if (data == null) {
                log.error("Save identifier failed, users not loaded : keyaccessId={}, ctrl={}", keyaccessId, controladoraDTO);
            } else if (data.size() > 0) {
                // Only the first matched user gets the card, even when several share the same
                // keyaccessId.
                GetSubjectListControlIDDataResponseDTO subject = data.get(0);
                saveIdentifier(identifier, controladoraDTO, subject.getId(), config);
            }
        } finally {
            log.info("Save identifier execution result : time={}ms", (System.currentTimeMillis() - init));
        }
    }

    /**
     * Destroys cards selected by identifier. A failure is only logged, so callers cannot tell
     * whether a card was removed.
     */
    @Override
    public void deleteIdentifier(String identifier,
                                 ControladoraDTO controladoraDTO,
                                 ConfigRequest config) {
        long init = System.currentTimeMillis();
        try {
            LoadCardDTO loadCardDTO = new LoadCardDTO();
            loadCardDTO.setWhere(identifier);
            objectService.destroyObject(controladoraDTO, loadCardDTO);
        } catch (Exception e) {
            log.error("Delete identifier failed : identifier={}, ctrl={}", identifier, controladoraDTO, e);
        } finally {
            // The elapsed time is logged whether the destroy succeeded or failed.
            log.info("Delete identifier execution result : time={}ms", (System.currentTimeMillis() - init));
        }
    }
}
