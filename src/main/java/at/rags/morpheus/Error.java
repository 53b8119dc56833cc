package at.rags.morpheus;

/**
 * One JSON:API error object. The status is the HTTP status code as a string, e.g. "401".
 */
public class Error {
    private String id;
    private String status;
    private String code;
    private String title;
    private String detail;
    private Source source;

    /**
     * Points to the part of the request that caused the error.
     */
    public static class Source {
        private String pointer;
        private String parameter;

        public String getPointer() {
            return pointer;
        }

        public String getParameter() {
            return parameter;
        }
    }

    public String getId() {
        return id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCode() {
        return code;
    }

    public String getTitle() {
        return title;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public Source getSource() {
        return source;
    }
}
