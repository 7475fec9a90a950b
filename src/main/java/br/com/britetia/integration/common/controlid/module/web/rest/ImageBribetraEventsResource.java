/*
 * In server module mode, serves the image for GET user_get_image.fcgi from IDKit by loading the
 * user by id and returning the user's custom data bytes as an octet stream. If IDKit throws, it
 * reads the configured placeholder image file instead, or answers 404 when no placeholder is
 * configured. The session parameter is only logged. The module-mode conditions on this class and
 * on ImageControlIDEventsResource require different values, so only one of them maps this path at
 * a time.
 */
package br.com.britetia.integration.common.controlid.module.web.rest;

import com.bribetra.idkit.IDKit;
import com.bribetra.idkit.IDKitException;
import com.bribetra.idkit.User;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.compress.utils.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnExpression;
import org.springframework.boot.autoconfigure.condition.ConditionalOnWebApplication;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.server.ResponseStatusException;

@RestController
@ConditionalOnExpression("'${application.controlid.module-mode}'.equals('server')")
@ConditionalOnWebApplication
public class ImageBribetraEventsResource {

    private final static Logger log = LoggerFactory.getLogger(ImageBribetraEventsResource.class);

    private final IDKit idKit;

    /** Image answered for a user IDKit cannot load; none (404) unless application.controlid.placeholder-image is set. */
    private final String placeholderImage;

    /**
     * The empty default means an absent property yields "" rather than null, so the isEmpty check
     * below never sees null.
     */
    public ImageBribetraEventsResource(IDKit idKit, @Value("${application.controlid.placeholder-image:}") String placeholderImage) {
        this.idKit = idKit;
        this.placeholderImage = placeholderImage;
    }

    @GetMapping(value = "/user_get_image.fcgi", produces = "application/octet-stream")
    public @ResponseBody byte[] userGetImage(@RequestParam(required = false) String session,
                                    @RequestParam Integer user_id) throws IOException {
        log.debug("EventAPI.userGetImage");
        log.debug("session = {}, user_id = {}", session, user_id);
        try {
            User user = idKit.getUser(user_id);
            // The stored custom data is returned as is, with no check on its format.
            return user.getCustomData();
        } catch (IDKitException e) {
            // The stack trace goes to standard error rather than through the logger.
            e.printStackTrace();
            // Fall back to the configured placeholder image when the user cannot be loaded
            if (placeholderImage.isEmpty()) {
                // Spring turns ResponseStatusException into a 404 response carrying this reason.
                throw new ResponseStatusException(HttpStatus.NOT_FOUND, "User not found: " + user_id);
            }
            // The placeholder file is read again on every fallback; try-with-resources closes the
            // stream, and a read failure propagates as the declared IOException.
            try( InputStream is = new BufferedInputStream(new FileInputStream(placeholderImage))){
                return IOUtils.toByteArray(is);
            }
        }
    }

}
