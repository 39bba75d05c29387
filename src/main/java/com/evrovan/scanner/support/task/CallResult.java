package com.evrovan.scanner.support.task;

/**
 * Outcome of a task: success unless set otherwise, an error message for failures, and any result
 * value.
 */
public class CallResult {
    private boolean success = true;
    private String errorMessage;
    private Object result;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public Object getResult() {
        return result;
    }

    public void setResult(Object result) {
        this.result = result;
    }
}
