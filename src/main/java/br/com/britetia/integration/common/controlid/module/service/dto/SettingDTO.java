/*
 * Holds module and key-access settings, named setting when root wrapping is on, and builds the
 * key-access base URL from host, port and kaSecured.
 */
package br.com.britetia.integration.common.controlid.module.service.dto;

import com.fasterxml.jackson.annotation.JsonRootName;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@JsonRootName(value = "setting")
@Setter
@ToString
public class SettingDTO {

	@Getter private String moduleMode;
	@Getter private String moduleHost;
	@Getter private Integer modulePort;
	@Getter private Boolean moduleSecured;
	@Getter private Boolean kaSecured;
	@Getter private Integer timeDisplayEventsInHours;
	@Getter private String keyaccessHost;
	@Getter private Integer keyaccessPort;
	@Getter private String controllerMasterCode;

	/**
	 * Unlike getModuleSecured, this returns false for null, so callers need no null check.
	 */
	public boolean isModuleSecured() {
		return moduleSecured != null ? moduleSecured : false;
	}

	public String getKeyAccessUrl() {
		
		// If either the host or the port is missing there is no URL, and the caller gets null.
		if (keyaccessHost == null || keyaccessPort == null) {
			return null;
		}
		
		return "http" + (Boolean.TRUE.equals(kaSecured) ? "s" : "") + "://" + keyaccessHost + ":" + keyaccessPort;
	}

}
