/*
 * In equipment module mode, answers user image requests by fetching the image from the device that
 * asked. It builds a ControladoraDTO from the caller's remote address and port "80", asks
 * UserImageService for that user's image, and returns only the response body bytes. The session
 * parameter is only logged.
 */
package br.com.britetia.integration.common.controlid.module.web.rest;

import br.com.britetia.integration.common.controlid.module.service.client.UserImageService;
import br.com.britetia.integration.common.controlid.module.service.dto.ControladoraDTO;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnExpression;
import org.springframework.boot.autoconfigure.condition.ConditionalOnWebApplication;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@ConditionalOnExpression("'${application.controlid.module-mode}'.equals('equipment')")
@ConditionalOnWebApplication
public class ImageControlIDEventsResource {

    private final static Logger log = LoggerFactory.getLogger(ImageControlIDEventsResource.class);

    private final UserImageService userImageService;

    public ImageControlIDEventsResource(UserImageService userImageService) {
        this.userImageService = userImageService;
    }

    @GetMapping(value = "/user_get_image.fcgi", produces = "application/octet-stream")
    public @ResponseBody byte[] userGetImage(@RequestParam(required = false) String session,
                                    @RequestParam Long user_id, HttpServletRequest httpServletRequest) throws IOException {
        log.debug("EventAPI.userGetImage");
        log.debug("session = {}, user_id = {}", session, user_id);
        // The port is always "80", whatever port the request arrived on, so a device must serve
        // its image API on port 80 to be reached here.
        ControladoraDTO controladoraDTO = ControladoraDTO.builder()
                .ip(httpServletRequest.getRemoteAddr())
                .port("80")
                .build();
        // The user id is passed through unchanged as a Long.
        ResponseEntity<byte[]> userImage = userImageService.getUserImage(controladoraDTO, user_id);
        // The upstream status and headers are dropped; a null body yields an empty response.
        return userImage.getBody();
    }
}
