/*
 * Captures the current date and time as seen at a fixed UTC offset, split into the six integer
 * fields that set_system_time takes.
 */
package br.com.britetia.integration.common.controlid.module.service.dto;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * The controller's clock (set_system_time), taken from now at the given offset in minutes.
 */
@Getter
@Setter
@ToString
@NoArgsConstructor
public class TimeDTO {

    private Integer day;
    private Integer month;
    private Integer year;
    private Integer hour;
    private Integer minute;
    private Integer second;

    public TimeDTO(Integer offsetInMinutes) {
        // The offset in minutes is converted to seconds: -180 gives -10800 s (UTC-03:00), so 12:00
        // UTC becomes hour 9. A null offset throws on unboxing, and ZoneOffset rejects offsets
        // beyond 18 hours either way.
        ZonedDateTime now = ZonedDateTime.now(ZoneOffset.ofTotalSeconds(offsetInMinutes * 60));
        this.day = now.getDayOfMonth();
        this.month = now.getMonthValue();
        this.year = now.getYear();
        this.hour = now.getHour();
        this.minute = now.getMinute();
        this.second = now.getSecond();
    }
}
