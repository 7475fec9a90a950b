/*
 * Carries a person update: identity fields, photos, biometrics, and the controllers to send it to,
 * each with a pendency id. Jackson ignores unknown JSON keys on input. The Requestable methods
 * derive the set of target controller IPs and look up one controller's pendency id.
 * getKeyAccessTimestamp turns the instant embedded in keyAccessId into epoch seconds.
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

@Setter
@Getter
@JsonIgnoreProperties(ignoreUnknown = true)
public class UpdatePersonRequestDTO implements Requestable {

    private String keyAccessId;
    private Integer category;
    private String name;
    private String photo;
    private Set<ControllerInfo> controllersInfo;
    private List<BiometryDto> biometrys;
    private List<String> photos;
    private String identifier;

    @Override
    public String toString() {
        // Prints only the photo string's length and the number of photos, never their content, and
        // leaves out biometrys.
        return "UpdatePersonRequestDTO{" +
                "keyAccessId='" + keyAccessId + '\'' +
                ", category=" + category +
                ", name='" + name + '\'' +
                ", identifier='" + identifier + '\'' +
                ", photo=" + (photo != null ? photo.length() : "") +
                ", photos.size=" + (photos != null ? photos.size() : 0) +
                ", controllerInfo=" + controllersInfo +
                '}';
    }

    @Override
    public Set<String> getControllersIps() {
        // A null controllersInfo gives a new empty set, and controllers sharing an IP collapse
        // into one entry.
        return controllersInfo != null ? controllersInfo.stream().map(i -> i.getControllerIp()).collect(Collectors.toSet()) : new HashSet<>();
    }

    @Override
    public Integer getPendencyIdByControllerIP(String controllerIP) {
        // Returns null when no controller has the IP; if several do, the first in the set's
        // iteration order wins. Unlike getControllersIps, a null controllersInfo here throws
        // NullPointerException.
        return getControllersInfo().stream().filter(i -> i.getControllerIp().equals(controllerIP)).findFirst().map(i -> i.getPendencyId()).orElse(null);
    }

    // The key access id carries an ISO instant after the '@'
    public Long getKeyAccessTimestamp(){
       // With no '@', indexOf returns -1 and the whole id is parsed. Text that is not an ISO-8601
       // instant makes Instant.parse throw DateTimeParseException, and fractional seconds are
       // dropped.
       return Instant.parse(getKeyAccessId().substring(getKeyAccessId().indexOf("@") + 1)).getEpochSecond();
    }

}
