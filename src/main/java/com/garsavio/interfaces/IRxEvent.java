package com.garsavio.interfaces;

import java.util.Properties;

/**
 * An event recorded on the device; its properties are what the client receives.
 */
public interface IRxEvent {

	Properties GetProperties();
}
