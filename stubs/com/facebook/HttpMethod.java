// Stand-in for Facebook SDK 3's HttpMethod: the methods a stand-in Request can use.
package com.facebook;

public enum HttpMethod {
    GET, POST, DELETE
}
