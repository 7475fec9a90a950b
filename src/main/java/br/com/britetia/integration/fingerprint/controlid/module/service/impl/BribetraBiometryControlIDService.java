/*
 * Carries out fingerprint identification, enrollment, lookup and removal in server mode against a
 * local IDKit database instead of a device. Save and update build an IDKit User from raw grayscale
 * images, name and keyaccessid tags and an optional photo, register it, and then call
 * reloadMemory. A successful delete also calls reloadMemory. reloadMemory refills the shared
 * SortedMap of native ICS template buffers that exists searches. Both read and refill lock on the
 * map itself, so a search never sees a half-built cache. Keyaccessid lookups query the TAG_CACHE
 * table with the value escaped into a SQL string literal.
 */
package br.com.britetia.integration.fingerprint.controlid.module.service.impl;

import br.com.britetia.integration.common.controlid.module.config.Constants;
import br.com.britetia.integration.common.controlid.module.service.ControlIDService;
import br.com.britetia.integration.common.controlid.module.service.config.ConfigRequest;
import br.com.britetia.integration.common.controlid.module.service.dto.BiometryDto;
import br.com.britetia.integration.common.controlid.module.service.dto.ControladoraDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.DeletePersonControlIDResponseDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.GetSubjectListControlIDDataResponseDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.GetSubjectListControlIDResponseDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.RecognizeControlIDPersonResponseDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.RecognizeControlIDResponseDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.SavePersonControlIDDataResponseDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.SavePersonControlIDResponseDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.SavePersonRequestDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.SystemInfoDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.UpdatePersonControlIDDataResponseDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.UpdatePersonControlIDResponseDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.UpdatePersonRequestDTO;

import com.bribetra.commons.img.RawGrayscaleImage;
import com.bribetra.idkit.IDKit;
import com.bribetra.idkit.IDKitException;
import com.bribetra.idkit.User;
import com.bribetra.idkit.UserCollection;
import com.sun.jna.Memory;
import com.sun.jna.Pointer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.SortedMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnExpression;
import org.springframework.stereotype.Service;
import org.springframework.util.Base64Utils;

@Service
@ConditionalOnExpression("'${application.controlid.module-mode}'.equals('server')")
public class BribetraBiometryControlIDService implements ControlIDService {

	private static final Logger log = LoggerFactory.getLogger(BribetraBiometryControlIDService.class);
	private final IDKit idKit;
	/**
	 * Shared template cache keyed by IDKit user ID, with each value pointing to native memory
	 * holding that user's ICS template. Every access in this class holds the map's own lock.
	 */
	private final SortedMap<Integer,Pointer> pointers;

	public BribetraBiometryControlIDService(IDKit idKit, SortedMap<Integer,Pointer> pointers) {
		this.idKit = idKit;
		this.pointers = pointers;
		log.info("Configuring ControlID Bribetra biometry service");
	}

	@Override
	public boolean shouldRun(ConfigRequest config) {
		// Same filter as the equipment-mode services: only CATRA, DOOR and SECBOX configurations
		// are handled.
		return  SystemInfoDTO.ControlIDType.CATRA.equals(config.getControlIDType()) ||
					SystemInfoDTO.ControlIDType.DOOR.equals(config.getControlIDType()) ||
					SystemInfoDTO.ControlIDType.SECBOX.equals(config.getControlIDType());
	}

