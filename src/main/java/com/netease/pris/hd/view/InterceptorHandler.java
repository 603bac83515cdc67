/*
 * Handler that calls the touch interceptor's scrollList for every message, whatever the message
 * holds.
 */
package com.netease.pris.hd.view;

import android.os.Handler;
import android.os.Message;

final class InterceptorHandler extends Handler {
    
    final TouchInterceptor owner;
    
    InterceptorHandler(TouchInterceptor owner) {
      this.owner = owner;
    }

          @Override
          public void handleMessage(Message msg) {
              owner.scrollList();
          }
      }
