/*
 * Delete request naming a key access id, a category and the controllers involved, with a pendency
 * id per controller.
 */
package br.com.britetia.integration.common.controlid.module.service.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@JsonIgnoreProperties(ignoreUnknown = true)
@Getter
@Setter
@ToString
public class DeletePersonRequestDTO implements Requestable {

    private String keyAccessId;
    private Integer category;
    private Set<ControllerInfo> controllersInfo;


    @Override
    public Set<String> getControllersIps() {
        // A null controllersInfo yields an empty set; IPs shared by several entries collapse into
        // one.
        return Optional.ofNullable(controllersInfo).map(c -> c.stream()
                .map(ControllerInfo::getControllerIp)
                .collect(Collectors.toSet())).orElse(new HashSet<String>());
    }

    @Override
    public Integer getPendencyIdByControllerIP(String controllerIP) {
        // Returns the pendency id of the first entry whose IP matches, or null when none does;
        // with several matching entries, set iteration order decides which.
        return getControllersInfo().stream()
                .filter(i -> i.getControllerIp().equals(controllerIP))
                .findFirst().map(ControllerInfo::getPendencyId)
                .orElse(null);
    }
}
