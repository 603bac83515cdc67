package com.netease.pris;

class CallbackPayload {
    public int code = -1;
    public Object payload = null;
    
    /**
     * code holds the err given to onSuccess or onFailure; the handler passes it on in the
     * subcode position.
     */
    public CallbackPayload(int code, Object payload) {
        this.code = code;
        this.payload = payload;
    }
}
