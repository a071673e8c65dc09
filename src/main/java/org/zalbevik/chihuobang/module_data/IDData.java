package org.zalbevik.chihuobang.module_data;

/**
 * A page of a list: code is the total number of rows on the server, data the rows of this page.
 */
public class IDData extends galvorix.magi.utils.IDData {

    public IDData(int code, Object data) {
        super(code, data);
    }
}
