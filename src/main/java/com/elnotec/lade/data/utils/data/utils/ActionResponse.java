package com.elnotec.lade.data.utils.data.utils;

/**
 * The result of an action: its data and a text to show the user.
 */
public class ActionResponse<T> {

    private T data;
    private String errorText;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public String getErrorText() {
        return errorText;
    }

    public void setErrorText(String errorText) {
        this.errorText = errorText;
    }
}
