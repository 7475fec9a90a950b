/*
 * Holds what a recognition answer reports: an event code, the matched user's id, name and image
 * data, the portal, the actions to run and a message.
 */
package br.com.britetia.integration.common.controlid.module.service.dto;

import br.com.britetia.integration.common.controlid.module.enumerator.ControlIDEventType;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import java.util.List;

@Setter
@Getter
@Builder
@ToString
@NoArgsConstructor
@AllArgsConstructor
public class RecognitionResultDetailDTO {

    private Integer event;
    private Long user_id;
    private String user_name;
    private Boolean user_image;
    private String user_image_hash;
    private Long portal_id;
    /**
     * Left null by the disabled-controller factory, so no action is sent with a denial.
     */
    private List<ActionDTO> actions;
    private String message;

    /**
     * Fills an access-denied event with placeholder user data (id 0, no image, empty hash) and a
     * fixed message; only the portal id comes from the caller.
     */
    public static RecognitionResultDetailDTO disabledController(final Long portalId) {
        return RecognitionResultDetailDTO.builder()
                .event(ControlIDEventType.ACESSO_NEGADO.getCode())
                .message("CONTROLADORA DESABILITADA")
                .portal_id(portalId)
                .user_id(0L)
                .user_image(false)
                .user_image_hash("")
                .user_name("DESCULPE")
                .build();
    }
}
