/*
 * A plain bean with a no-argument constructor and a getter and setter for each field, the shape a
 * JSON mapper needs to fill it from a response body. data holds the payload as T.
 */
package cn.lansatec.intelligent.davinci.common.result;

/**
 * davinci-portal的统一返回结果: {success, code, message, data}
 */
public class DavinciResult<T> {

    /**
     * A boolean field, so its getter is named isSuccess rather than getSuccess.
     */
    private boolean success;

    private String code;

    private String message;

    private T data;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
