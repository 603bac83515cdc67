package com.netease.note.core;

/**
 * An error reported by a social transaction: the account type it belongs to, the HTTP
 * status, the service's error code and a message the screens show.
 */
public class ApiResult {
    public int type;
    public int httpStatus;
    public String errorCode;
    public String errorMessage;

    public ApiResult(int type) {
        this.type = type;
    }

    public ApiResult(int type, int httpStatus, String errorCode, String errorMessage) {
        this.type = type;
        this.httpStatus = httpStatus;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    /**
     * The message for the codes the transactions report themselves (negative) and for the
     * framework's result codes.
     */
    public static String describeCode(int code) {
        switch (code) {
            case -1:
                return "数据解析失败";
            case -2:
                return "账号未绑定或已过期";
            case -4:
                return "请求已取消";
            case -5:
                return "服务器无响应";
            case 10002:
                return "网络不可用";
            case 10005:
                return "请求已取消";
            default:
                return "网络错误(" + code + ")";
        }
    }
}
