/*
 * Nests AdInfo under dart.params, with each level defaulting to an empty instance.
 */
package com.brarelia.newsappcommon.model.storables

class WrappedAdInfo(val dart: Dart = Dart()) {
    class Dart(val params: AdInfo = AdInfo())
}
