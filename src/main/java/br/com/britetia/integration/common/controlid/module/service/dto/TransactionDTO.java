/*
 * Wraps a payload of any type with a transaction id, two response flags and a queue name. Lombok's
 * @NonNull makes the all-args constructor and the setters throw NullPointerException for a null
 * txId or payload.
 */
package br.com.britetia.integration.common.controlid.module.service.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.NonNull;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class TransactionDTO<T> {

    @NonNull
    private String txId;
    @NonNull
    private T payload;
    private boolean useFastResponse;
    private boolean lastResponse;
    private String queueName;

    /**
     * This constructor leaves both flags false and queueName null.
     */
    public TransactionDTO(@NonNull String txId, @NonNull T payload) {
        this.txId = txId;
        this.payload = payload;
    }
}
