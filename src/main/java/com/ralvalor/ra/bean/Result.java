/*
 * Outcome of an SDK call. A failure carries an ErrorMsg; a success carries an optional info object
 * whose type depends on the call. Callers therefore cast info, as the example does to
 * List<TemplateInfo>, ApplyRep and DoubleCode.
 */
package com.ralvalor.ra.bean;

import com.ralvalor.ra.error.ErrorEnum;

/**
 * @Description:
 * <p>通用返回结果：成功时携带info，失败时携带errorMsg</p>
 **/
public class Result {

    private ErrorMsg errorMsg;
    private Object info;

    /**
     * info stays null here, which the example prints as "ok".
     */
    public static Result success() {
        return new Result();
    }

    public static Result success(Object info) {
        Result result = new Result();
        result.setInfo(info);
        return result;
    }

    public static Result failure(ErrorEnum errorEnum) {
        return failure(errorEnum.code, errorEnum.desc);
    }

    public static Result failure(int errorCode, String errorMsg) {
        Result result = new Result();
        result.setErrorMsg(new ErrorMsg(errorCode, errorMsg));
        return result;
    }

    /**
     * A result is successful while no error message is set.
     */
    public boolean isSuccess() {
        // Success depends only on errorMsg. Setting info has no effect on it, and
        // setErrorMsg(null) turns a failure back into a success.
        return errorMsg == null;
    }

    public ErrorMsg getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(ErrorMsg errorMsg) {
        this.errorMsg = errorMsg;
    }

    public Object getInfo() {
        return info;
    }

    public void setInfo(Object info) {
        this.info = info;
    }

    @Override
    public String toString() {
        return "Result{" +
                "errorMsg=" + errorMsg +
                ", info=" + info +
                '}';
    }
}
