package belvivik;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 事件类型
 *
 */
public class EventTypes {
	
	/**
	 * The Enum EventType.
	 */
	public static enum EventType {
 /** The unknown. */
 UNKNOWN, 
 /** The accumulative. */
 ACCUMULATIVE, 
 /** The not accumulative. */
 NOT_ACCUMULATIVE
	}
	
	/**
	 * When set, isRegistered refuses every id, while getStatType still reads the map.
	 */
	private boolean blockAll;
	private Map<String, EventType> statTypes;

	/**
	 * Instantiates a new event types.
	 */
	public EventTypes() {
		blockAll = false;
		// Iterating the map returned by getStatTypes still needs a lock on the map itself.
		statTypes = Collections
				.synchronizedMap(new HashMap<String, EventType>());
	}

	/**
	 * Creates the block all.
	 *
	 * @return the event types
	 */
	public static EventTypes createBlockAll() {
		EventTypes ret = new EventTypes();
		ret.blockAll = true;
		return ret;
	}

	/**
	 * Register.
	 *
	 * @param eventId the event id
	 * @param value the value
	 */
	public void register(String eventId, EventType value) {
		statTypes.put(eventId, value);
	}

	/**
	 * Checks if is registered.
	 *
	 * @param eventId the event id
	 * @return true, if is registered
	 */
	public boolean isRegistered(String eventId) {
		return blockAll ? false : statTypes.containsKey(eventId);
	}

	/**
	 * Gets the stat type.
	 *
	 * @param eventId the event id
	 * @return the stat type
	 */
	public EventType getStatType(String eventId) {
		// Never returns null: an unregistered id gives UNKNOWN.
		EventType type = statTypes.get(eventId);
		return type == null ? EventType.UNKNOWN : type;
	}

	/**
	 * Gets the stat types.
	 *
	 * @return the stat types
	 */
	public Map<String, EventType> getStatTypes() {
		return statTypes;
	}
}
