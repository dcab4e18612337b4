package http;

/** Reply of an HTTP request to the camera: the status code (-1 when no reply came) and the body text. */
public class HttpResponse2 {
    public int statusCode;
    public String content;
}
