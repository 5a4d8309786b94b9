package com.dravedex.app.feature.coderland

/**
 * Returns null for any argument, so every chapter row gets a null content type or key.
 */
public object CoderlandItemsNullLambda : Function1<Any?, Nothing?> {
  @Override
  override fun invoke(p1: Any?) = null
}
