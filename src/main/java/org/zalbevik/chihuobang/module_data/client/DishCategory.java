/*
 * Holds a dish category's id, name, icon and is_del, with getters only for id and name.
 */
package org.zalbevik.chihuobang.module_data.client;

public class DishCategory {

	public int id;
	public String name;
	public String icon;
	public int is_del;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
