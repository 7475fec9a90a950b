/*
 * Lets a request report the controller IPs it targets and look up the pendency id for each IP.
 */
package br.com.britetia.integration.common.controlid.module.service.dto;

import java.util.Set;

public interface Requestable {

    public Set<String> getControllersIps();

    public Integer getPendencyIdByControllerIP(String controllerIp);
}
