/*
 * Records a time under two tags, and the fluent tag1, tag2 and time methods set their field and
 * return this so calls chain.
 */
package br.com.britetia.integration.common.controlid.module.service.dto;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;

/**
 * The package-private constructor leaves the builder as the way to create instances from other
 * packages.
 */
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Data
@Builder
public class Statistic {

	private String tag1;
	private String tag2;
	private Long time;

	public Statistic tag1(String tag1) {
		this.tag1 = tag1;
		return this;
	}

	public Statistic tag2(String tag2) {
		this.tag2 = tag2;
		return this;
	}

	public Statistic time(Long time) {
		this.time = time;
		return this;
	}

}
