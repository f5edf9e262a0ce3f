package com.obvanix.utils.config;

import java.io.Serializable;

/**
 * The settings PDManager hands to the pay plugin at init (pdpaypluginconfig); the Google plugin
 * keeps them and reads none.
 */
public class PDPayPluginConfig implements Serializable {
}
