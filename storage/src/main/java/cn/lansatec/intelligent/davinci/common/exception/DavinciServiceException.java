package cn.lansatec.intelligent.davinci.common.exception;

/**
 * Checked, so callers handle a failed davinci-portal call; carries the remote code.
 */
public class DavinciServiceException extends Exception {

    private String code;

    public DavinciServiceException(String code, String message) {
        super(message);
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