	@Override
	public RecognizeControlIDResponseDTO exists(BiometryDto biometry, ConfigRequest config) {

		try {
			User user = new User(idKit);
			byte[] data = biometry.getTemplate();

			// The template bytes are treated as raw grayscale pixels of width by height. The probe
			// user has a single fingerprint with an unknown finger position.
			RawGrayscaleImage image = new RawGrayscaleImage(biometry.getWidth(), biometry.getHeight(), data);
			user.addFingerprint(IDKit.FingerPosition.UNKNOWN_FINGER, image);

			// The array order comes from the sorted map, so a result's userID is a position in
			// that array, not an IDKit ID. Templates and IDs are taken together, never from a
			// cache being rebuilt.
			Pointer[] templates;
			Object[] ids;
			synchronized (pointers) {
				templates = pointers.values().toArray(new Pointer[pointers.size()]);
				ids = pointers.keySet().toArray();
			}
			// Matches the probe against the snapshot taken above, outside the lock, so a reload
			// can run while the search is in progress.
			IDKit.SearchResult[] findUserInMemory = idKit.findUserInMemory(user, templates);

			// Only the first result is used. An empty result falls through to the STRANGER
			// response.
			if(findUserInMemory.length > 0) {
				// Converts the array position back into the IDKit ID. For example, with keys {3,
				// 7, 12}, position 1 gives ID 7.
				Integer userId = (Integer) ids[findUserInMemory[0].userID];
				log.debug("found user id {}", userId);

				// Reads the stored user from the IDKit database, not from the cache, to get its
				// tags and custom data.
				User userFromDB = idKit.getUser(userId);
				log.debug(
						"found user id/name/password/card: {}/{}/{}/{}",
						userId, userFromDB.getTags().get("name"),
						userFromDB.getTags().get("password"), userFromDB.getTags().get("cardnumber"));

					// The person fields come from tags. save and update in this class set only the
					// name and keyaccessid tags, so cardnumber and password are whatever was
					// stored by other means. customData holds the decoded photo, if one was sent.
					return RecognizeControlIDResponseDTO.builder()
							.error(Constants.OK)
							.person(RecognizeControlIDPersonResponseDTO.builder()
									.cardNumber(userFromDB.getTags().get("cardnumber"))
									.customData(userFromDB.getCustomData())
									.name(userFromDB.getTags().get("name"))
									.password(userFromDB.getTags().get("password"))
									.keyaccessId(userFromDB.getTags().get("keyaccessid"))
									.userId(userId)
									.build()).build();
				}

			} catch (IDKitException e) {
				e.printStackTrace();
			}

		// Reached when nothing matches or an IDKitException is thrown. Other runtime exceptions
		// are not caught and propagate to the caller.
		return RecognizeControlIDResponseDTO.builder()
				.error(Constants.STRANGER)
				.person(RecognizeControlIDPersonResponseDTO.builder().build())
				.build();
	}

	@Override
	public SavePersonControlIDResponseDTO save(SavePersonRequestDTO savePersonRequestDTO, ConfigRequest config) {

		try {

			User user = new User(idKit);
			// A fingerprint IDKit rejects, or a non-numeric order, fails the whole save, so no user
			// is registered with fewer fingers than were sent.
			savePersonRequestDTO.getBiometrys().stream()
				.forEach(bio -> {
					byte[] data = bio.getTemplate();
					RawGrayscaleImage image = new RawGrayscaleImage(bio.getWidth(), bio.getHeight(), data);
					try {
						// A non-numeric order throws NumberFormatException. It is an
						// IllegalArgumentException, so the catch below handles it like a rejected
						// fingerprint.
						user.addFingerprint(IDKit.FingerPosition.toFingerprintPosition(Integer.parseInt(bio.getOrder())), image);
					} catch (IDKitException e1) {
						throw new IllegalArgumentException("Fingerprint rejected", e1);
					}

				});

				// keyaccessid is the tag that getUserList and update query on.
				user.setTag("name", savePersonRequestDTO.getName());
				user.setTag("keyaccessid", savePersonRequestDTO.getKeyAccessId());

				// A null or empty photo leaves the custom data unset. Otherwise the photo is
				// Base64-decoded, and invalid Base64 throws IllegalArgumentException, which fails
				// the whole save.
				if(savePersonRequestDTO.getPhoto() != null && !savePersonRequestDTO.getPhoto().equals("")) {
					user.setCustomData(Base64Utils.decodeFromString(savePersonRequestDTO.getPhoto()));
				}

				// IDKit assigns the new user ID; it becomes both the cache key and the id in the
				// response.
				int id = idKit.registerUser(user);

				saveIdentifier(savePersonRequestDTO.getIdentifier(), config.getControladoraDTO(), Long.valueOf(id), config);
				// Reloads so the new user can be found by exists straight away.
				reloadMemory();

			SavePersonControlIDResponseDTO savePersonResponseDTO = new SavePersonControlIDResponseDTO();

			SavePersonControlIDDataResponseDTO savePersonControlIDDataResponseDTO = new SavePersonControlIDDataResponseDTO();

			savePersonControlIDDataResponseDTO.setId(id);
			savePersonResponseDTO
				.code(Constants.OK)
				.data(savePersonControlIDDataResponseDTO);

			return savePersonResponseDTO;
		} catch (IDKitException | IllegalArgumentException e) {
			e.printStackTrace();
		}
		// Any caught failure returns null instead of an error code, so callers must check for
		// null.
		return null;
	}

