/*
 * An IOException that carries a request id plus the client-side and server-side checksums, all set
 * by the constructor. getMessage joins the three values into a multi-line message under an
 * "inconsistent object" heading.
 */
package app.error;

import android.support.v4.media.LogMessages;

import java.io.IOException;

public final class InconsistentObjectException extends IOException {

    public Long clientChecksum;

    public Long serverChecksum;

    public String requestId;

    @Override
    public final String getMessage() {
        return LogMessages.startMessage("InconsistentException: inconsistent object\n[RequestId]: ").append(requestId)
                .append("\n[ClientChecksum]: ").append(clientChecksum)
                .append("\n[ServerChecksum]: ").append(serverChecksum).toString();
    }

    public InconsistentObjectException(Long clientChecksum, Long serverChecksum, String requestId) {
        this.clientChecksum = clientChecksum;
        this.serverChecksum = serverChecksum;
        this.requestId = requestId;
    }

}
