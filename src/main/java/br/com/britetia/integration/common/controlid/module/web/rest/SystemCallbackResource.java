/*
 * Holds handlers for GET and POST on new_rex_log.fcgi, which log their parameters and return 200
 * with an empty body. It also has a standalone main that opens an IDKit database file and logs
 * every stored user's tags. The class has no stereotype annotation, so Spring's component scanning
 * does not register it by itself.
 */
package br.com.britetia.integration.common.controlid.module.web.rest;

import br.com.britetia.integration.common.controlid.module.service.client.LoginService;
import br.com.britetia.integration.common.controlid.module.service.dto.ValidateResponseDTO;

import com.bribetra.idkit.IDKit;
import com.bribetra.idkit.User;
import com.bribetra.idkit.UserCollection;
import com.bribetra.idkit.UserTags;
import com.sun.jna.Pointer;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestParam;

public class SystemCallbackResource {

    private final static Logger log = LoggerFactory.getLogger(SystemCallbackResource.class);

    private final LoginService loginService;
    private final List<Pointer> pointers;

    public SystemCallbackResource(LoginService loginService, List<Pointer> pointers) {
        this.loginService = loginService;
        this.pointers = pointers;
    }

    @GetMapping("/new_rex_log.fcgi")
    public ResponseEntity<?> newRexLogGet(@RequestParam Map<String, String> allRequestParams) {
        log.debug("EventAPI.newRexLog");
        log.debug("allRequestParams = {}", allRequestParams);
        return ResponseEntity.ok().build();
    }

    /**
     * The declared response type is ValidateResponseDTO, but the body is always empty.
     */
    @PostMapping("/new_rex_log.fcgi")
    public ResponseEntity<ValidateResponseDTO> newRexLogPost(@RequestParam Map<String, String> allRequestParams) {
        log.debug("EventAPI.newRexLog");
        log.debug("allRequestParams = {}", allRequestParams);
        return ResponseEntity.ok().build();
    }


    /**
     * Logs the tags of the users stored in a local IDKit database.
     */
    public static void main(String[] args) {
        try {
            // IDKit is initialized, then its instance is fetched, then it connects to the database
            // file, in that order, before any query runs.
            IDKit.initModule();
            IDKit idKit = IDKit.getInstance();
            idKit.connect("D:\\ACER\\Desenvolvimento\\Projetos\\KA_Project\\keyaccess-integration-fingerprint-controlid-module\\idkit.db");
            UserCollection userCollection = new UserCollection();
            // Both calls fill the same collection, and the loop then reads whatever IDs it holds
            // afterward.
            idKit.getAllUserIDs(userCollection);
            idKit.getUserIDsByQuery(userCollection, "SELECT USERID FROM TAG_CACHE WHERE CARDNUMBER = 5240407244309");
            for (int id : userCollection.getIDs()) {
                log.debug("id {}", id);
                User user = idKit.getUser(id);
                UserTags userTags = user.getTags();
                // Each tag's key and value are logged at debug level, so nothing appears unless
                // debug logging is enabled for this class.
                userTags.entrySet().stream().forEach(t -> log.debug("tag {}, value {}", t.getKey(), t.getValue()));
            }
        } catch (Exception e) {
            // Any failure ends the whole loop, and its stack trace is printed to standard error.
            e.printStackTrace();
        }
    }
}