	@Override
	public void saveIdentifier(String identifier, ControladoraDTO controladoraDTO, Long userId, ConfigRequest config) {

	}

	@Override
	public GetSubjectListControlIDResponseDTO getUserList(String keyAccessId, ControladoraDTO controladoraDTO, ConfigRequest config) {

		try {
			UserCollection userCollection = new UserCollection();

			// Loads the IDs of users whose keyaccessid tag matches.
			idKit.getUserIDsByQuery(userCollection, "SELECT USERID FROM TAG_CACHE WHERE KEYACCESSID = '" + escapeQueryValue(keyAccessId) + "'");

			GetSubjectListControlIDResponseDTO responseDTO = new GetSubjectListControlIDResponseDTO();

			List<GetSubjectListControlIDDataResponseDTO> list = new ArrayList<>();

			// Each listed ID is read back in full to fill in its tags. An empty collection gives
			// OK with an empty list.
			for (int id : userCollection.getIDs()) {
				log.debug("id {}", id);
				User user = idKit.getUser(id);

				GetSubjectListControlIDDataResponseDTO dataResponseDTO = new GetSubjectListControlIDDataResponseDTO();

				// IDKit IDs are ints; the response stores them as long.
				dataResponseDTO.setId((long) id);
				dataResponseDTO.setCardnumber(user.getTags().get("cardnumber"));
				dataResponseDTO.setKeyaccessId(user.getTags().get("keyaccessid"));
				dataResponseDTO.setName(user.getTags().get("name"));
				dataResponseDTO.setPassword(user.getTags().get("password"));

				list.add(dataResponseDTO);
			}

			responseDTO
				.code(Constants.OK)
				.data(list);
			return responseDTO;

		} catch (Exception e) {
			e.printStackTrace();
			GetSubjectListControlIDResponseDTO responseDTO = new GetSubjectListControlIDResponseDTO();
			responseDTO.code(Constants.GET_SUBJECT_LIST_ERROR);

			return responseDTO;
		}

	}

	@Override
	public DeletePersonControlIDResponseDTO delete(Integer subjectId, ConfigRequest config) {

		DeletePersonControlIDResponseDTO responseDTO = new DeletePersonControlIDResponseDTO();
		try {

			idKit.removeUser(subjectId);

			responseDTO
				.code(Constants.OK);

			// The cache is reloaded only after a successful removal. On failure the map is left
			// unchanged and the error code is UPDATE_SUBJECT_ERROR.
			reloadMemory();
			return responseDTO;
		} catch (IDKitException e) {
			e.printStackTrace();
			responseDTO.code(Constants.UPDATE_SUBJECT_ERROR);
			return responseDTO;
		}
	}

