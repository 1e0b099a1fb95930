package com.evlerio.util;

import java.io.Serializable;

/**
 * Base of the beans that Gson fills from the SDK's json files.
 */
public class BaseBean implements Serializable {
}
