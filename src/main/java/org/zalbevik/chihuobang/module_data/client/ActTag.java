/*
 * Plain holder of an id, a name, an icon string and an is_del flag.
 */
package org.zalbevik.chihuobang.module_data.client;

public class ActTag {
    public int id;

    public String name;

    public String icon;

    public int is_del;
}
