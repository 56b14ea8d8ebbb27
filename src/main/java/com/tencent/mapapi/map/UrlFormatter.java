/*
 * Builds a request URL from one integer plus any number of further integers.
 */
package com.tencent.mapapi.map;

abstract class UrlFormatter
{
    public abstract String buildUrl(int iPacka, int... its);
    
}
