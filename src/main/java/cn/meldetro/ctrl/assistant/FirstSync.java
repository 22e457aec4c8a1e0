/*
 * Follows the ASSISTANT_FIRSTSYNC event and relays its state to one listener: status 10 reports
 * UPDATING, and status 0 reports UPDATE_FAILURE unless get_time_sync is nonzero. Callbacks coming
 * from the event assistant are posted through the application handler.
 */
package cn.meldetro.ctrl.assistant;

import cn.meldetro.app.MCApplication;
import cn.meldetro.ctrl.interfaces.DefineFace;

public class FirstSync implements DefineFace
{
	MCApplication m_context;
	/**
	 * Only one listener is held; registering another replaces it.
	 */
	FirstSyncEvent m_event = null;


	public interface FirstSyncEvent
	{
		public static int UPDATE_FAILURE_NO_NETWORK = -1;
		public static int UPDATE_FAILURE = -1;
		public static int UPDATING = 0;
		public static int UPDATE_STOP = 1;

		void onFirstSyncEvent(int status);
	}

	public FirstSync(MCApplication context)
	{
		m_context = context;

		context.eventAssistant.register("ASSISTANT_FIRSTSYNC", 10, new Runnable() {
			@Override
			public void run() {
				onEvent(FirstSyncEvent.UPDATING);
			}
		});
		context.eventAssistant.register("ASSISTANT_FIRSTSYNC", 0, new Runnable() {
			@Override
			public void run() {
				if(m_context.user.get_time_sync == 0) {
					onEvent(FirstSyncEvent.UPDATE_FAILURE);
				}else {
					onEvent(FirstSyncEvent.UPDATE_STOP);
				}
			}
		});
	}

	/**
	 * Registering reports the current state at once, so a late listener does not wait for the next
	 * transition; a positive get_time_sync reports UPDATE_STOP whatever the event status is.
	 */
	public void registerFirstSyncEvent(FirstSyncEvent event)
	{
		m_event = event;

		if (event != null) {
			if (m_context.user.get_time_sync > 0) {
				event.onFirstSyncEvent(FirstSyncEvent.UPDATE_STOP);
			} else {
				if (m_context.eventAssistant.getStatus("ASSISTANT_FIRSTSYNC") == 10) {
					event.onFirstSyncEvent(FirstSyncEvent.UPDATING);
				} else if (m_context.eventAssistant.getStatus("ASSISTANT_FIRSTSYNC") == 0) {
					event.onFirstSyncEvent(FirstSyncEvent.UPDATE_FAILURE);
				} else {
					event.onFirstSyncEvent(FirstSyncEvent.UPDATE_STOP);
				}
			}
		}
	}

	public void unregisterFirstSyncEvent()
	{
		registerFirstSyncEvent(null);
	}

	private void onEvent(final int status)
	{
		// The listener is read when the posted runnable runs, not when it is posted, so
		// unregistering in between suppresses the callback.
		m_context.handler.post(new Runnable() {
			@Override
			public void run() {
				if (m_event != null) {
					m_event.onFirstSyncEvent(status);
				}
			}
		});
	}
}
