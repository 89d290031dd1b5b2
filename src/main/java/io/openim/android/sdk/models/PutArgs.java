/*
 * Upload arguments whose name starts as the file path itself; cause is left null.
 */
package io.openim.android.sdk.models;

public class PutArgs {
    public String filepath;
    public String name;
    public String cause;


    public PutArgs(String filepath) {
        this.filepath = filepath;
        this.name = filepath;
    }
}
