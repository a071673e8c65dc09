/*
 * Declares an empty public class with no fields or methods.
 */
package org.zalbevik.chihuobang.client;

public class AccountDetailInfo {
}
