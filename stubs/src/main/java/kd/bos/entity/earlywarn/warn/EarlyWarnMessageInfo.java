/* Stand-in for the host platform (not part of the product): the message an early-warning run sends. */
package kd.bos.entity.earlywarn.warn;

public class EarlyWarnMessageInfo {
    private String content;
    private String contentUrl;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }
}
