/*
 * Bridges the statistics library's id callback to PrisConfig, so the id is stored and read as the
 * stat URL setting.
 */
package com.netease.pris.stat;

import com.netease.pris.settings.PrisConfig;
import com.netease.stat.IdCallback;

class StatAdapter implements IdCallback{

    @Override
    public String getId() {
	return PrisConfig.getStatUrl();
    }

    @Override
    public void setId(String id) {
	PrisConfig.setStatUrl(id);
    }

}
