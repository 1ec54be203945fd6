package com.qualator.megna.util;

/**
 * Where the company's server is. The root comes from the system property "megna.server", so that a run or a test
 * points the app at a server on this machine; the PHP scripts sit under it.
 */
public class CentralizedCompanyUrls {

    /** The server's root, ending in "/": the files (media, lead_files/, imageTest/) are served from here. */
    public static String getResponse() {
        String root = System.getProperty("megna.server", "http://localhost:8080/");
        return root.endsWith("/") ? root : root + "/";
    }

    /** The base of the PHP scripts, ending in "/". */
    public static String getResponseData() {
        return getResponse() + "api/";
    }
}
