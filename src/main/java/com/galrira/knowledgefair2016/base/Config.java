/*
 * Holds one public static, non-final server URL that any code can read or reassign.
 */
package com.galrira.knowledgefair2016.base;

public class Config {
    public static String url = "https://server.example";
}
