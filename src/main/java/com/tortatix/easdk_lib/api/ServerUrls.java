/*
 * Base URLs for the SDK's servers, kept in public static fields that are not final, so they can be
 * reassigned at run time; ApiRequests reads apiUrl and uploadUrl on each call.
 */
package com.tortatix.easdk_lib.api;

public class ServerUrls {
    public static String apiUrl = "https://appsdk.vendor.example";
    public static String mapiUrl = "https://mapi.vendor.example";
    /** Host of the archive upload (ApiRequests.uploadArchive posts to uploadUrl + "/api/upload"). */
    public static String uploadUrl = "https://resource.vendor.example";
    public static String psUrl = "https://ps.vendor.example";
    public static String clientLogUrl = "https://clientlog.vendor.example";
    public static String[] logUrls = new String[]{
            "https://log1.vendor.example",
            "https://log2.vendor.example"
    };
}
