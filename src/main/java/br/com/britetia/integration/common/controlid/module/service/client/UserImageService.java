/*
 * Declares user photo calls on the device a ControladoraDTO describes, keyed by a numeric user id.
 * It can fetch an image as bytes or set one from a string. It can also send a list of facial
 * photos with a match flag and timestamp, getting back a list of photo quality status entries.
 */
package br.com.britetia.integration.common.controlid.module.service.client;

import br.com.britetia.integration.common.controlid.module.service.dto.ControladoraDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.FacialCheckPhotoQualityControlIDResponseDTO;

import java.util.List;

import org.springframework.http.ResponseEntity;

public interface UserImageService {

    ResponseEntity<byte[]> getUserImage(ControladoraDTO controladoraDTO, Long userId);

    ResponseEntity<?> setImage(ControladoraDTO controladoraDTO, Long userId, String image);

    List<FacialCheckPhotoQualityControlIDResponseDTO.FacialPhotoQualityStatusData> setFacialImages(ControladoraDTO controladoraDTO, Long userId, Boolean match, Long timestamp, List<String> photos);
}
