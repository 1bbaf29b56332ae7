/*
 * Stand-in for Response of the in.joye.urlconnection HTTP client library, which no registry
 * serves: it holds what clientstat's EventFileUploader gives it, the status and the answer's text.
 */
package in.joye.urlconnection.client;

/**
 * HTTP 应答
 */
public class Response {
    private final int status;
    private final String body;

    public Response(int status, String body) {
        this.status = status;
        this.body = body;
    }
}
