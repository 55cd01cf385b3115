/**
 * Holds one message as plain mutable fields, each with a getter and setter: a key, a read flag, a
 * service name, a subject, an ad key, the message body and a parts text, which starts as null
 * while the other fields take Java defaults.
 */
public class MailMessage {

    private String key;
    private boolean read;
    private String serviceName;
    private String subject;
    private String adKey;
    private String partsText = null;
    private String message;

    public MailMessage() {
    }

    public String getPartsText() {
        return this.partsText;
    }

    public void setPartsText(String partsText) {
        this.partsText = partsText;
    }

    public boolean isRead() {
        return this.read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public String getServiceName() {
        return this.serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getSubject() {
        return this.subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getAdKey() {
        return this.adKey;
    }

    public void setAdKey(String adKey) {
        this.adKey = adKey;
    }

    public String getKey() {
        return this.key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getMessage() {
        return this.message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
