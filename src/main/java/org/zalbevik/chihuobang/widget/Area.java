package org.zalbevik.chihuobang.widget;

/**
 * A region of assets/ch_all_city.json: level "1" is a province, "2" a city, "3" a district; a
 * region's parent_id is the region_id of the one above it.
 */
public class Area {

    private String region_id;
    private String region_name;
    private String level;
    private String parent_id;
    private String displayorder;

    public String getRegion_id() {
        return region_id;
    }

    public void setRegion_id(String region_id) {
        this.region_id = region_id;
    }

    public String getRegion_name() {
        return region_name;
    }

    public void setRegion_name(String region_name) {
        this.region_name = region_name;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getParent_id() {
        return parent_id;
    }

    public void setParent_id(String parent_id) {
        this.parent_id = parent_id;
    }

    public void setDisplayorder(String displayorder) {
        this.displayorder = displayorder;
    }
}
