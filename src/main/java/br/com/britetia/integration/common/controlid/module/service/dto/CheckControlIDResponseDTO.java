/*
 * Extends the generic Control iD response with a description and a photo string. Jackson never
 * writes the photo out because of @JsonIgnore, and the fluent desc and photo setters return this
 * so they can be chained.
 */
package br.com.britetia.integration.common.controlid.module.service.dto;

import com.fasterxml.jackson.annotation.JsonIgnore;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class CheckControlIDResponseDTO extends ControlIDResponseDTO<Object> {
    private String desc;

    @JsonIgnore
    private String photo;

    public CheckControlIDResponseDTO desc(String desc) {
        this.desc = desc;
        return this;
    }

    public CheckControlIDResponseDTO photo(String photo) {
        this.photo = photo;
        return this;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("CheckControlIDResponseDTO{");
        sb.append("code=").append(getCode());
        sb.append(", desc='").append(desc).append('\'');
        // Prints only the photo's length, or 0 when it is null, so the output stays short however
        // large the photo string is.
        sb.append(", photo.length=").append(photo != null ? photo.length() : 0);
        sb.append(", data=").append(getData());
        sb.append('}');
        return sb.toString();
    }
}
