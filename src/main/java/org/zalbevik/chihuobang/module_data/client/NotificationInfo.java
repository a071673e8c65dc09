package org.zalbevik.chihuobang.module_data.client;

/**
 * Has no fields yet, so instances carry no data.
 */
public class NotificationInfo {
}
