/*
 * Person-save request that spans one or more controllers, each described by a ControllerInfo
 * entry. Callers use the IP set to choose controllers, then look up the per-IP direction and
 * pendency id. The keyAccessId carries an instant, which is read back as epoch seconds. Unknown
 * JSON properties are ignored on read.
 */
package br.com.britetia.integration.common.controlid.module.service.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Getter;
import lombok.Setter;

import java.time.Instant;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

@Getter
@Setter
@JsonIgnoreProperties(ignoreUnknown = true)
public class SavePersonRequestDTO implements Requestable {
    private String keyAccessId;
    private Integer category;
    private String name;
    private String photo;
    private Set<ControllerInfo> controllersInfo;
    private List<BiometryDto> biometrys;
    private List<String> photos;
    private String identifier;

    /**
     * Prints the photo's length instead of its content (empty text if null) and only the size of
     * photos. Biometrys are left out.
     */
    @Override
    public String toString() {
        return "SavePersonRequestDTO{" +
                "keyAccessId='" + keyAccessId + '\'' +
                ", category=" + category +
                ", name='" + name + '\'' +
                ", identifier='" + identifier + '\'' +
                ", photo=" + (photo != null ? photo.length() : "") +
                ", photos.size=" + (photos != null ? photos.size() : 0) +
                ", controllersInfo=" + controllersInfo +
                '}';
    }

    /**
     * Returns an empty set when controllersInfo is null. Two entries with the same IP collapse
     * into one element.
     */
    public Set<String> getControllersIps() {
        return controllersInfo != null
                ? controllersInfo.stream().map(i -> i.getControllerIp()).collect(Collectors.toSet())
                : new HashSet<>();
    }

    /**
     * Gives the direction of the first entry whose IP matches. It falls back to 1 when
     * controllersInfo is null or no entry matches.
     */
    public Integer getDirection(String controllerIp) {
        return controllersInfo != null
                ? controllersInfo
                .stream()
                .filter(i -> i.getControllerIp().equals(controllerIp))
                .map(i -> i.getDirection())
                .findFirst()
                .orElse(1)
                : 1;
    }

    /**
     * Returns the pendency id of the first entry with a matching IP. It returns null when none
     * matches or that id is null, since Optional.map turns a null result into empty.
     */
    public Integer getPendencyIdByControllerIP(String controllerIP) {
        return getControllersInfo()
                .stream()
                .filter(i -> i.getControllerIp().equals(controllerIP))
                .findFirst()
                .map(i -> i.getPendencyId())
                .orElse(null);
    }

    // o instante ISO-8601 vem após o '@' do keyAccessId
    public Long getKeyAccessTimestamp() {
        // indexOf finds the first '@'. If there is none, -1 + 1 gives 0, so the whole keyAccessId
        // is parsed. Text that Instant.parse cannot read throws DateTimeParseException.
        return Instant.parse(getKeyAccessId().substring(getKeyAccessId().indexOf("@")+1)).getEpochSecond();
    }
}
