/*
 * Implements the PushService binder calls against the owning PushManagerService, changing its
 * engine field and callback list. Start wires the engine and GCM to the service's listeners, and
 * stop tears both down.
 */
package com.netease.pris.push;

import com.netease.logging.Logger;
import com.netease.pris.push.gcm.GcmManager;
import com.netease.pris.push.link.PushLinkService;

final class PushServiceImpl extends PushServiceStub {

    final PushManagerService service;

    PushServiceImpl(PushManagerService service) {
        this.service = service;
    }

    @Override
    public void setInterval(long interval) {
        // Does nothing while push is stopped, because engine is null then.
        if (service.engine != null) {
            service.engine.sendUidPacket(interval);
        }
    }

    @Override
    public void register(PushCallBack callBack) {
        if (callBack != null) {
            // The list keys entries by binder, so registering the same client twice keeps one
            // entry. A null callback, which is what a missing binder decodes to, is ignored.
            service.callbacks.register(callBack);
        }
    }

    @Override
    public void start() {
        if (service.engine == null) {
            // Reuses an engine kept from an earlier start, so repeated starts do not replace it.
            // They only re-set the listener and re-run the account check and GCM registration.
            service.engine = PushLinkService.getInstance();
        }
        service.engine.setListener(service.transactionListener);
        service.engine.checkAccountChange();
        Logger.log("PushManagerService", "start");
        GcmManager.getInstance(service).setListener(service.gcmListener);
        GcmManager.getInstance(service).register(service);
    }

    @Override
    public void unregister(PushCallBack callBack) {
        if (callBack != null) {
            service.callbacks.unregister(callBack);
        }
    }

    @Override
    public void stop() {
        Logger.log("PushManagerService", "stop");
        if (service.engine != null) {
            service.engine.resetSession();
        }
        service.engine = null;
        // Runs even when engine was already null, so GCM is shut down on every stop.
        GcmManager.getInstance(service).shutdown(service);
    }

}
