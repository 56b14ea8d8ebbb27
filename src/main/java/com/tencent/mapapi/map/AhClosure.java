/*
 * Builds URLs by forwarding every call to the delegate formatter; the other formatter is stored
 * alongside it.
 */
package com.tencent.mapapi.map;

final class AhClosure extends UrlFormatter
{
	final UrlFormatter other;

  final UrlFormatter delegate;

  AhClosure(UrlFormatter otherFormatter, UrlFormatter delegateFormatter)
  {
    this.other = otherFormatter;
    this.delegate = delegateFormatter;
  }

  @Override
  public final String buildUrl(int iPacka, int... its)
  {
    return this.delegate.buildUrl(iPacka, its);
  }
}