	@Override
	public UpdatePersonControlIDResponseDTO update(UpdatePersonRequestDTO updatePersonRequestDTO, ConfigRequest config) {
		UpdatePersonControlIDResponseDTO updatePersonResponseDTO = new UpdatePersonControlIDResponseDTO();

		try {
			UserCollection userCollection = new UserCollection();
			// Stays empty if the query below fails, so the person is registered without removing
			// anything.
			int[] oldIds = new int[0];

			try {
				// The person's current IDs; they are removed once the person is registered again
				// under a new ID, so a failed registration loses nothing.
				idKit.getUserIDsByQuery(userCollection, "SELECT USERID FROM TAG_CACHE WHERE KEYACCESSID = '" + escapeQueryValue(updatePersonRequestDTO.getKeyAccessId()) + "'");

				oldIds = userCollection.getIDs();
			}
			catch(IDKitException e) {
				// A failed lookup is treated as "no existing user", not as an update error.
				log.debug("empty");
			}

			User user = new User(idKit);
			updatePersonRequestDTO.getBiometrys().stream()
					.forEach(bio -> {
						byte[] data = bio.getTemplate();
						RawGrayscaleImage image = new RawGrayscaleImage(bio.getWidth(), bio.getHeight(), data);
						try {
							user.addFingerprint(IDKit.FingerPosition.toFingerprintPosition(Integer.parseInt(bio.getOrder())), image);
						} catch (IDKitException e1) {
							throw new IllegalArgumentException("Fingerprint rejected", e1);
						}

					});

			user.setTag("name", updatePersonRequestDTO.getName());
			user.setTag("keyaccessid", updatePersonRequestDTO.getKeyAccessId());

			if(updatePersonRequestDTO.getPhoto() != null && !updatePersonRequestDTO.getPhoto().equals("")) {
				user.setCustomData(Base64Utils.decodeFromString(updatePersonRequestDTO.getPhoto()));
			}

			int id = idKit.registerUser(user);
			// If a removal throws partway, the new user and any old IDs not yet removed both
			// remain. The catch then reports SAVE_SUBJECT_ERROR, and the cache is not reloaded.
			for (int oldId : oldIds) {
				idKit.removeUser(oldId);
			}

			saveIdentifier(updatePersonRequestDTO.getIdentifier(),  config.getControladoraDTO(), Long.valueOf(id), config);
			reloadMemory();

			UpdatePersonControlIDDataResponseDTO dataResponseDTO = new UpdatePersonControlIDDataResponseDTO();
			dataResponseDTO.setId(id);

			updatePersonResponseDTO
					.code(Constants.OK)
					.data(dataResponseDTO);

		} catch (IDKitException | IllegalArgumentException e) {
			e.printStackTrace();
			updatePersonResponseDTO
					.code(Constants.SAVE_SUBJECT_ERROR);
		}

		// On failure the response carries only the error code and no data.
		return updatePersonResponseDTO;
	}

	// Doubles single quotes so the value stays inside the SQL string literal
	private static String escapeQueryValue(String value) {
		// For example, O'Neil becomes O''Neil. A null value is returned as null, and string
		// concatenation then writes it into the query as the text null.
		return value == null ? null : value.replace("'", "''");
	}

	// Rebuilds the in-memory template cache used by findUserInMemory
	private void reloadMemory() {

		// Cleared first so removed users drop out; searches wait on the lock until it is refilled.
		synchronized (pointers) {
			pointers.clear();
			try {
				UserCollection userCollection = new UserCollection();
				// Lists every user in the IDKit database. The cache is rebuilt in full rather than
				// updated one entry at a time.
				idKit.getAllUserIDs(userCollection);

				// A user whose load or export fails is logged and skipped, so exists cannot match
				// that user until a later reload succeeds.
				Arrays.stream(userCollection.getIDs()).forEach(id -> {

					log.debug("id {}", id);

					try {
						User user = idKit.getUser(id);
						// Allocates a native buffer the length of the user's ICS template, then
						// copies the whole template into it from offset 0.
						Memory memory = new Memory(user.exportUserTemplate(IDKit.TemplateFormat.ICS).length);
						memory.write(0, user.exportUserTemplate(IDKit.TemplateFormat.ICS), 0, user.exportUserTemplate(IDKit.TemplateFormat.ICS).length);
						pointers.put(id, memory);
					} catch (IDKitException e) {
						e.printStackTrace();
					}
				});
			} catch (IDKitException e1) {
				// The map was cleared before listing, so if listing fails the cache stays empty
				// and no search can match until the next successful reload.
				e1.printStackTrace();
			}
		}
	}

	@Override
	public RecognizeControlIDResponseDTO exists(String ip, Integer port, BiometryDto biometry, String keyAccessId, ConfigRequest config) {
		// The device address and keyAccessId are ignored; the probe is searched against every
		// cached user.
		return exists(biometry, config);
	}

	@Override
	public void saveIdentifier(String keyaccessId, String identifier, ControladoraDTO controladoraDTO, ConfigRequest config) {

	}

	@Override
	public void deleteIdentifier(String identifier, ControladoraDTO controladoraDTO, ConfigRequest config) {

	}
}
