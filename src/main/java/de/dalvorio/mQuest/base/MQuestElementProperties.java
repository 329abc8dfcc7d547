/*
 * Adapts a java.util.Properties object to IElementProperties, answering every lookup straight from
 * the wrapped instance it was given.
 */
package de.dalvorio.mQuest.base;

import java.util.Properties;
import java.util.Set;

public class MQuestElementProperties implements IElementProperties {

	private Properties props;

	public MQuestElementProperties(Properties props) {
		this.props = props;
	}

	public String getProperty(String key, final String defaultValue) {
		return this.props.getProperty(key, defaultValue);
	}

	/**
	 * Returns null when the key is absent.
	 */
	public String getProperty(String key) {
		return this.props.getProperty(key);
	}

	/**
	 * The set is a live view backed by the wrapped Properties.
	 */
	public Set getEntries() {
		return props.entrySet();
	}

}
