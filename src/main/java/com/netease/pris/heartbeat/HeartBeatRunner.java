package com.netease.pris.heartbeat;

/**
 * Runnable which reschedules or cancels a {@link HeartBeatRecord} according to its task's interval
 */
class HeartBeatRunner implements Runnable {
	
	private final HeartBeatRecord record;
	final AndroidHeartBeatService service;
	
	public HeartBeatRunner(AndroidHeartBeatService service, HeartBeatRecord r) {
		this.service = service;
		record = r;
	}
	
	@Override
	public void run() {
		// The wake lock is held only while deciding and is released even if getInterval throws.
		service.wakeLock.acquire();
		try{
			long interval = record.task.getInterval();
			// A zero or negative interval cancels the record instead of rescheduling it.
			if(interval<=0) {
				service.cancelRecord(record);
			}else {
				service.scheduleRecord(record, interval);
			}
		}finally{
			service.wakeLock.release();
		}
	}
	
}
