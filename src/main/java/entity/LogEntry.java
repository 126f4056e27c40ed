package entity;

/**
 * One stored log: its row id, the IV it was encrypted with, its content (cipher text or plain text)
 * and the size of that content in bytes.
 */
public class LogEntry {
    private long id;
    private byte[] iv;
    private String content;
    private long sizeInBytes;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public byte[] getIv() {
        return iv;
    }

    public void setIv(byte[] iv) {
        this.iv = iv;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getSizeInBytes() {
        return sizeInBytes;
    }

    public void setSizeInBytes(long sizeInBytes) {
        this.sizeInBytes = sizeInBytes;
    }
}
